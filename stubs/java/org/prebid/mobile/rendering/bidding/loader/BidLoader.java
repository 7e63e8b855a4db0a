// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the bid request. It POSTs an OpenRTB request for the
// ad unit to the Prebid Server URL that PrebidMobile holds, off the main thread, and hands the parsed answer to
// its listener on the main thread.
package org.prebid.mobile.rendering.bidding.loader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

public class BidLoader {
    private final AdUnitConfiguration configuration;
    private final BidRequesterListener listener;

    public BidLoader(AdUnitConfiguration configuration, BidRequesterListener listener) {
        this.configuration = configuration;
        this.listener = listener;
    }

    public void load() {
        // Each call starts a new request on a fresh thread, even while one is still running;
        // Prebid Mobile's loader ignores a load that arrives while its previous request is
        // pending.
        new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                String answer = post(PrebidMobile.getCustomServerUrlOrDefault(), buildRequest().toString());
                BidResponse response = new BidResponse(answer);
                main.post(() -> listener.onFetchCompleted(response));
            } catch (Exception e) {
                main.post(() -> listener.onError(new AdException("Prebid server error", String.valueOf(e.getMessage()))));
            }
        }).start();
    }

    /**
     * A reduced request: device carries only the OS and country, and no app bundle, device details
     * or consent data (GDPR, CCPA) are sent, all of which Prebid Mobile's request builder fills
     * in.
     */
    JSONObject buildRequest() throws Exception {
        JSONObject imp = new JSONObject().put("id", "1").put("tagid", configuration.getConfigId());
        if (configuration.getImpOrtbConfig() != null) {
            JSONObject ortb = new JSONObject(configuration.getImpOrtbConfig());
            for (Iterator<String> keys = ortb.keys(); keys.hasNext(); ) {
                String key = keys.next();
                imp.put(key, ortb.get(key));
            }
        }
        JSONObject impExt = imp.optJSONObject("ext") == null ? new JSONObject() : imp.getJSONObject("ext");
        impExt.put("gpid", configuration.getGpid());
        impExt.put("prebid", new JSONObject().put("storedrequest", new JSONObject().put("id", configuration.getConfigId())));
        imp.put("ext", impExt);
        if (configuration.isAdType(AdFormat.BANNER) || configuration.isAdType(AdFormat.INTERSTITIAL)) {
            JSONArray formats = new JSONArray();
            for (AdSize size : configuration.getSizes()) {
                formats.put(new JSONObject().put("w", size.getWidth()).put("h", size.getHeight()));
            }
            imp.put("banner", new JSONObject().put("format", formats));
        }
        if (configuration.isAdType(AdFormat.VAST)) {
            imp.put("video", new JSONObject().put("mimes", new JSONArray().put("video/mp4")));
        }
        if (configuration.isAdType(AdFormat.INTERSTITIAL) || configuration.isAdType(AdFormat.VAST)) {
            imp.put("instl", 1);
        }
        if (configuration.isRewarded()) {
            impExt.put("prebid", impExt.getJSONObject("prebid").put("is_rewarded_inventory", 1));
        }

        JSONArray renderers = new JSONArray();
        for (PrebidMobilePluginRenderer renderer : PrebidMobilePluginRegister.getInstance().getRTBListOfRenderers()) {
            if (renderer.isSupportRenderingFor(configuration)) {
                renderers.put(new JSONObject().put("name", renderer.getName()).put("version", renderer.getVersion()));
            }
        }
        JSONObject request = new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("imp", new JSONArray().put(imp))
                .put("app", new JSONObject().put("publisher", new JSONObject().put("id", PrebidMobile.getPrebidServerAccountId())))
                .put("device", new JSONObject().put("os", "Android")
                        .put("geo", new JSONObject().putOpt("country", TargetingParams.getDeviceGeoCountry())))
                .put("ext", new JSONObject().put("prebid", new JSONObject()
                        .put("sdk", new JSONObject().put("renderers", renderers))));
        if (TargetingParams.getSubjectToCOPPA() != null) {
            request.put("regs", new JSONObject().put("coppa", TargetingParams.getSubjectToCOPPA() ? 1 : 0));
        }
        if (TargetingParams.getUserExt() != null) {
            request.put("user", new JSONObject().put("ext", TargetingParams.getUserExt().getJsonObject()));
        }
        if (configuration.getMediationInfo() != null) {
            request.getJSONObject("ext").getJSONObject("prebid").put("mediation", new JSONObject()
                    .put("name", configuration.getMediationInfo().mediationName)
                    .put("version", configuration.getMediationInfo().mediationVersion));
        }
        return request;
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fixed five-second timeouts here; Prebid Mobile uses the timeout set through
        // PrebidMobile.setTimeoutMillis.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        if (code == 204) {
            return "{}";
        }
        if (code != 200) {
            throw new Exception("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

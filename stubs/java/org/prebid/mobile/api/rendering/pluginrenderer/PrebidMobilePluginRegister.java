// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the registered renderers. A bid that names a
// registered renderer (name and version) is drawn by it, any other by the SDK's own renderer.
package org.prebid.mobile.api.rendering.pluginrenderer;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrebidMobilePluginRegister {
    public static final String PREBID_MOBILE_RENDERER_NAME = "PrebidRenderer";

    private static final PrebidMobilePluginRegister instance = new PrebidMobilePluginRegister();
    private final Map<String, PrebidMobilePluginRenderer> plugins = new LinkedHashMap<>();

    private PrebidMobilePluginRegister() {
        plugins.put(PREBID_MOBILE_RENDERER_NAME, new PrebidRenderer());
    }

    public static PrebidMobilePluginRegister getInstance() {
        return instance;
    }

    public synchronized void registerPlugin(PrebidMobilePluginRenderer renderer) {
        plugins.put(renderer.getName(), renderer);
    }

    public synchronized boolean containsPlugin(String name) {
        return plugins.containsKey(name);
    }

    public synchronized List<PrebidMobilePluginRenderer> getRTBListOfRenderers() {
        return new ArrayList<>(plugins.values());
    }

    public synchronized PrebidMobilePluginRenderer getPluginForPreferredRenderer(BidResponse bidResponse) {
        PrebidMobilePluginRenderer preferred = plugins.get(bidResponse.getPreferredPluginRendererName());
        if (preferred != null && preferred.getVersion().equals(bidResponse.getPreferredPluginRendererVersion())) {
            return preferred;
        }
        return plugins.get(PREBID_MOBILE_RENDERER_NAME);
    }
}

// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): a full-screen ad. A bid request with server data
// loads on the main thread; without it the load fails as no fill. show() shows a ready ad; what it sends then
// (impression, click, reward, close) is driven by the caller through getListener().
package io.adn.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

public class AdnFullscreenAd {
    private final AdnAdPlacement placement;
    private final AdnFullscreenAdListener listener;
    private AdnAdRequest.AdBidRequest request;
    private boolean ready;
    private boolean destroyed;

    AdnFullscreenAd(AdnAdPlacement placement, AdnFullscreenAdListener listener) {
        this.placement = placement;
        this.listener = listener;
    }

    public void load(AdnAdRequest request) {
        this.request = (AdnAdRequest.AdBidRequest) request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (this.request.bidResponse != null && !this.request.bidResponse.isEmpty()) {
                ready = true;
                listener.onAdLoaded(new AdnAdInfo(placement));
            } else {
                listener.onAdLoadFailed(new AdnAdError(AdnAdError.NO_FILL, "No fill"));
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void show() {
        ready = false;
        listener.onAdShown(new AdnAdInfo(placement));
    }

    public void destroy() {
        destroyed = true;
    }

    public AdnAdRequest.AdBidRequest getRequest() {
        return request;
    }

    public AdnFullscreenAdListener getListener() {
        return listener;
    }

    public AdnAdInfo getAdInfo() {
        return new AdnAdInfo(placement);
    }
}

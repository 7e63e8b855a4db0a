package com.valvonex.sdk.ad;

import android.content.Context;

import com.valvonex.sdk.ad.mraid.MraidAdRenderer;

/**
 * Picks the renderer for a zone: VAST and DAAST creatives play in a WebView VAST player, every
 * other zone renders as MRAID / HTML.
 */
public class AdRendererFactory {

    public static AdRenderer getAdRenderer(Context context, String requestId, ZoneType zoneType, AdType adType,
                                           String creative, float adWidth, float adHeight, boolean isOmEnabled,
                                           String omPartnerName, String omSdkUrl, AdRendererListener listener,
                                           long customJsPassbackTimeout) {
        if (zoneType == null) {
            return null;
        }
        switch (zoneType) {
            case VAST:
            case DAAST:
                return new WebViewVastAdRenderer(context, requestId, creative, adWidth, adHeight, adType, listener,
                        isOmEnabled, omPartnerName, omSdkUrl);
            default:
                return new MraidAdRenderer(context, requestId, adWidth, adHeight, adType, creative, isOmEnabled,
                        omPartnerName, omSdkUrl, listener, customJsPassbackTimeout);
        }
    }
}

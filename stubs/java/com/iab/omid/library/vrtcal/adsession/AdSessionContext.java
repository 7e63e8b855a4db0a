// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final String omidJsScript;
    public final List<VerificationScriptResource> verificationScriptResources;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScript, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScript = omidJsScript;
        this.verificationScriptResources = resources;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
                                                                List<VerificationScriptResource> verificationScriptResources,
                                                                String contentUrl, String customReferenceData) {
        // contentUrl and customReferenceData are dropped and nulls pass, where the OM SDK rejects
        // a null partner or script.
        return new AdSessionContext(partner, null, omidJsScriptContent, verificationScriptResources);
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
                                                              String customReferenceData) {
        return new AdSessionContext(partner, webView, null, null);
    }
}

// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    /**
     * The OM SDK exposes these through getters, not public fields.
     */
    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl,
                                                                                          String verificationParameters) {
        // The OM SDK also rejects empty verificationParameters.
        if (vendorKey == null || vendorKey.isEmpty() || resourceUrl == null) {
            throw new IllegalArgumentException("Vendor key or resource URL is missing");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }
}

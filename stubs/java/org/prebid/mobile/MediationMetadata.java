// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): who mediates the ad request.
package org.prebid.mobile;

public class MediationMetadata {
    public final String mediationName;
    public final String mediationVersion;

    public MediationMetadata(String mediationName, String mediationVersion, String adapterVersion) {
        this.mediationName = mediationName;
        this.mediationVersion = mediationVersion;
    }
}

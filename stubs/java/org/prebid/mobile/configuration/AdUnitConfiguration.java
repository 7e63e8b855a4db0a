// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): an ad unit's request and rendering settings.
package org.prebid.mobile.configuration;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.MediationMetadata;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.interstitial.rewarded.RewardManager;
import org.prebid.mobile.rendering.models.AdPosition;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AdUnitConfiguration implements Cloneable {
    public int totalLoadedAds;
    public int adIndex;

    private String configId;
    private EnumSet<AdFormat> adFormats = EnumSet.noneOf(AdFormat.class);
    private List<AdSize> sizes = new ArrayList<>();
    private String impOrtbConfig;
    private String gpid;
    private MediationMetadata mediationInfo;
    private AdPosition adPosition = AdPosition.UNDEFINED;
    private boolean soundButtonVisible;
    private boolean rewarded;
    private boolean muted;
    private RewardManager rewardManager = new RewardManager();

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getConfigId() {
        return configId;
    }

    public void setAdFormat(AdFormat adFormat) {
        adFormats = EnumSet.of(adFormat);
    }

    public void setAdFormats(EnumSet<AdFormat> adFormats) {
        this.adFormats = EnumSet.copyOf(adFormats);
    }

    public boolean isAdType(AdFormat adFormat) {
        return adFormats.contains(adFormat);
    }

    public void addSize(AdSize size) {
        sizes.add(size);
    }

    public List<AdSize> getSizes() {
        return sizes;
    }

    public void setImpOrtbConfig(String impOrtbConfig) {
        this.impOrtbConfig = impOrtbConfig;
    }

    public String getImpOrtbConfig() {
        return impOrtbConfig;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }

    public String getGpid() {
        return gpid;
    }

    public void setMediationInfo(MediationMetadata mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    public MediationMetadata getMediationInfo() {
        return mediationInfo;
    }

    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    public void setIsSoundButtonVisible(boolean soundButtonVisible) {
        this.soundButtonVisible = soundButtonVisible;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setIsMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public RewardManager getRewardManager() {
        return rewardManager;
    }

    public void modifyUsingBidResponse(BidResponse bidResponse) {
        // Only the winning bid's reward is applied here; in Prebid Mobile this step also applies
        // the response's mobile SDK passthrough settings to the configuration.
        bidResponse.applyTo(this);
    }

    /** A copy for one bid; it shares the reward manager, so a reward reaches the original's listener. */
    @Override
    public AdUnitConfiguration clone() {
        try {
            AdUnitConfiguration copy = (AdUnitConfiguration) super.clone();
            copy.adFormats = EnumSet.copyOf(adFormats);
            copy.sizes = new ArrayList<>(sizes);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

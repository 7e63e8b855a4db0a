// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): a request for an ad.
package io.adn.sdk.publisher;

public abstract class AdnAdRequest {
    public final AdnAdPlacement placement;

    AdnAdRequest(AdnAdPlacement placement) {
        this.placement = placement;
    }

    /** A request for the ad that won a bid, with the bid's server data. */
    public static class AdBidRequest extends AdnAdRequest {
        public final String bidResponse;
        public final AdnLoadTimeout timeout;

        public AdBidRequest(AdnAdPlacement placement, String bidResponse, AdnLoadTimeout timeout) {
            super(placement);
            this.bidResponse = bidResponse;
            this.timeout = timeout;
        }
    }
}

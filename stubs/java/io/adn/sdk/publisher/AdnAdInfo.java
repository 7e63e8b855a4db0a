// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): what an ad tells its listener about itself.
package io.adn.sdk.publisher;

public class AdnAdInfo {
    private final AdnAdPlacement placement;

    public AdnAdInfo(AdnAdPlacement placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "AdnAdInfo(" + placement + ")";
    }
}

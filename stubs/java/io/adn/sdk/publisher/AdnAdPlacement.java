// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): an ad's format.
package io.adn.sdk.publisher;

public enum AdnAdPlacement {
    INTERSTITIAL,
    REWARDED
}

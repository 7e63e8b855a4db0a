// Stand-in for the Voodoo ad network SDK (io.adn.sdk.publisher; an ad SDK, not rebuilt): how long a load may take.
package io.adn.sdk.publisher;

public enum AdnLoadTimeout {
    MEDIATION
}

// Stand-in for the Chartboost SDK (com.chartboost.sdk; an ad SDK, not rebuilt): who mediates its ads.
package com.chartboost.sdk;

public class Mediation {
    public Mediation(String mediationType, String libraryVersion, String adapterVersion) {
    }
}

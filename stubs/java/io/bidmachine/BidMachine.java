// Stand-in for the BidMachine SDK (an ad SDK, not rebuilt): the targeting it keeps.
package io.bidmachine;

public class BidMachine {
    public static TargetingParams targetingParams;

    public static void setTargetingParams(TargetingParams params) {
        targetingParams = params;
    }
}

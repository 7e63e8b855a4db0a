// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): what every ad offers.
package com.five_corp.ad;

public interface FiveAdInterface {
    String getSlotId();

    FiveAdState getState();
}

// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): the listener of an ad's load result.
package com.five_corp.ad;

public interface FiveAdLoadListener {
    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdLoadError(FiveAdInterface ad, FiveAdErrorCode errorCode);
}

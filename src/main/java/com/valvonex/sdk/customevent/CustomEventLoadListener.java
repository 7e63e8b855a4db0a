/*
 * Reports a custom event's load outcome: loaded, or failed with a Reason.
 */
package com.valvonex.sdk.customevent;

import com.valvonex.sdk.Reason;

public interface CustomEventLoadListener {
    void onAdLoaded();

    void onAdFailedToLoad(Reason reason);
}

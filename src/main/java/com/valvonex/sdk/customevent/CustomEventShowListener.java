/*
 * Reports events of a shown custom event: display or failure, clicks, expansion, video progress,
 * dismissal.
 */
package com.valvonex.sdk.customevent;

import com.valvonex.sdk.Reason;

public interface CustomEventShowListener {
    void onAdShown();

    void onAdFailedToShow(Reason reason);

    void onAdClicked();

    void onAdExpanded();

    void onAdCollapsed();

    void onAdVideoStarted();

    void onAdVideoCompleted();

    void onAdDismissed();
}

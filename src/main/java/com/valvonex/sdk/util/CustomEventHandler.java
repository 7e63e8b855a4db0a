/*
 * Null-safe relays for custom event show callbacks. Each static method forwards one event to the
 * given CustomEventShowListener and does nothing when that listener is null, so callers need no
 * null checks of their own.
 */
package com.valvonex.sdk.util;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.customevent.CustomEventShowListener;

public class CustomEventHandler {
    public static void onAdShown(CustomEventShowListener showListener) {
        if (showListener != null) {
            showListener.onAdShown();
        }
    }

    public static void onAdFailedToShow(CustomEventShowListener showListener, Reason reason) {
        if (showListener != null) {
            // The reason is passed through unchanged, including null.
            showListener.onAdFailedToShow(reason);
        }
    }

    public static void onAdClicked(CustomEventShowListener showListener) {
        if (showListener != null) {
            showListener.onAdClicked();
        }
    }

    public static void onAdExpanded(CustomEventShowListener showListener) {
        if (showListener != null) {
            showListener.onAdExpanded();
        }
    }

    public static void onAdCollapsed(CustomEventShowListener showListener) {
        if (showListener != null) {
            showListener.onAdCollapsed();
        }
    }

    public static void onAdVideoStarted(CustomEventShowListener showListener) {
        if (showListener != null) {
            showListener.onAdVideoStarted();
        }
    }

    public static void onAdVideoCompleted(CustomEventShowListener showListener) {
        if (showListener != null) {
            showListener.onAdVideoCompleted();
        }
    }

    public static void onAdDismissed(CustomEventShowListener showListener) {
        if (showListener != null) {
            // As in every method here, there is no try-catch, so an exception thrown by the
            // listener propagates to the caller.
            showListener.onAdDismissed();
        }
    }
}

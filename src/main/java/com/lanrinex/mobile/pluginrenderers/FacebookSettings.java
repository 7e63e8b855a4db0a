package com.lanrinex.mobile.pluginrenderers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.BidderTokenProvider;

/**
 * What Prebid Server needs to bid for Meta Audience Network: its bidder code and the device's bidder token.
 */
public class FacebookSettings {

    /** Prebid Server's bidder code for Audience Network. */
    private static final String BIDDER_NAME = "audienceNetwork";

    public interface BidderTokenCallback {
        void onBidderToken(String bidderToken);
    }

    public static String getBidderName() {
        return BIDDER_NAME;
    }

    /** The bidder token; it may block, so call it off the main thread where possible. */
    public static String getBidderToken(Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }

    /** Fetches the bidder token off the main thread and answers on the main thread. */
    public static void getBidderToken(final Context context, final BidderTokenCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String token = BidderTokenProvider.getBidderToken(context);
            main.post(() -> callback.onBidderToken(token));
        }).start();
    }
}

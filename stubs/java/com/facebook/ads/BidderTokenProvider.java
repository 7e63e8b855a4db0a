// Stand-in for Meta Audience Network (com.facebook.ads; an ad SDK, not rebuilt): the bidder token that Prebid Server sends to Meta.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return "fb-" + UUID.randomUUID();
    }
}

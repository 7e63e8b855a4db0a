// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the win notice of a bid: its nurl and win event.
package org.prebid.mobile.rendering.networking;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.networking.tracking.ServerConnection;

public class WinNotifier {
    public interface WinNotifierListener {
        void onResult();
    }

    public void notifyWin(BidResponse bidResponse, WinNotifierListener listener) {
        Bid bid = bidResponse == null ? null : bidResponse.getWinningBid();
        if (bid != null) {
            ServerConnection.fire(bid.getNurl(), 1);
            ServerConnection.fire(bid.getPrebid().getWinEventUrl(), 1);
        }
        listener.onResult();
    }
}

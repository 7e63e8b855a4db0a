// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): the listener of a banner's
// video events.
package org.prebid.mobile.rendering.bidding.listeners;

public interface DisplayVideoListener {
}

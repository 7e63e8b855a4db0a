/*
 * Loads several interstitial ads from one bid response, one per winning bid, and plays them back
 * to back as a chain while giving the listener one combined set of callbacks. loadAd splits the
 * response and builds a wrapped view and a per-ad listener for each winning bid. Each per-ad
 * listener updates counters on the outer controller, and the load, display and impression
 * callbacks fire only once those tallies reach their targets. show walks a shared iterator, and
 * each close or display failure moves it to the next loaded view while a full-screen dialog stays
 * open behind the chain.
 */
package org.prebid.mobile.rendering.bidding.display;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.core.R;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.events.EventsNotifier;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialViewListener;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.prebid.mobile.rendering.models.AdDetails;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;
import org.prebid.mobile.rendering.networking.WinNotifier;
import org.prebid.mobile.rendering.utils.helpers.Utils;

public class AdChainInterstitialController implements PrebidMobileInterstitialControllerInterface {

    private static final String TAG = "AdChainInterstitialController";

    /**
     * Views are kept in the order from splitByWinningBids, and only views whose creation and
     * loadAd call did not throw are added, so this list can be shorter than totalAds.
     */
    private final LinkedList<InterstitialViewWrapper> interstitialViews = new LinkedList<>();
    /**
     * Only a weak reference is held; if the context has been collected, get() returns null and
     * that null is passed straight to the view constructor.
     */
    private final WeakReference<Context> weakContext;
    /**
     * Created once in the constructor and kept open from the first shown ad until the chain ends
     * or destroy is called.
     */
    private final Dialog backgroundDialog;

    private InterstitialControllerListener listener;
    private AdUnitConfiguration config;
    private BidResponse bidResponse;
    private Reward reward;

    /**
     * Starts from the caller's config, then takes each closed ad's mute setting and applies it to
     * the next ad shown.
     */
    private boolean currentMutedState = false;
    private boolean isShowing = false;
    /**
     * Shared by show and every per-ad listener, which call showNext on it after a close or a
     * display failure; show replaces it with a fresh iterator each time a chain starts.
     */
    private Iterator<InterstitialViewWrapper> viewIterator;

    /**
     * These tallies are updated by the per-ad listeners and compared against totalAds or
     * adLoadedCounter. Only totalAds is reassigned by loadAd, and none of them is reset by show,
     * so a second loadAd on the same controller adds to the earlier counts.
     */
    int totalAds = 0;
    int adLoadedCounter = 0;
    int adLoadFailedCounter = 0;
    int adDisplayedCounter = 0;
    int adDisplayFailedCounter = 0;
    int adCloseCounter = 0;
    int adImpressionCounter = 0;
    int currentAdIndex = 0;
    long adLoadStartTime = 0;

    /**
     * The dialog and its immersive window setup are done here, once, and only a weak reference to
     * the context is kept for building views later in loadAd.
     */
    public AdChainInterstitialController(Context context, InterstitialControllerListener listener) throws AdException {
        this.weakContext = new WeakReference<>(context);
        this.listener = listener;
        this.backgroundDialog = new Dialog(context, R.style.FullScreenDialogTheme);
        Window window = backgroundDialog.getWindow();
        Utils.applyFullscreenImmersiveMode(window);
    }

    @Override
    public void loadAd(AdUnitConfiguration config, BidResponse bidResponse) {
        // Set before validation, so a rejected response still restarts the timer.
        adLoadStartTime = System.currentTimeMillis();

        // A rejected response reports failure and changes no other state, so fields from any
        // earlier load stay as they were.
        if (bidResponse == null || bidResponse.hasParseError()) {
            if (null != listener) {
                AdException exception = new AdException("SDK internal error", "Bid response is null or has an error");
                listener.onInterstitialFailedToLoad(exception);
            }
            return;
        }
        this.bidResponse = bidResponse;
        this.config = config;
        this.currentMutedState = config.isMuted();

        // Returns one BidResponse per winning bid, and totalAds counts every entry, so each one
        // must end up counted as loaded or failed for the load callback to fire.
        List<BidResponse> sortedBids = bidResponse.splitByWinningBids();
        totalAds = sortedBids.size();

        for (BidResponse bid : sortedBids) {

            // A win notice is sent for every split response before its winning bid is checked,
            // with a callback that does nothing.
            new WinNotifier().notifyWin(bid, () -> {});

            Bid winningBid = bid.getWinningBid();

            if (winningBid == null) {
                LogUtil.error(TAG, "loadAd: There was an error when splitting bid response by winning bids");
                // Counted as a load failure so the load tally can still reach totalAds.
                adLoadFailedCounter++;
                continue;
            }

            // Each ad gets its own clone so per-bid changes do not leak into the shared config or
            // into other ads; for example, a video bid becomes VAST and a non-video bid becomes
            // INTERSTITIAL.
            AdUnitConfiguration configCopy = config.clone();
            configCopy.modifyUsingBidResponse(bid);
            setRenderingControlSettings(configCopy, bid);
            configCopy.setAdFormat(bid.isVideo() ? AdFormat.VAST : AdFormat.INTERSTITIAL);

            try {
                InterstitialViewWrapper interstitialView = new InterstitialViewWrapper(weakContext.get(), configCopy);
                InterstitialViewListenerImpl interstitialViewListener = new InterstitialViewListenerImpl(configCopy, winningBid);
                interstitialView.setInterstitialViewListener(interstitialViewListener);
                interstitialView.loadAd(configCopy, bid);
                // The view is kept only if construction and loadAd both returned normally; if
                // either throws, the catch below counts a load failure instead.
                interstitialViews.add(interstitialView);
            } catch (AdException exception) {
                LogUtil.error(TAG, "loadAd: Failed to create/load InterstitialView for winning bid: " + winningBid.getGeneratedBidId() + ", error: " + exception.getMessage());
                adLoadFailedCounter++;
            }
        }

        // With totalAds at 0, or with every entry failing inside this loop, no per-ad listener
        // fires, so this is the only failure report the listener gets.
        if (interstitialViews.isEmpty() && null != listener) {
            AdException exception = new AdException("SDK internal error", "No valid winning bids to load ad");
            listener.onInterstitialFailedToLoad(exception);
        }
    }

    @Override
    public void show() {
        if (isShowing) {
            LogUtil.debug(TAG, "show(): Ad is not yet ready for display!");
            return;
        }

        // Only checks that views exist, not that any of them loaded; if none loaded, showNext
        // skips them all and ends the chain at once.
        if (interstitialViews.isEmpty()) {
            LogUtil.error(TAG, "show: Failed. No ad is loaded to show.");
            if (listener != null) {
                listener.onInterstitialFailedToDisplay(new AdException("SDK internal error", "No ad is loaded to show"));
            }
            return;
        }

        // Set before showNext runs, because showNext can end the chain in the same call and clear
        // the flag again.
        isShowing = true;
        viewIterator = interstitialViews.iterator();
        showNext(viewIterator);
    }

    /**
     * Skips views that never loaded by calling itself. For example, with three views where only
     * the second loaded, the first call skips to the second and shows it as adIndex 1, and closing
     * that ad reaches the end branch.
     */
    private void showNext(Iterator<InterstitialViewWrapper> iterator) {
        if (iterator.hasNext()) {
            InterstitialViewWrapper interstitialView = iterator.next();
            if (interstitialView.isAdLoaded()) {
                showBackgroundDialogSafely();
                interstitialView.config.setIsMuted(currentMutedState);
                // Each ad is told how many ads loaded and its 1-based position; currentAdIndex is
                // never reset, so positions keep rising across repeated show() calls.
                interstitialView.config.totalLoadedAds = adLoadedCounter;
                interstitialView.config.adIndex = ++currentAdIndex;
                interstitialView.show();
            } else {
                // If current ad is not loaded, move to next one
                showNext(iterator);
            }
        } else {
            // End of chain: onInterstitialClosed fires only if at least one ad was closed, and a
            // later show() starts the chain again.
            isShowing = false;
            dismissBackgroundDialogSafely();
            if (listener != null) {
                if (adCloseCounter > 0) {
                    listener.onInterstitialClosed();
                }
                // Reads the reward manager on the config passed to loadAd, not the per-ad clones,
                // and fires onUserEarnedReward whenever that manager reports no reward given yet.
                if (config != null && !config.getRewardManager().getUserRewardedAlready()) {
                    listener.onUserEarnedReward();
                }
            }
        }
    }

    private void showBackgroundDialogSafely() {
        try {
            // The isShowing check stops the dialog from being shown again for each ad in the
            // chain, and any exception is logged so the ad itself is still shown.
            if (!backgroundDialog.isShowing()) {
                backgroundDialog.show();
            }
        } catch (Exception ex) {
            LogUtil.error(TAG, "Failed to show background dialog", ex);
        }
    }

    private void dismissBackgroundDialogSafely() {
        try {
            if (backgroundDialog.isShowing()) {
                backgroundDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "Failed to dismiss background dialog", e);
        }
    }

    @Override
    public void destroy() {
        // Dropping the listener below turns every later aggregate and end-of-chain callback into a
        // no-op; counters, bidResponse and isShowing are left as they are.
        dismissBackgroundDialogSafely();
        for (InterstitialViewWrapper interstitialView : interstitialViews) {
            interstitialView.destroy();
        }
        interstitialViews.clear();
        listener = null;
    }

    @Override
    public boolean isAdExpired() {
        // Uses the expiry of the whole response passed to loadAd, and returns false before any
        // accepted load.
        return bidResponse != null && bidResponse.isExpired();
    }

    public Reward getReward() {
        return reward;
    }

    private void setRenderingControlSettings(AdUnitConfiguration config, BidResponse bid) {
        MobileSdkPassThrough consumerAdConfiguration = bid.getMobileSdkPassThrough();

        if (consumerAdConfiguration != null) {
            // Pass-through settings carried by the bid, when present, are applied to the per-ad
            // clone only.
            consumerAdConfiguration.modifyAdUnitConfiguration(config);
        }
    }

    /**
     * Keeps the per-ad config so showNext can set the mute state, total and index on it just
     * before showing.
     */
    private class InterstitialViewWrapper extends InterstitialView {

        AdUnitConfiguration config;

        public InterstitialViewWrapper(Context context, AdUnitConfiguration config) throws AdException {
            super(context);
            this.config = config;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            DetectTouchUtils.viewOnTouch("org.prebid", this, ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (1 == 0) {
                setMeasuredDimension(0, 0);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * One instance exists per view, and all instances update the outer controller's shared
     * counters and iterator, so callbacks from different ads are tallied together.
     */
    private class InterstitialViewListenerImpl implements InterstitialViewListener {

        AdChainInterstitialController parent = AdChainInterstitialController.this;
        AdUnitConfiguration config;
        Bid winningBid;

        public InterstitialViewListenerImpl(AdUnitConfiguration config, Bid winningBid) {
            this.config = config;
            this.winningBid = winningBid;
        }

        @Override
        public void onAdLoaded(InterstitialView interstitialView, AdDetails adDetails) {
            LogUtil.debug(TAG, "onAdLoaded");
            adLoadedCounter++;
            fireOrIgnoreAdLoadCallback();
            // adLoadStartTime is set once per loadAd, so each ad's reported time runs from the
            // start of the whole load, not from its own start.
            if (adLoadStartTime > 0) {
                long timeTaken = System.currentTimeMillis() - adLoadStartTime;
                LogUtil.info(TAG, "Ad loaded successfully for bid: " + winningBid.getGeneratedBidId() + ". Time taken: " + timeTaken + " ms");
                EventsNotifier.notifyAdLoaded(winningBid.getPrebid().getAdLoadedEventUrl(), timeTaken);
            }
        }

        @Override
        public void onAdFailed(InterstitialView interstitialView, AdException adException) {
            LogUtil.debug(TAG, "onAdFailed");
            adLoadFailedCounter++;
            fireOrIgnoreAdLoadCallback();
        }

        @Override
        public void onAdDisplayed(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdDisplayed");
            adDisplayedCounter++;
            fireOrIgnoreAdDisplayCallback();
        }

        @Override
        public void onAdDisplayFailed(InterstitialView interstitialView, AdException adException) {
            LogUtil.debug(TAG, "onAdDisplayFailed");
            adDisplayFailedCounter++;
            fireOrIgnoreAdDisplayCallback();
            // Display failures also count toward the impression target, so the impression check
            // has to run here too.
            fireOrIgnoreAdImpressionCallback();
            // A failed display moves on to the next loaded view, the same as a close, so the chain
            // continues past it.
            showNext(viewIterator);
        }

        @Override
        public void onAdClicked(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdClicked");
            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdImpression(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdImpression");
            if (parent.bidResponse != null) {
                parent.bidResponse.addDisplayedBidId(winningBid.getGeneratedBidId());
            }
            adImpressionCounter++;
            fireOrIgnoreAdImpressionCallback();
        }

        @Override
        public void onAdClosed(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdClosed");
            adCloseCounter++;
            if (config != null) {
                // The closed ad's mute choice carries over to the next ad in the chain.
                parent.currentMutedState = config.isMuted();
            }
            showNext(viewIterator);
        }

        @Override
        public void onAdCompleted(InterstitialView interstitialView) {

        }

        @Override
        public void onAdClickThroughClosed(InterstitialView interstitialView) {

        }

        private void fireOrIgnoreAdLoadCallback() {
            // Fires once every ad has reported. For example, totalAds 3 with 2 loaded and 1 failed
            // gives 2 + 1 == 3 and calls onInterstitialReadyForDisplay, while 0 loaded and 3
            // failed reports failure; failures counted inside loadAd's loop are included.
            if (listener != null && adLoadedCounter + adLoadFailedCounter == totalAds) {
                if (adLoadedCounter > 0) {
                    listener.onInterstitialReadyForDisplay();
                } else {
                    AdException exception = new AdException("SDK internal error", "All ads failed to load");
                    listener.onInterstitialFailedToLoad(exception);
                }
            }
        }

        private void fireOrIgnoreAdDisplayCallback() {
            // The target is adLoadedCounter because only loaded ads are shown, so with several
            // loaded ads this fires only after the last one is displayed or fails. For example,
            // with 2 loaded, 1 displayed and 1 failed, 1 + 1 == 2 calls onInterstitialDisplayed.
            if (listener != null && adDisplayedCounter + adDisplayFailedCounter == adLoadedCounter) {
                if (adDisplayedCounter > 0) {
                    listener.onInterstitialDisplayed();
                } else {
                    AdException exception = new AdException("SDK internal error", "All ads failed to display");
                    listener.onInterstitialFailedToDisplay(exception);
                }
            }
        }

        private void fireOrIgnoreAdImpressionCallback() {
            // Display failures stand in for missing impressions, but at least one real impression
            // is required. With 2 loaded, 1 impression and 1 display failure it fires; with 0
            // impressions it never does.
            if (listener != null && (adImpressionCounter + adDisplayFailedCounter == adLoadedCounter) && adImpressionCounter > 0) {
                listener.onInterstitialImpression();
            }
        }
    }
}

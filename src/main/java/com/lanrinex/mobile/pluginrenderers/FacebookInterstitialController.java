/*
 * Renders an Audience Network interstitial or rewarded video from a Prebid winning bid, and passes
 * the SDK's events on to the Prebid interstitial listener. loadAd reads the placement id from the
 * winning bid's adm JSON and starts the matching SDK load. show sends the win notice, then shows
 * the ad if it is loaded and not invalidated. The SDK calls back into this same object, which
 * implements both SDK listener interfaces, so one set of callbacks serves both ad types. The
 * listener, bid response and rewarded flag are shared by all of these; loadAd must run before
 * show, and destroy clears state so late callbacks do nothing.
 */
package com.lanrinex.mobile.pluginrenderers;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.networking.WinNotifier;
import org.prebid.mobile.rendering.networking.tracking.ServerConnection;
import org.prebid.mobile.rendering.networking.tracking.TrackingManager;

public class FacebookInterstitialController implements PrebidMobileInterstitialControllerInterface,
        InterstitialAdListener, RewardedVideoAdListener {

    private static final String TAG = FacebookInterstitialController.class.getSimpleName();

    /**
     * Held weakly so this controller does not keep the Context alive; the Context is read only
     * when a load starts.
     */
    private final WeakReference<Context> weakContext;
    /**
     * Set to null by destroy, which is why every SDK callback checks it before use.
     */
    private InterstitialControllerListener listener;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set only after a successful adm parse, so a failed loadAd leaves the earlier value in place.
     * It feeds the win notice, the expiry check and click and impression tracking, and it is null
     * after destroy.
     */
    private BidResponse bidResponse;
    /**
     * Fixed by loadAd from the ad unit configuration. It picks which SDK ad show uses and whether
     * an impression also counts as displayed.
     */
    private boolean isRewarded = false;

    public FacebookInterstitialController(Context context, InterstitialControllerListener listener) {
        this.weakContext = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    public void loadAd(AdUnitConfiguration adUnitConfiguration, BidResponse bidResponse) {
        // With no winning bid there is no adm to read, so the load fails at once and no SDK object
        // is created.
        Bid winningBid = bidResponse.getWinningBid();
        if (winningBid == null) {
            listener.onInterstitialFailedToLoad(new AdException("Server error", "winningBid is null"));
            return;
        }

        String placementId;
        try {
            // The adm must be a JSON object with a string placement_id. A parse error or missing
            // key reports a load failure instead of throwing. The raw adm is still passed to the
            // SDK below as the bid payload.
            JSONObject adm = new JSONObject(winningBid.getAdm());
            placementId = adm.getString("placement_id");
        } catch (Exception e) {
            LogUtil.error(TAG, "message: " + e.getMessage());
            listener.onInterstitialFailedToLoad(new AdException("Server error", "adm is malformed, bidder: AudienceNetwork"));
            return;
        }
        isRewarded = adUnitConfiguration.isRewarded();
        if (isRewarded) {
            loadRewardedVideoAd(weakContext.get(), placementId, winningBid.getAdm());
        } else {
            loadInterstitialAd(weakContext.get(), placementId, winningBid.getAdm());
        }
        this.bidResponse = bidResponse;
    }

    @Override
    public void show() {
        // The win notice goes out before the readiness checks, so it is sent even when the show
        // then fails.
        fireWin();

        if (isRewarded) {
            showRewardedVideoAd();
        } else {
            showInterstitialAd();
        }
    }

    @Override
    public void destroy() {
        // The listener is cleared first, so any callback the SDK makes while or after its ads are
        // destroyed is dropped.
        listener = null;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        bidResponse = null;
    }

    @Override
    public boolean isAdExpired() {
        // Expired if Prebid marks the bid response expired, or if the SDK reports the interstitial
        // invalidated; only the interstitial object is asked.
        return (bidResponse != null && bidResponse.isExpired()) ||
                (interstitialAd != null && interstitialAd.isAdInvalidated());
    }

    private void fireWin() {
        WinNotifier winNotifier = new WinNotifier();
        // The completion callback is empty, so the result of the win notice is not acted on.
        winNotifier.notifyWin(bidResponse, () -> {});
    }

    private void loadInterstitialAd(Context context, String placementId, String adm) {
        // A repeated loadAd destroys the earlier SDK ad before replacing it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        interstitialAd = new InterstitialAd(context, placementId);
        // Registers this object for the SDK callbacks and asks the SDK to cache video while
        // loading.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(adm)
                        .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                        .build());
    }

    private void showInterstitialAd() {
        // Not-loaded is checked before invalidated. Each failure goes to
        // onInterstitialFailedToDisplay, and nothing is shown.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            LogUtil.error(TAG, "show ad failed, interstitial is not ready");
            listener.onInterstitialFailedToDisplay(new AdException("Third Party SDK", "show ad failed, interstitial is not ready"));
            return;
        }
        if (interstitialAd.isAdInvalidated()) {
            String errorMessage = "show ad failed, interstitial is invalidated";
            LogUtil.error(TAG, errorMessage);
            listener.onInterstitialFailedToDisplay(new AdException("Third Party SDK", errorMessage));
            return;
        }
        interstitialAd.show();
    }

    private void loadRewardedVideoAd(Context context, String placementId, String adm) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        rewardedVideoAd = new RewardedVideoAd(context, placementId);
        // With fail-on-cache-failure enabled, a caching failure ends the load with onError rather
        // than a ready ad.
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(adm)
                        .withFailOnCacheFailureEnabled(true)
                        .build());
    }

    private void showRewardedVideoAd() {
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            String errorMessage = "show ad failed, rewarded ad is not ready";
            LogUtil.error(TAG, errorMessage);
            listener.onInterstitialFailedToDisplay(new AdException("Third Party SDK", errorMessage));
            return;
        }
        if (rewardedVideoAd.isAdInvalidated()) {
            String errorMessage = "show ad failed, rewarded ad is invalidated";
            LogUtil.error(TAG, errorMessage);
            listener.onInterstitialFailedToDisplay(new AdException("Third Party SDK", errorMessage));
            return;
        }

        rewardedVideoAd.show();
    }

    // InterstitialAdListener
    @Override
    public void onError(Ad ad, AdError adError) {
        // Both ad types report errors here, and every error is passed on as a load failure.
        LogUtil.debug(TAG, "onError");

        if (listener != null) {
            listener.onInterstitialFailedToLoad(new AdException("Third Party SDK", adError.getErrorMessage()));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        LogUtil.debug(TAG, "onAdLoaded");

        if (listener != null) {
            listener.onInterstitialReadyForDisplay();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        LogUtil.debug(TAG, "onAdClicked");

        if (listener != null) {
            listener.onInterstitialClicked();
        }

        // bidResponse is null once destroy() has run.
        Bid winningBid = this.bidResponse == null ? null : this.bidResponse.getWinningBid();
        if (winningBid != null) {
            // The click URL comes from the Prebid extension of the winning bid, and a blank URL
            // fires nothing.
            String clickEventUrl = winningBid.getPrebid().getClickEventUrl();
            if (org.prebid.mobile.rendering.utils.helpers.Utils.isNotBlank(clickEventUrl)) {
                LogUtil.debug(TAG, "Ad click fired");
                TrackingManager.getInstance().fireEventTrackingURL(clickEventUrl);
            }
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        LogUtil.debug(TAG, "Impression fired");

        // Impression tracking is skipped after destroy, because bidResponse is null then.
        String trackingUrl = this.bidResponse == null ? null : this.bidResponse.getImpressionEventUrl();
        if (trackingUrl != null && !trackingUrl.isEmpty()) {
            ServerConnection.fireImpWithRetry(trackingUrl);
        }
        if (this.bidResponse != null && this.bidResponse.getWinningBid() != null) {
            // Records the winning bid's generated id as displayed in the bid response.
            this.bidResponse.addDisplayedBidId(this.bidResponse.getWinningBid().getGeneratedBidId());
        }

        if (listener != null) {
            // This class gets a separate displayed callback only on the interstitial path. For
            // rewarded video the impression therefore also reports the ad as displayed.
            if (isRewarded) {
                listener.onInterstitialDisplayed();
            }
            listener.onInterstitialImpression();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        LogUtil.debug(TAG, "onInterstitialDisplayed");

        if (listener != null) {
            listener.onInterstitialDisplayed();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        LogUtil.debug(TAG, "onInterstitialDismissed");

        if (listener != null) {
            // Both the interstitial dismiss and the rewarded close reach the listener as
            // onInterstitialClosed.
            listener.onInterstitialClosed();
        }
    }

    // RewardedVideoAdListener
    @Override
    public void onRewardedVideoCompleted() {
        LogUtil.debug(TAG, "onRewardedVideoCompleted");

        if (listener != null) {
            listener.onUserEarnedReward();
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        LogUtil.debug(TAG, "onRewardedVideoClosed");

        if (listener != null) {
            listener.onInterstitialClosed();
        }
    }
}

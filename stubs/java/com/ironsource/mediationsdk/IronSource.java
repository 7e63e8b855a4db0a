// Stand-in for the ironSource SDK (com.ironsource.mediationsdk; an ad mediation host, not rebuilt): the classic
// static API. It keeps what the app tells it and completes init on the main thread; what its ads do (ready,
// opened, closed, banner loaded) the caller fires with the fire* methods.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Every call is kept in public static fields, which ironSource's static API does not expose.
 */
public class IronSource {
    public static String appKey;
    public static String userId;
    public static InitializationListener initializationListener;
    public static InterstitialListener interstitialListener;
    public static int interstitialLoads;
    public static boolean interstitialReady;
    public static String shownPlacement;
    public static final List<IronSourceBannerLayout> banners = new ArrayList<>();

    public static void init(Activity activity, String appKey, InitializationListener listener) {
        IronSource.appKey = appKey;
        initializationListener = listener;
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    public static String getAdvertiserId(Context context) {
        // Always null here; ironSource returns the device's advertising id.
        return null;
    }

    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        IronSourceBannerLayout banner = new IronSourceBannerLayout(activity, size);
        banners.add(banner);
        return banner;
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        loadBanner(banner, null);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placement) {
        // Only records the placement; nothing loads and no listener hears of it.
        banner.placement = placement;
    }

    public static void fireBannerLoaded(IronSourceBannerLayout banner) {
        banner.getBannerListener().onBannerAdLoaded();
    }

    public static void fireInterstitialReady() {
        interstitialReady = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static void fireInterstitialOpened() {
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
    }

    public static void fireInterstitialClosed() {
        interstitialListener.onInterstitialAdClosed();
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banners.remove(banner);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        interstitialLoads++;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    public static void showInterstitial(String placement) {
        shownPlacement = placement;
        // Only records the placement and clears ready; nothing is shown.
        interstitialReady = false;
    }
}

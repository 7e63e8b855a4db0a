/*
 * Callback base for interstitial events. Every method is an empty default, so subclasses override
 * only the events they need. ValvonexInterstitial calls these through SdkEventHandler and tears
 * itself down after load failure, show failure or dismissal.
 */
package com.valvonex.sdk;

public abstract class ValvonexInterstitialListener {
  public void onAdLoaded(final ValvonexInterstitial interstitial) {}

  public void onAdFailedToLoad(final ValvonexInterstitial interstitial, final Reason reason) {}

  public void onAdShown(final ValvonexInterstitial interstitial) {}

  public void onAdFailedToShow(final ValvonexInterstitial interstitial, final Reason reason) {}

  public void onAdClicked(final ValvonexInterstitial interstitial) {}

  public void onAdDismissed(final ValvonexInterstitial interstitial) {}

  public void onAdVideoStarted(final ValvonexInterstitial interstitial) {}

  public void onAdVideoCompleted(final ValvonexInterstitial interstitial) {}
}

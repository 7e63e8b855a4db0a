/*
 * Callbacks for a ValvonexBanner's load, failure, clicks, expand and collapse, and video. Each
 * does nothing by default, so subclasses override only what they need.
 */
package com.valvonex.sdk;

public abstract class ValvonexBannerListener {
  public void onAdLoaded(final ValvonexBanner banner) {}

  public void onAdFailed(final ValvonexBanner banner, final Reason reason) {}

  public void onAdClicked(final ValvonexBanner banner) {}

  public void onAdExpanded(final ValvonexBanner banner) {}

  public void onAdCollapsed(final ValvonexBanner banner) {}

  public void onAdVideoStarted(final ValvonexBanner banner) {}

  public void onAdVideoCompleted(final ValvonexBanner banner) {}
}

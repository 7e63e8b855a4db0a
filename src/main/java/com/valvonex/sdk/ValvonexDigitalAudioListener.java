/*
 * Receives the load, start, click, audio-progress and dismissal events of a ValvonexDigitalAudio
 * ad. DigitalAudioAdController delivers them through SdkEventHandler.
 */
package com.valvonex.sdk;

/**
 * Every callback defaults to a no-op, so subclasses override only the events they need.
 */
public abstract class ValvonexDigitalAudioListener {
  public void onAdLoaded(final ValvonexDigitalAudio digitalAudio) {}

  public void onAdFailedToLoad(final ValvonexDigitalAudio digitalAudio, final Reason reason) {}

  public void onAdStarted(final ValvonexDigitalAudio digitalAudio) {}

  /**
   * Also reached when the controller's lifecycle refuses the show, carrying that exception's
   * reason.
   */
  public void onAdFailedToStart(final ValvonexDigitalAudio digitalAudio, final Reason reason) {}

  public void onAdClicked(final ValvonexDigitalAudio digitalAudio) {}

  /**
   * The controller sends this from the custom event's video-started callback.
   */
  public void onAdAudioStarted(final ValvonexDigitalAudio digitalAudio) {}

  public void onAdAudioCompleted(final ValvonexDigitalAudio digitalAudio) {}

  public void onAdDismissed(final ValvonexDigitalAudio digitalAudio) {}
}

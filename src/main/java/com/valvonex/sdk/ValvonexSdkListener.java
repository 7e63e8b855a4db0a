/*
 * Reports SDK init success, or failure with its Reason; both callbacks are no-ops.
 */
package com.valvonex.sdk;

public abstract class ValvonexSdkListener {
  public void onSdkInitialized() {}

  public void onSdkFailedToInitialize(final Reason reason) {}
}

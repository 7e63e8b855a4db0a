// Stand-in for the ironSource SDK (com.ironsource.mediationsdk; an ad mediation host, not rebuilt): the listener of
// the SDK's init.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}

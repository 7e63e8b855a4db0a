package com.valvonex.sdk.ad;

import android.view.View;

/**
 * Shows one ad's creative and reports what happens to it through AdRendererEvents.
 */
public interface AdRenderer {
    void addListener(AdRendererListener listener);

    /** Prepares the creative; reports LOADED or FAILED_TO_LOAD. */
    void load();

    /** Shows the loaded creative; reports RENDERED or FAILED_TO_RENDER. */
    void start();

    void pause();

    void resume();

    /** Dismisses the ad as the user would. */
    void dismiss();

    View getView();

    /** Full teardown of the renderer and its views. */
    void destroyRenderer();

    /** Stops the ad only. */
    void destroyAd();
}

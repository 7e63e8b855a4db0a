/*
 * Copies the anchor view's window position and size into the MraidView's current and default
 * bounds, then dispatches both positions to the ad. An anchor at (10, 200) measuring 300×250
 * yields Rect(10, 200, 310, 450) for both. The task should run after layout, since width and
 * height read zero before the view is measured.
 */
package com.tornerel.tax.ad;

import android.graphics.Rect;
import android.view.View;

public class UpdateViewBoundsTask implements Runnable {
    public final MraidView adView;
    public final View anchorView;

    public UpdateViewBoundsTask(MraidView adView, View anchorView) {
        this.adView = adView;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        // get location in window
        int[] locationOnScreen = new int[2];
        anchorView.getLocationInWindow(locationOnScreen); // x,y
        int screenLocationX = locationOnScreen[0];
        int screenLocationY = locationOnScreen[1];
        int width = anchorView.getWidth();
        int height = anchorView.getHeight();

        // update
        adView.currentBounds = new Rect(screenLocationX, screenLocationY, screenLocationX + width, screenLocationY + height);
        adView.defaultBounds = new Rect(screenLocationX, screenLocationY, screenLocationX + width, screenLocationY + height);
        adView.dispatchCurrentPosition();
        adView.dispatchDefaultPosition();
    }
}

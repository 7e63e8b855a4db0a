// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): text and full-screen window
// helpers.
package org.prebid.mobile.rendering.utils.helpers;

import android.view.View;
import android.view.Window;

public class Utils {
    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** Hides the system bars over the window. */
    public static void applyFullscreenImmersiveMode(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}

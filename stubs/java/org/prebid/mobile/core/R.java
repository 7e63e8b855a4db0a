// Stand-in for the modified Prebid Mobile SDK that AscendX bids through (not served): its resources: the full-screen dialog theme, which is the
// framework's full-screen theme here.
package org.prebid.mobile.core;

public final class R {
    public static final class style {
        public static final int FullScreenDialogTheme = android.R.style.Theme_Material_NoActionBar_Fullscreen;
    }
}

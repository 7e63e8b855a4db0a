package com.quatebex.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds views in a hierarchy, as a test looks for what an ad put on screen. */
public final class Views {
    private Views() {
    }

    /** @return the first view of the type in the hierarchy, depth first, or null */
    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** @return the first view of the type that shows the text (any, when text is null), depth first, or null */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

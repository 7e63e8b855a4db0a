/*
 * Handles the MRAID expand command by moving the ad's view, or a second view loading a given URL,
 * out of its layout into a full-screen overlay on the activity's content root. Parameters w, h,
 * url, shouldUseCustomClose and lockOrientation are read first. The code then mutates shared state
 * on the view's DisplayController: root view, placeholder slot, two-part view, containers, close
 * button and viewState. The EXPANDED state change is fired only after all views are attached.
 */
package com.tornerel.tax.ad;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Map;

/**
 * The "expand" MRAID command.
 */
public class ExpandCommand extends BaseCommand {

    public ExpandCommand(final Map<String, String> args, final MraidView adView) {
        super(args, adView);
    }

    /**
     * Supported only for the first placement type.
     */
    @Override
    public boolean isSupportedPlacement(final MraidView.PlacementType placement) {
        return placement.ordinal() == 0;
    }

    /**
     * Executes the MRAID {@code expand()} command.
     *
     * If the {@code width} and/or {@code height} arguments are not specified, the display
     * controller's default size is used. If a URL is given, it is loaded into a new MraidView
     * which is shown instead of the current one.
     */
    @Override
    public void execute() {
        // Sizes are in dp; zero or negative values are treated as unspecified below.
        int expandToWidth = getIntParam("w");
        int expandToHeight = getIntParam("h");
        String url = params.get("url");
        String shouldUseCustomCloseParam = params.get("shouldUseCustomClose");
        // Only the exact string "true" enables these flags, so "TRUE" or "1" count as false.
        boolean shouldUseCustomClose = "true".equals(shouldUseCustomCloseParam);
        String lockOrientationParam = params.get("lockOrientation");
        boolean lockOrientation = "true".equals(lockOrientationParam);

        if (expandToWidth <= 0) {
            expandToWidth = adView.getDisplayController().defaultWidth;
        }

        if (expandToHeight <= 0) {
            expandToHeight = adView.getDisplayController().defaultHeight;
        }

        DisplayController dc = adView.getDisplayController();
        // A disabled expansion style returns silently, with no error event and no state change.
        if (dc.expansionStyle == MraidView.ExpansionStyle.DISABLED) {
            return;
        }

        // An absent url is allowed. Only a present but malformed one is rejected, before any view
        // has been moved.
        if (url != null && !URLUtil.isValidUrl(url)) {
            dc.adView.fireErrorEvent(CommandErrorType.EXPAND, "URL passed to expand() was invalid.");
            return;
        }

        MraidView.ViewState newState = MraidView.ViewState.EXPANDED;
        // The activity's content frame; the overlay is attached to it near the end of this method.
        dc.rootView = (ViewGroup) dc.adView.getRootView().findViewById(android.R.id.content);
        dc.useCustomClose = shouldUseCustomClose;
        MraidView mraidView = dc.adView;
        if (mraidView.getOnCloseButtonStateChangeListener() != null) {
            // The listener is told the close button is visible exactly when the ad did not request
            // a custom close.
            mraidView.getOnCloseButtonStateChangeListener().onCloseButtonStateChange(mraidView, !shouldUseCustomClose);
        }
        dc.applyOrientation(lockOrientation);

        ViewGroup parent = (ViewGroup) dc.adView.getParent();
        int index = 0;
        if (parent != null) {
            final int count = parent.getChildCount();
            // If adView is not among the children, index ends equal to the child count, so the
            // placeholder is appended at the end.
            while (index < count) {
                if (parent.getChildAt(index) == dc.adView) {
                    break;
                }
                index++;
            }
            dc.originalIndex = index;

            // place the placeHolder of the WebView with a blank view to keep position in View hierarchy
            parent.addView(dc.placeholder, index, new ViewGroup.LayoutParams(dc.adView.getWidth(), dc.adView.getHeight()));
            // The placeholder keeps the ad's width and height so siblings do not reflow; with no
            // parent, the view is moved without leaving a placeholder.
            parent.removeView(dc.adView);
        }

        MraidView webView = dc.adView;

        // load the url if one was given
        if (url != null) {
            // The second view is created with expansion disabled, so it cannot expand again
            // itself.
            dc.twoPartAdView = new MraidView(dc.adView.getContext(),
                    MraidView.ExpansionStyle.DISABLED, MraidView.CloseButtonPolicy.AD_CONTROLLED,
                    MraidView.PlacementType.INLINE, false, 2, null);
            dc.twoPartAdView.setMraidListener(new MraidListener(dc));
            dc.twoPartAdView.loadUrl(url);
            webView = dc.twoPartAdView;
        }

        // Converts dp to pixels and truncates: w=320 at density 2.0 gives 640 px.
        int widthPixels = (int) (expandToWidth * dc.density);
        int heightPixels = (int) (expandToHeight * dc.density);

        // minimum 50 x 50 dp for the expanded ad content
        int minimumDimension = (int) (dc.density * 50.0f + 0.5f);

        if (widthPixels < minimumDimension) {
            widthPixels = minimumDimension;
        }

        if (heightPixels < minimumDimension) {
            heightPixels = minimumDimension;
        }

        View transparent = new View(dc.adView.getContext());
        transparent.setBackgroundColor(Color.TRANSPARENT);
        transparent.setOnTouchListener(new BackgroundTouchListener(dc));
        // Added before the ad container so it sits underneath and receives touches outside the ad
        // through BackgroundTouchListener.
        dc.expandedContainer.addView(transparent, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // the ad content is centered in the expanded container
        dc.adContainer.addView(webView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams webViewLayoutParams = new LayoutParams(widthPixels, heightPixels);
        webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dc.expandedContainer.addView(dc.adContainer, webViewLayoutParams);
        dc.rootView.addView(dc.expandedContainer,
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // For example, AD_CONTROLLED with shouldUseCustomClose false shows the button, while
        // AD_CONTROLLED with it true leaves visibility unchanged here.
        if (dc.closeButtonPolicy == MraidView.CloseButtonPolicy.ALWAYS_VISIBLE
                || (!dc.useCustomClose && (dc.closeButtonPolicy != MraidView.CloseButtonPolicy.ALWAYS_HIDDEN))) {
            dc.setCloseButtonVisible(true);
        }

        // Set before the event fires so handlers observing the controller already see EXPANDED.
        dc.viewState = newState;
        dc.adView.fireChangeEvent(new StateChangeCommand(newState));

        if (dc.adView.getMraidListener() != null) {
            // only verifies the listener type
            ((MraidView.DefaultListener) dc.adView.getMraidListener()).getClass();
        }
    }
}

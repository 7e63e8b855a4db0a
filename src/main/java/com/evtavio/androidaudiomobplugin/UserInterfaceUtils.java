/*
 * Builds the ad's overlay on the UI thread of the Unity player's current activity: a frame holding
 * the web view, four buttons and a countdown label, placed at a given size and offset over the
 * game's content. Each public instance method moves its view work onto that thread. loadWebView
 * first removes any earlier overlay. removeViews destroys the web view and clears every view
 * field, so later calls that find a null field change nothing. Decoded icons are kept by button
 * index, so they also apply to buttons built by a later load. The static currentWebView lets the
 * call receiver reach the shown page without an instance.
 */
package com.evtavio.androidaudiomobplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;

/**
 * The audio ad's web view over the game's activity, with its info, skip, mute and unmute buttons and a
 * countdown. Skip closes the ad, mute and unmute silence or restore the page's media, info opens the ad's page
 * in the browser. The game's own icons replace the buttons' words when it sends them.
 */
class UserInterfaceUtils {
    /**
     * Static, so the static onCallStateChanged can reach it without an instance. Volatile makes
     * the latest assignment visible to whichever thread reads it.
     */
    private static volatile WebView currentWebView;

    private FrameLayout container;
    private WebView webView;
    private Button infoButton;
    private Button skipButton;
    private Button muteButton;
    private Button unmuteButton;
    private TextView countdown;
    /**
     * Slots by button index: 0 info, 1 skip, 2 mute, 3 unmute. A null slot leaves that button
     * showing its word.
     */
    private final Bitmap[] icons = new Bitmap[4];

    public void loadWebView(final String locationString, final int skipDelayMilliSeconds, final float pixelWidth, final float pixelHeight,
                            final float normalizedPercentageXOffset, final float normalizedPercentageYOffset, final String pubID) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(() -> {
            // Clearing first means a second load destroys the earlier web view and detaches its
            // container before the fields are overwritten.
            removeViews();
            container = new FrameLayout(activity);
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            // Lets the page's audio start with no tap. Under the default, autoplaying media would
            // wait for a user gesture.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setBackgroundColor(Color.TRANSPARENT);
            container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            infoButton = addButton(activity, "i", Gravity.TOP | Gravity.START, View.VISIBLE, 0, v ->
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(locationString))));
            skipButton = addButton(activity, "Skip", Gravity.TOP | Gravity.END, View.GONE, 1, v -> disposeWebView());
            muteButton = addButton(activity, "Mute", Gravity.BOTTOM | Gravity.END, View.GONE, 2, v -> setPageMuted(true));
            // Mute and unmute share the bottom-end corner and both start hidden;
            // showWebViewMuteButton and showWebViewUnmuteButton then keep one of them visible.
            unmuteButton = addButton(activity, "Unmute", Gravity.BOTTOM | Gravity.END, View.GONE, 3, v -> setPageMuted(false));
            countdown = new TextView(activity);
            countdown.setTextColor(Color.WHITE);
            countdown.setBackgroundColor(Color.argb(160, 0, 0, 0));
            container.addView(countdown, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) pixelWidth, (int) pixelHeight, Gravity.TOP | Gravity.START);
            // Offsets are fractions of the free space. For example, screen width 1080, ad width
            // 320 and an X offset of 0.5 give (int)(0.5 * 760) = 380, which centres the ad; 0 puts
            // it at the left edge and 1 flush right.
            params.leftMargin = (int) (normalizedPercentageXOffset * (metrics.widthPixels - pixelWidth));
            params.topMargin = (int) (normalizedPercentageYOffset * (metrics.heightPixels - pixelHeight));
            activity.addContentView(container, params);

            // The X-Pub-Id header is sent only when pubID is non-empty.
            if (pubID != null && !pubID.isEmpty()) {
                webView.loadUrl(locationString, Collections.singletonMap("X-Pub-Id", pubID));
            } else {
                webView.loadUrl(locationString);
            }
            // Set only after the load starts, so call-state changes before this point find null
            // and do nothing.
            currentWebView = webView;
            // With a negative delay, the skip button stays hidden until showSkipButton is called
            // directly. The posted task reads skipButton when it runs, so it does nothing if the
            // overlay has been removed by then.
            if (skipDelayMilliSeconds >= 0) {
                container.postDelayed(this::showSkipButton, skipDelayMilliSeconds);
            }
        });
    }

    public void disposeWebView() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            activity.runOnUiThread(this::removeViews);
        }
    }

    public void showSkipButton() {
        setVisibility(() -> skipButton, View.VISIBLE);
    }

    public void showWebViewMuteButton() {
        setVisibility(() -> muteButton, View.VISIBLE);
        setVisibility(() -> unmuteButton, View.GONE);
    }

    public void showWebViewUnmuteButton() {
        setVisibility(() -> unmuteButton, View.VISIBLE);
        setVisibility(() -> muteButton, View.GONE);
    }

    public void updateCountdown(final float progress, final float totalDurationSeconds) {
        // Worked on the caller's thread; only setting the text runs on the UI thread. For example,
        // 30 seconds total with progress 12.2 gives ceil(17.8) = 18. Progress past the end clamps
        // to 0.
        final int remaining = Math.max(0, (int) Math.ceil(totalDurationSeconds - progress));
        runOnUi(() -> {
            if (countdown != null) {
                countdown.setText(String.valueOf(remaining));
            }
        });
    }

    public void parseInfoAndSkipAndMuteAndUnmuteButtonIcons(byte[] info, byte[] skip, byte[] mute, byte[] unmute) {
        byte[][] data = {info, skip, mute, unmute};
        for (int i = 0; i < data.length; i++) {
            // Decoding runs on the caller's thread. A null array, or bytes BitmapFactory cannot
            // decode, leaves that slot null.
            icons[i] = data[i] == null ? null : BitmapFactory.decodeByteArray(data[i], 0, data[i].length);
        }
        // Applies the icons to the current overlay's buttons. Buttons built later pick them up in
        // addButton.
        runOnUi(() -> {
            Button[] buttons = {infoButton, skipButton, muteButton, unmuteButton};
            for (int i = 0; i < buttons.length; i++) {
                applyIcon(buttons[i], i);
            }
        });
    }

    /** A call pauses the ad's page and the end of the call resumes it. */
    static void onCallStateChanged(final boolean inCall) {
        // The volatile field is read once, so the check and the post use the same view even if
        // removeViews clears the field in between.
        final WebView view = currentWebView;
        if (view != null) {
            view.post(() -> {
                if (inCall) {
                    view.onPause();
                } else {
                    view.onResume();
                }
            });
        }
    }

    /**
     * The icon index selects the icons slot. The icon is applied before the button is added, so an
     * icon that is already decoded replaces the word from the start. The container must already
     * exist.
     */
    private Button addButton(Activity activity, String word, int gravity, int visibility, int icon, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.argb(160, 0, 0, 0));
        button.setVisibility(visibility);
        button.setOnClickListener(onClick);
        applyIcon(button, icon);
        container.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private void applyIcon(Button button, int icon) {
        if (button != null && icons[icon] != null) {
            // Clears the word so it doesn't draw over the bitmap, which becomes the button's whole
            // background.
            button.setText("");
            button.setBackground(new BitmapDrawable(button.getResources(), icons[icon]));
        }
    }

    private void setPageMuted(boolean muted) {
        if (webView != null) {
            // Sets muted on the audio and video elements present at this moment; elements the page
            // adds later are not touched. Concatenating the boolean writes the literal true or
            // false into the script.
            webView.evaluateJavascript("document.querySelectorAll('audio,video').forEach(function(m){m.muted=" + muted + ";});", null);
        }
        // After muting, the unmute button is shown, so the visible button always offers the
        // opposite action.
        if (muted) {
            showWebViewUnmuteButton();
        } else {
            showWebViewMuteButton();
        }
    }

    private interface ViewRef {
        View get();
    }

    private void setVisibility(ViewRef view, int visibility) {
        runOnUi(() -> {
            if (view.get() != null) {
                view.get().setVisibility(visibility);
            }
        });
    }

    private void runOnUi(Runnable runnable) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void removeViews() {
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        if (webView != null) {
            webView.destroy();
        }
        // The static field is cleared only while it still points at this instance's web view.
        if (currentWebView == webView) {
            currentWebView = null;
        }
        container = null;
        webView = null;
        infoButton = skipButton = muteButton = unmuteButton = null;
        countdown = null;
    }
}

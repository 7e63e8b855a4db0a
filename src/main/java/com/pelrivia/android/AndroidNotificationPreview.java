/*
 * Shows a web view in a rounded, semi-transparent popup at the top centre of an activity. It
 * appears first as a bar, squeezed vertically by LoadingBarHeightScale, whose width grows from
 * zero; it then expands to full height with a fade-in. The constructor wraps the web view and
 * registers for configuration changes. SetSizeSettings must supply screen fractions before
 * StartLoadingAnimation sizes and shows the popup, and ShowWithAnimation then expands it. Native
 * code hears of position and size through OnShown while peer is non-zero, and Delete unregisters
 * the receiver and dismisses the popup.
 */
package com.pelrivia.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class AndroidNotificationPreview {

    public interface OrientationChangeListener {
        void onOrientationChanged(int orientation);
    }

    /**
     * Holds values copied from the constructor and SetSizeSettings. The four size fields are
     * fractions of screen width or height, PreviewShowTime is used as milliseconds, AnimationTime
     * as seconds and Opaque as an alpha from 0 to 1.
     */
    private class NotificationSettings {
        public String PreviewScript;
        public int PreviewShowTime;
        public float Opaque;
        public float CornerRadius;
        public float AnimationTime;
        public float LoadingBarHeightScale;
        public float PortraitWidth;
        public float PortraitHeight;
        public float LandscapeWidth;
        public float LandscapeHeight;

    }
    
    /**
     * Clips its children, here the web view, to a rounded rectangle. It reads the outer settings,
     * so it can only be built after settings is assigned.
     */
    private class RoundedFrameLayout extends FrameLayout {
        private Path clipPath;
        private float cornerRadius;
        
        public RoundedFrameLayout(Context context) {
            super(context);
            init(context);
        }
        
        public RoundedFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }
        
        public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }
        
        private void init(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The radius is cut to whole dp before scaling to pixels, so 12.7 dp at density 2.0
            // gives 24 px, while the background drawable uses 25.4 px.
            this.cornerRadius = ((int) settings.CornerRadius) * metrics.density;
            this.clipPath = new Path();
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The clip path depends on the view size, so it is rebuilt on every size change to
            // keep the rounded corners on the new bounds.
            this.clipPath.reset();
            
            RectF rect = new RectF(0, 0, w, h);
            this.clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            this.clipPath.close();
        }
        
        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Saving and restoring around the clip keeps the rounded clip to this view's children
            // and leaves the canvas as it was for later drawing.
            int saveCount = canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Each touch is handed to DetectTouchUtils with this package name before normal
            // dispatch, whose result is returned unchanged.
            DetectTouchUtils.viewOnTouch("com.pelrivia", this, ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean pause = false;
            if (pause) {
                setMeasuredDimension(0, 0);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Native handle, volatile so that Delete setting it to zero is seen by other threads that
     * check it before calling OnShown.
     */
    private volatile long peer;
    private final Activity currentActivity;
    private RoundedFrameLayout containerView;
    private PopupWindow popupWindow;
    private OrientationChangeReceiver orientationChangeReceiver;
    /**
     * These are implemented in native code; of them, only OnShown is called in this class, and
     * only while peer is non-zero.
     */
    public native void OnEvaluateJavascriptResult(String result);
    public native void OnShown(int x, int y, int w, int h);
    public native void OnReceivedError(String webViewClient);
    NotificationSettings settings;
    float screenWidth;
    float screenHeight;
    /**
     * containerX is only reported to native code; the popup itself is placed at x 0 and centred by
     * gravity.
     */
    float containerX;
    float containerY;
    float containerWidth;
    float containerHeight;
    boolean isLoadingAnimationPlaying;
            
    public AndroidNotificationPreview(Activity activity, long peer, WebView webView, int previewShowTime, float opaque, float cornerRadius, float animationTime, float loadingBarHeightScale) {
        
        currentActivity = activity;
        settings = new NotificationSettings();
        this.peer = peer;
        settings.PreviewShowTime = previewShowTime;
        settings.Opaque = opaque;
        settings.CornerRadius = cornerRadius;
        settings.AnimationTime = animationTime;
        settings.LoadingBarHeightScale = loadingBarHeightScale;
        // Built only after settings is filled, because its init reads the corner radius.
        containerView = new RoundedFrameLayout(activity);

        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        containerView.addView(webView, webViewParams);
        
        // Wrap-content is only the starting size; each show or update afterwards passes explicit
        // pixel sizes from UpdateContainerLayout.
        popupWindow = new PopupWindow(containerView, 
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        float dp = activity.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        // The background is white with alpha taken from Opaque, rounded with the untruncated
        // radius in pixels.
        background.setColor(GetTransparentColor());
        background.setCornerRadius(settings.CornerRadius * dp);
        containerView.setBackground(background);

        this.orientationChangeReceiver = new OrientationChangeReceiver(new OrientationChangeListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                UpdateContainerLayout();
                if (popupWindow != null) {

                    // While the loading bar is up the popup stays at the top edge; otherwise it
                    // goes to containerY, which UpdateContainerLayout has just reset to minus the
                    // new height.
                    int currentY = isLoadingAnimationPlaying ? 0 : (int) containerY;
                    popupWindow.update(0, currentY, 
                            (int)containerWidth, (int)containerHeight, true);
                }
            }
        });

        // Every configuration change reaches the receiver, not only rotation, and each one re-lays
        // out and updates the popup.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        activity.registerReceiver(orientationChangeReceiver, filter);        
        isLoadingAnimationPlaying = false;
    }
    
    /**
     * Each argument is a fraction of the screen, such as 0.9 for 90% of the width. Until this runs
     * all four are zero, so the container would be sized 0 by 0.
     */
    public void SetSizeSettings(
            float portraitWidth, float portraitHeight,
            float landscapeWidth, float landscapeHeight) {
        settings.PortraitWidth = portraitWidth;
        settings.PortraitHeight = portraitHeight;
        settings.LandscapeWidth = landscapeWidth;
        settings.LandscapeHeight = landscapeHeight;
    }    
    
    /**
     * Recomputes container size and position from the current display size and orientation.
     * Portrait uses the portrait ratios; any other orientation uses the landscape ratios plus a
     * navigation bar offset on x.
     */
    void UpdateContainerLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        float navigation_bar_height = 0.0f;
        float containerWidthRatio = settings.LandscapeWidth;
        float containerHeightRatio = settings.LandscapeHeight;
        int orientation = currentActivity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerWidthRatio = settings.PortraitWidth;
            containerHeightRatio = settings.PortraitHeight;
        } else {
            navigation_bar_height = GetNavigationBarHeight(currentActivity);
        }
                
        // Example: a 1080 by 2340 portrait screen with ratios 0.9 and 0.2 gives 972 by 468,
        // containerX 54 and containerY -468.
        containerWidth = screenWidth * containerWidthRatio;
        containerHeight = screenHeight * containerHeightRatio;
        
        containerX = ((screenWidth - containerWidth) / 2) + navigation_bar_height;
        containerY = -containerHeight;
    }
    
    /**
     * Shows the popup at the top centre with clipping off. A scale animation, pivoting at the
     * top-left, grows the width from 0 to full over PreviewShowTime milliseconds while the height
     * stays at LoadingBarHeightScale. Fill-after holds the end state until ShowWithAnimation
     * clears it. SetSizeSettings must run first, and this must not run after Delete, which nulls
     * popupWindow.
     */
    void StartLoadingAnimation() {
        UpdateContainerLayout();

        isLoadingAnimationPlaying = true;
        popupWindow.setClippingEnabled(false);
        // The size is set before showAtLocation so the popup opens at the computed width and
        // height rather than wrap-content.
        popupWindow.update(0, 0, (int) containerWidth, (int) containerHeight);
        popupWindow.showAtLocation(currentActivity.getWindow().getDecorView(), 
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        float scaleYStart = settings.LoadingBarHeightScale; 
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, 1.0f,
                scaleYStart, scaleYStart
        );        
        scaleAnimation.setDuration(settings.PreviewShowTime);
        scaleAnimation.setFillAfter(true); 
        containerView.startAnimation(scaleAnimation);
        // y is reported as 0 because the bar sits at the top edge during loading.
        if (peer != 0) {
            OnShown((int)containerX, 0, (int)containerWidth, (int)containerHeight);
        }
    }

    /**
     * Dismisses without unregistering the receiver or clearing popupWindow, so the popup can be
     * shown again; Delete does the full teardown.
     */
    void Close() {
        isLoadingAnimationPlaying = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    
    /**
     * Expands the loading bar into the full preview, animating from LoadingBarHeightScale height
     * and zero alpha to full height and full opacity. It uses the containerY and size from the
     * most recent UpdateContainerLayout.
     */
    void ShowWithAnimation() {
        // clearAnimation drops the held ScaleAnimation transform, so the view properties set below
        // take over from it.
        containerView.clearAnimation();
        isLoadingAnimationPlaying = false;
        popupWindow.setClippingEnabled(true);
        popupWindow.update(0, (int) containerY, (int) containerWidth, (int) containerHeight);
        
        containerView.setScaleX(1.0f);
        containerView.setScaleY(settings.LoadingBarHeightScale);
        containerView.setAlpha(0.0f);    
        containerView.animate()
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration((long)(settings.AnimationTime * 1000))
                .start();
    }
    
    private int GetTransparentColor() {
        // Opaque 0.5 gives round(127.5) = 128, a half-transparent white.
        int alpha = Math.round(settings.Opaque * 255);
        return Color.argb(alpha, 255, 255, 255);
    }

    void Delete() {
        // peer is zeroed before teardown so native callbacks stop even if the steps below throw.
        peer = 0;
        try {
            if (orientationChangeReceiver != null) {
                currentActivity.unregisterReceiver(orientationChangeReceiver);
                // Nulling each reference after release makes a second Delete skip it instead of
                // unregistering twice.
                orientationChangeReceiver = null;                
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {
            // Failures, such as unregistering a receiver Android no longer holds, are logged and
            // not rethrown.
            Log.e("AndroidNotificationPreview", "Error during Delete: " + e.getMessage());
        }
    }
    
    /**
     * Looks up the system navigation bar height by resource name. getIdentifier returns 0 when the
     * platform has no such dimension, and 0 is then returned.
     */
    public int GetNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier(
            "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    
    /**
     * Forwards every configuration broadcast to the listener, with the orientation read from the
     * context's current resources rather than from the intent.
     */
    public class OrientationChangeReceiver extends BroadcastReceiver {
        private OrientationChangeListener listener;

        public OrientationChangeReceiver(OrientationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Configuration newConfig = context.getResources().getConfiguration();
            
            int orientation = newConfig.orientation;
            listener.onOrientationChanged(orientation);
        }
    }
}

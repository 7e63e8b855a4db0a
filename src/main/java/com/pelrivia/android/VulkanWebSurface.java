/*
 * Offers web content either a given Surface to lock and draw into or, when no Surface is set, an
 * off-screen ARGB bitmap. Its single canvas is handed out directly and the result is read back
 * through GetBitmap.
 */
package com.pelrivia.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Surface;

public class VulkanWebSurface implements IWebSurface {
    
    private Surface surface;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    
    public VulkanWebSurface(int width, int height) {
        surface = null;
        
        // A zero or negative size leaves the bitmap null, so GetCanvas returns null in bitmap mode
        // until Resize allocates one.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
    }
    
    public VulkanWebSurface(Surface surface) {
        this.surface = surface;
        this.bitmap = null;
        this.bitmapCanvas = null;
    }

    @Override
    public void Destroy() {
        surface = null;
        bitmapCanvas = null;
        bitmap = null;
    }

    /**
     * Nothing to latch: surface frames are posted on unlock, and bitmap drawing lands directly in
     * the bitmap.
     */
    @Override
    public void Update() {
    }

    @Override
    public void Resize(int width, int height) {
        // Only bitmap mode reallocates, and the old contents are not carried over; with a Surface
        // set, the new size is ignored.
        if (surface == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
    }

    @Override
    public Surface GetSurface() {
        return surface;
    }

    @Override
    public void UpdateSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public Canvas GetCanvas() {
        if (surface == null) {
            // The same canvas is returned on every call, so drawing accumulates in the bitmap
            // unless the caller clears it.
            return bitmapCanvas;
        }
        // An invalid surface yields null instead of an exception, and lock failures are logged and
        // also give null.
        if (!surface.isValid()) {
            return null;
        }
        try {
            return surface.lockCanvas(null);
        } catch (Exception e) {
            Log.e("Pelrivia", "VulkanWebSurface.lockCanvas failed: " + e);
            return null;
        }
    }

    @Override
    public boolean UnlockAndPostCanvas(Canvas canvas) {
        if (surface == null) {
            // Bitmap mode - canvas drawn directly to bitmap, no need to post
            return true;
        }
        if (canvas == null || !surface.isValid()) {
            return false;
        }
        try {
            surface.unlockCanvasAndPost(canvas);
            return true;
        } catch (Exception e) {
            Log.e("Pelrivia", "VulkanWebSurface.unlockCanvasAndPost failed: " + e);
            return false;
        }
    }

    @Override
    public Bitmap GetBitmap() {
        return bitmap;
    }
}

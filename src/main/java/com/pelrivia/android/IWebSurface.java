/*
 * Common contract for the GL and Vulkan surfaces that web content is drawn into, through a
 * Surface, a locked Canvas or a Bitmap.
 */
package com.pelrivia.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;

public interface IWebSurface {
    void Destroy();
    void Update();
    void Resize(int width, int height);
    Surface GetSurface();
    void UpdateSurface(Surface surface);
    Canvas GetCanvas();
    boolean UnlockAndPostCanvas(Canvas canvas);
    Bitmap GetBitmap();
}

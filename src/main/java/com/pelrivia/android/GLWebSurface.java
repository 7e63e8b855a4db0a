/*
 * Gives web content a drawing surface for a GL renderer in one of two modes. It either wraps a
 * Surface supplied from outside, or owns a SurfaceTexture and its Surface, announcing new frames
 * to native code. Native code attaches the texture to a GL texture id, calls Update to latch each
 * frame, and may draw through the locked canvas. After Destroy, the isDestroying flag makes
 * texture calls, canvas calls and the frame callback return early.
 */
package com.pelrivia.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

public class GLWebSurface implements IWebSurface, SurfaceTexture.OnFrameAvailableListener {

    public native void NotifyFrameAvailable();
    public native void Log(String message);
    private long peer;
    private SurfaceTexture texture;
    private Surface surface;
    private int textureWidth;
    private int textureHeight;
    /**
     * Atomic because onFrameAvailable can arrive on a different thread from Destroy; once set, it
     * is never cleared.
     */
    private final AtomicBoolean isDestroying = new AtomicBoolean(false);
    
    public GLWebSurface(Surface surface) {
        this.surface = surface;
        this.texture = null;
    }
    
    public GLWebSurface(int width, int height, long peer) {
        this.peer = peer;
        textureWidth = width;
        textureHeight = height;

        // Created with texture name 0. AttachTexture later binds it to the id the native GL side
        // supplies, and the default buffer size sets the size the producer renders at.
        texture = new SurfaceTexture(0);
        surface = new Surface(texture);
        texture.setOnFrameAvailableListener(this);
        texture.setDefaultBufferSize(textureWidth, textureHeight);
    }
    
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        if(isDestroying.get()) return;
        NotifyFrameAvailable();
    }
    
    void DetachTexture() {
        try{
            if(isDestroying.get()) return;
            texture.detachFromGLContext();
        }catch(Exception e) { Log(e.toString()); }
    }
    
    void AttachTexture(int textureId) {
        try{
            if(isDestroying.get()) return;
            texture.attachToGLContext(textureId);
        }catch(Exception e) { Log(e.toString()); }
    }

    @Override
    public void Destroy() {
        // The flag is set before release so a frame callback racing with teardown does not reach
        // native code for a released texture.
        isDestroying.set(true);
        if(texture != null) {
            texture.setOnFrameAvailableListener(null);
            texture.release();
            surface.release();
            texture = null; surface = null;
        } else {
            // An outside Surface is only dropped here, not released, since this object did not
            // create it.
            surface = null;
        }
    }

    @Override
    public void Update() {
        try{
            if(isDestroying.get()) return;
            texture.updateTexImage();
        }catch(Exception e) { Log(e.toString()); }
    }
    
    @Override
    public void Resize(int width, int height) {
        // The size is stored even after Destroy, but the buffer is only resized while the texture
        // is alive.
        this.textureWidth = width;
        this.textureHeight = height;
        try{
            if(isDestroying.get()) return;
            texture.setDefaultBufferSize(textureWidth, textureHeight);
        }catch(Exception e) { Log(e.toString()); }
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
        if (isDestroying.get() || surface == null || !surface.isValid()) {
            return null;
        }
        // Locks the whole surface; a non-null result must be passed back to UnlockAndPostCanvas to
        // post it.
        return surface.lockCanvas(null);
    }

    @Override
    public boolean UnlockAndPostCanvas(Canvas canvas) {
        if (isDestroying.get() || canvas == null || surface == null || !surface.isValid()) {
            return false;
        }
        surface.unlockCanvasAndPost(canvas);
        return true;
    }

    @Override
    public Bitmap GetBitmap() {
        return null;
    }
}

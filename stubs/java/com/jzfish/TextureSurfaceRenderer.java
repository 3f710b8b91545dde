// Stand-in for com.jzfish.TextureSurfaceRenderer, the fisheye library's renderer onto a TextureView's
// SurfaceTexture (a native/GL engine not available here). A plain stand-in: it keeps the newest
// Y, U and V planes handed to it and draws nothing.
package com.jzfish;

import android.graphics.SurfaceTexture;

public abstract class TextureSurfaceRenderer {
    private final SurfaceTexture surfaceTexture;
    protected final int width;
    protected final int height;
    private byte[] y;
    private byte[] u;
    private byte[] v;
    private int frameWidth;
    private int frameHeight;
    private boolean paused;

    protected TextureSurfaceRenderer(SurfaceTexture texture, int width, int height) {
        this.surfaceTexture = texture;
        this.width = width;
        this.height = height;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** The newest frame as separate planes (U and V a quarter of Y each). */
    public synchronized void updateNewData(byte[] y, byte[] u, byte[] v, int width, int height) {
        if (paused) {
            return;
        }
        this.y = y;
        this.u = u;
        this.v = v;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public synchronized void onPause() {
        paused = true;
    }
}

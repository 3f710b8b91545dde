/*
 * Extends ShaderRender with no GLSurfaceView, so the base class never requests a render. The base
 * only keeps the frame, notifies its listener and serves snapshots. writeFrame feeds the fisheye
 * renderer first, then signals the first frame, then passes the unchanged NV12 bytes to the base.
 * reset clears both the base state and the first-frame flag, so the handler fires again for the
 * next stream.
 */
package com.camera.component;

import android.os.Handler;

import com.jzfish.TextureSurfaceRenderer;

/**
 * Hands the frames of a 360 (fisheye) camera to the fisheye renderer: every NV12 frame the camera
 * delivers is split into its Y, U and V planes for TextureSurfaceRenderer.updateNewData. The
 * first frame after a reset sends an empty message to the flesh handler (the screen then hides
 * its status text).
 */
public class QJShareRender extends ShaderRender {

    public interface QJRenderListener {
        void loadComplete(int width, int height, int type);

        void takeImage(byte[] buf, int width, int height);
    }

    private final TextureSurfaceRenderer renderer;
    private Handler fleshHandler;
    private boolean flushed = false;

    public QJShareRender(TextureSurfaceRenderer renderer) {
        super(null);
        this.renderer = renderer;
    }

    public void setFleshHandler(Handler handler) {
        this.fleshHandler = handler;
    }

    @Override
    public void reset() {
        super.reset();
        flushed = false;
    }

    @Override
    public void writeFrame(byte[] nv12, int width, int height) {
        int size = width * height;
        // An NV12 frame of w*h pixels needs w*h luma bytes plus half as many chroma bytes: 640x480
        // needs 460800 bytes.
        if (nv12 == null || width <= 0 || height <= 0 || nv12.length < size * 3 / 2) {
            return;
        }
        byte[] y = new byte[size];
        byte[] u = new byte[size / 4];
        byte[] v = new byte[size / 4];
        System.arraycopy(nv12, 0, y, 0, size);
        // After the luma plane, chroma bytes alternate U then V; pair i at size+2i fills u[i] and
        // v[i], which gives quarter-size planes.
        for (int i = 0; i < size / 4; i++) {
            u[i] = nv12[size + 2 * i];
            v[i] = nv12[size + 2 * i + 1];
        }
        if (renderer != null) {
            renderer.updateNewData(y, u, v, width, height);
        }
        if (!flushed) {
            flushed = true;
            if (fleshHandler != null) {
                fleshHandler.sendEmptyMessage(0);
            }
        }
        super.writeFrame(nv12, width, height);
    }
}

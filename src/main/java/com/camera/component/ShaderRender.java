/*
 * Two threads share the frame. writeFrame copies each frame into a buffer guarded by frameLock and
 * marks it changed. onDrawFrame, on the GL thread, uploads it to textures only when marked, then
 * draws a quad scaled and shifted by the zoom state. moveTouchEvent writes scale and offsets as
 * volatile fields that the next draw reads without the lock. GL objects are made in
 * onSurfaceCreated, so a new surface rebuilds them and uploads the kept frame again.
 */
package com.camera.component;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the newest NV12 video frame of a stream with GLES20 shaders (Y plane and interleaved UV
 * plane as two textures, converted to RGB in the fragment shader).
 * <p>
 * The camera hands every decoded frame to {@link #writeFrame(byte[], int, int)}. Taking the frame
 * in, telling the listener about the first frame (loadComplete) and handing a requested snapshot
 * on (takeImage) happen right there, on the caller's thread, so they do not depend on the GL
 * thread drawing (a GONE GLSurfaceView has no surface and draws nothing).
 * <p>
 * Pinch zooms the picture (1x to 4x), a one-finger move pans it while zoomed.
 */
public class ShaderRender implements GLSurfaceView.Renderer {

    public interface RenderListener {
        /**
         * The first frame after a reset (or after a listener was set) has arrived.
         *
         * @param frame  number of frames taken in since the reset
         * @param width  video width
         * @param height video height
         */
        void loadComplete(int frame, int width, int height);

        /**
         * The frame asked for with setTakeImage(true), as NV12 bytes.
         */
        void takeImage(byte[] nv12, int width, int height);
    }

    /**
     * Largest zoom factor; the smallest is 1, the whole picture filling the view.
     */
    private static final float MAX_SCALE = 4.0f;

    /**
     * Scale and offset act on the quad's corners in clip space, so the picture grows around the
     * centre and then shifts by the offset.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform vec2 uScale;\n" +
            "uniform vec2 uOffset;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = vec4(aPosition.xy * uScale + uOffset, 0.0, 1.0);\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";

    /**
     * Y is the red channel of a LUMINANCE texture. U and V are the red and alpha channels of a
     * LUMINANCE_ALPHA texture holding the interleaved UV bytes in that order. Subtracting 0.5
     * centres chroma on zero before the conversion to RGB.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D yTex;\n" +
            "uniform sampler2D uvTex;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  float y = texture2D(yTex, vTexCoord).r;\n" +
            "  vec4 uv = texture2D(uvTex, vTexCoord);\n" +
            "  float u = uv.r - 0.5;\n" +
            "  float v = uv.a - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    /**
     * A quad covering the whole view, as a triangle strip: bottom left, bottom right, top left,
     * top right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture v runs opposite to the vertices, so the frame's first row, uploaded as texture row
     * 0, appears at the top of the view.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView view;
    private RenderListener listener;

    /**
     * Guards frame, its size, frameChanged, frameCount and loadNotified between the caller's
     * thread and the GL thread.
     */
    private final Object frameLock = new Object();
    /**
     * This renderer's own copy of the newest frame; it is reused while the length stays the same
     * and reallocated when the length changes.
     */
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private boolean frameChanged;
    private int frameCount;
    private boolean loadNotified;
    /**
     * Volatile because setTakeImage and writeFrame may run on different threads; the next frame
     * consumes the request.
     */
    private volatile boolean takeImage;

    // zoom and pan, in normalized device coordinates
    private volatile float scale = 1.0f;
    /**
     * Shift of the picture's centre in clip space, where the view spans -1 to 1; clampOffset keeps
     * it within scale - 1 either way.
     */
    private volatile float offsetX;
    private volatile float offsetY;
    /**
     * Last finger position in view pixels, the starting point for the next pan step.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger distance at the last zoom step; each move zooms by the new distance over this one.
     */
    private float lastDist;
    private boolean pinching;

    // GL state (GL thread only)
    private int program;
    /**
     * textures[0] holds the Y plane and textures[1] the UV plane; both are created in
     * onSurfaceCreated.
     */
    private int[] textures;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;
    /**
     * Direct buffers for glTexImage2D, reallocated only when width*height changes.
     */
    private ByteBuffer yBuffer;
    private ByteBuffer uvBuffer;

    public ShaderRender(GLSurfaceView view) {
        this.view = view;
        if (view != null) {
            // Requests an OpenGL ES 2 context for the GLES20 shaders; GLSurfaceView needs this
            // before its renderer is set.
            view.setEGLContextClientVersion(2);
        }
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
        // A new listener hears about the next frame even when the stream was already running.
        loadNotified = false;
    }

    /**
     * The next frame is handed to the listener's takeImage.
     */
    public void setTakeImage(boolean takeImage) {
        this.takeImage = takeImage;
    }

    /**
     * Forgets the frame shown and the zoom, before a new stream starts: the next frame counts as
     * the first one again.
     */
    public void reset() {
        // Frame fields change under the lock, so a draw that is running sees either the old frame
        // or none.
        synchronized (frameLock) {
            // With no frame, onDrawFrame only clears, so the view stays black until the next frame
            // arrives.
            frame = null;
            frameChanged = false;
            frameCount = 0;
            loadNotified = false;
        }
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Takes in a decoded frame (NV12: width*height Y bytes, then width*height/2 interleaved UV
     * bytes) and draws it as the newest picture.
     */
    public void writeFrame(byte[] nv12, int width, int height) {
        // Frames that are too short are dropped without notice: 320x240 needs at least 115200
        // bytes.
        if (nv12 == null || width <= 0 || height <= 0 || nv12.length < width * height * 3 / 2) {
            return;
        }
        boolean first;
        int count;
        synchronized (frameLock) {
            // A stream that keeps the same frame length copies into the same buffer without
            // allocating.
            if (frame == null || frame.length != nv12.length) {
                frame = new byte[nv12.length];
            }
            // The caller's array is copied, so the caller may reuse it once this returns.
            System.arraycopy(nv12, 0, frame, 0, nv12.length);
            frameWidth = width;
            frameHeight = height;
            frameChanged = true;
            frameCount++;
            count = frameCount;
            // Only the first frame since the last reset or setListener reports loadComplete. Its
            // count is 1 after a reset, and higher when setListener was called during a stream.
            first = !loadNotified;
            loadNotified = true;
        }
        // Read once into a local, so both callbacks below go to the same listener even if another
        // thread replaces it.
        RenderListener l = listener;
        if (first && l != null) {
            l.loadComplete(count, width, height);
        }
        // One frame answers a request and clears it; with no listener, the request is still
        // cleared and no callback happens.
        if (takeImage) {
            takeImage = false;
            if (l != null) {
                // The listener gets its own copy, so it may keep or change the bytes while later
                // frames arrive.
                byte[] copy = new byte[nv12.length];
                System.arraycopy(nv12, 0, copy, 0, nv12.length);
                l.takeImage(copy, width, height);
            }
        }
        // With no view, as in QJShareRender, nothing is drawn; the frame is only kept.
        if (view != null) {
            view.requestRender();
        }
    }

    public boolean isZoom() {
        return scale > 1.0f;
    }

    /**
     * Pinch with two fingers zooms, one finger pans the zoomed picture.
     */
    public boolean moveTouchEvent(MotionEvent event) {
        // Falling back to 1 avoids a division by zero before the view is laid out.
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : 1;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastDist = spacing(event);
                    // Fingers closer than 10 px do not start a pinch, because dividing by a tiny
                    // lastDist would make the scale jump.
                    pinching = lastDist > 10f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float dist = spacing(event);
                    if (dist > 10f) {
                        // The scale follows the ratio of finger distances: at scale 1.5, a
                        // distance going from 200 to 240 gives 1.8, then it is clamped to 1-4.
                        float s = scale * dist / lastDist;
                        scale = Math.max(1.0f, Math.min(MAX_SCALE, s));
                        lastDist = dist;
                        // Zooming out lowers the allowed offset, so the offset is clamped again
                        // after each step.
                        clampOffset();
                    }
                } else if (!pinching && scale > 1.0f) {
                    // The view's width maps to 2 clip units: with w 1000, a 100 px move to the
                    // right adds 0.2. Y is subtracted because screen y grows downward and clip y
                    // grows upward.
                    offsetX += (event.getX() - lastX) * 2f / w;
                    offsetY -= (event.getY() - lastY) * 2f / h;
                    clampOffset();
                }
                // Updated on every move, pinches included, so a pan after a pinch starts from
                // where the finger is now.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch, and panning then continues from the other
                // finger's position, so the picture does not jump.
                pinching = false;
                int up = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(up);
                lastY = event.getY(up);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
        }
        if (view != null) {
            view.requestRender();
        }
        // Always reports the event as used, so the caller keeps receiving the whole gesture.
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void clampOffset() {
        // At scale s the picture reaches s - 1 clip units beyond each edge; at scale 2 the offset
        // stays within -1 to 1 and the view remains covered.
        float max = scale - 1.0f;
        offsetX = Math.max(-max, Math.min(max, offsetX));
        offsetY = Math.max(-max, Math.min(max, offsetY));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL names from an earlier context are not valid in a new one, so the program, textures
        // and buffers are all made again here.
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        for (int tex : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Linear filtering without mipmaps and clamp-to-edge wrapping are what GLES 2 allows
            // for sizes that are not powers of two, such as 1280x720.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        vertexBuffer = floatBuffer(VERTICES);
        texBuffer = floatBuffer(TEX_COORDS);
        synchronized (frameLock) {
            // The textures of a new surface are empty, so a frame kept from before is marked
            // changed and uploaded on the next draw.
            frameChanged = frame != null;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int w;
        int h;
        synchronized (frameLock) {
            if (frame == null) {
                // No frame has arrived since creation or reset, so the view stays cleared to
                // black.
                return;
            }
            w = frameWidth;
            h = frameHeight;
            if (frameChanged) {
                int ySize = w * h;
                // Buffers are resized only when the pixel count changes; the UV plane is always
                // half the Y size.
                if (yBuffer == null || yBuffer.capacity() != ySize) {
                    yBuffer = ByteBuffer.allocateDirect(ySize);
                    uvBuffer = ByteBuffer.allocateDirect(ySize / 2);
                }
                // The copy into the direct buffers happens under the lock, so writeFrame cannot
                // change the frame during the copy.
                yBuffer.clear();
                yBuffer.put(frame, 0, ySize).position(0);
                uvBuffer.clear();
                // The UV plane is the w*h/2 bytes that follow the first w*h bytes of Y.
                uvBuffer.put(frame, ySize, ySize / 2).position(0);
                frameChanged = false;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                // Rows whose width is not a multiple of 4 would otherwise be read as padded to 4
                // bytes; alignment 1 reads them tightly packed.
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                        GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuffer);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                // Becomes a w/2 by h/2 texture with two bytes per texel, U as luminance and V as
                // alpha, matching the shader's .r and .a.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, w / 2, h / 2, 0,
                        GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, uvBuffer);
            }
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        // A stride of 8 bytes is two floats per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        // scale and the offsets are volatile fields written by moveTouchEvent and read here
        // without the lock.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scale, scale);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uOffset"), offsetX, offsetY);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Sampler uniforms take texture unit numbers, not texture names: yTex uses unit 0 and
        // uvTex unit 1.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "yTex"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uvTex"), 1);
        // Four vertices as a strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float in native byte order, the layout GL reads for client-side vertex
        // arrays.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    /**
     * Compiles both shaders and links them into one program, returning its name for glUseProgram.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}

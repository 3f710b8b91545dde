/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview, served only by JitPack): an ImageView
 * that shows its picture fitted to the view and lets the user pinch to zoom, drag a zoomed picture
 * and double tap back to the fitted size.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    /**
     * Zoom tops out at a fixed 4 times the fitted size, unlike PhotoView, whose default maximum
     * scale is 3 and can be changed.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix user = new Matrix();
    private final Matrix shown = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    /**
     * Only this constructor exists, so unlike PhotoView the stub cannot be inflated from layout
     * XML.
     */
    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                user.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    user.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = 1f;
                user.reset();
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Lets the pager take the swipe while the picture is not zoomed in.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = 1f;
        if (user != null) {
            user.reset();
            fit();
        }
    }

    /** Scales the picture to fit the view, centred. */
    private void fit() {
        Drawable d = getDrawable();
        base.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            float s = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
            base.postScale(s, s);
            base.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        }
        apply();
    }

    private void apply() {
        shown.set(base);
        shown.postConcat(user);
        setImageMatrix(shown);
    }
}

/*
 * The size is held in static fields, so it applies to every FullVideoView at once and must be set
 * before layout to take effect.
 */
package com.camera.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the size set in WIDTH and HEIGHT (the screen size, set by the player)
 * instead of shrinking to the video's aspect ratio. With no size set it measures as a VideoView.
 */
public class FullVideoView extends VideoView {

    public static int WIDTH;
    public static int HEIGHT;

    public FullVideoView(Context context) {
        super(context);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (WIDTH > 0 && HEIGHT > 0) {
            // getDefaultSize returns the parent's size for AT_MOST and EXACTLY and uses WIDTH or
            // HEIGHT only for UNSPECIFIED. Either way the view does not shrink to the video's
            // ratio.
            setMeasuredDimension(getDefaultSize(WIDTH, widthMeasureSpec), getDefaultSize(HEIGHT, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

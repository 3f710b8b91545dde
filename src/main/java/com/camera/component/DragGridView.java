/*
 * A long press is timed by a runnable that onInterceptTouchEvent posts on ACTION_DOWN; moving past
 * the touch slop, lifting or cancelling removes it. When startDrag runs, isDrag makes this view
 * claim the gesture, and a translucent bitmap of the item floats in its own window and follows the
 * finger. On ACTION_UP the window is removed and the drop point, in screen coordinates, is turned
 * into a quadrant for the listener. Detaching cancels a pending press and removes any floating
 * image.
 */
package com.camera.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The camera list of the player. A long press on an item lifts it; dropped on the video area
 * (the screen's left part, setScreenWidth wide and the whole screen high) it reports the quadrant
 * it landed on: 1 top left, 2 top right, 3 bottom left, 4 bottom right. A drop outside the video
 * area does nothing. A plain tap stays an item click.
 */
public class DragGridView extends GridView {

    public interface DragListener {
        void dragComplete(int startPosition, int targetPosition);
    }

    /**
     * Milliseconds from touch down to drag start, provided the finger stays within the touch slop.
     */
    private static final long LONG_PRESS_TIME = 500;

    private DragListener dragListener;
    private int screenWidth;
    /**
     * Adapter position under the down point; it is reported to the listener as the dragged item.
     */
    private int startPosition = INVALID_POSITION;
    /**
     * Set by startDrag and cleared by stopDrag; while it is true, every move belongs to this view.
     */
    private boolean isDrag = false;
    private float downX;
    private float downY;
    private final int touchSlop;
    private WindowManager windowManager;
    private ImageView dragImageView;
    private WindowManager.LayoutParams dragParams;
    /**
     * Distance from the item's top-left corner to the finger, so the floating image keeps the grab
     * point under the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Posted with postDelayed, so it runs on the UI thread, the same thread as the touch handlers
     * that cancel it.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Width of the video area, left of the list.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event is caught here, so the press is timed even when a child consumes the
        // touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startPosition = pointToPosition((int) downX, (int) downY);
            // A down between items or on empty space starts no timer, so no drag can begin there.
            if (startPosition != INVALID_POSITION) {
                postDelayed(longPressRunnable, LONG_PRESS_TIME);
            }
        }
        // Returning true during a drag takes the rest of the gesture from the children and sends
        // the moves to onTouchEvent.
        return isDrag || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isDrag) {
                    moveDragImage(ev);
                    return true;
                }
                // A move past the slop on either axis counts as a scroll, so the pending long
                // press is dropped and the grid handles the move as usual.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cancels a timer that is still pending, so a quick tap never turns into a drag
                // after the finger is up.
                removeCallbacks(longPressRunnable);
                if (isDrag) {
                    stopDrag();
                    int target = getTargetPosition(ev);
                    // A target of 0 means the drop missed the video area, and the listener is not
                    // called.
                    if (target > 0 && dragListener != null) {
                        dragListener.dragComplete(startPosition, target);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture removes the image without reporting a drop.
                removeCallbacks(longPressRunnable);
                if (isDrag) {
                    stopDrag();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The quadrant (1-4) under the drop point, 0 outside the video area.
     */
    private int getTargetPosition(MotionEvent ev) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Event coordinates are relative to this view; adding the view's screen position makes
        // them comparable with screenWidth and the display height.
        float x = location[0] + ev.getX();
        float y = location[1] + ev.getY();
        int height = getResources().getDisplayMetrics().heightPixels;
        // Without setScreenWidth no drop counts. Example: screenWidth 1000, height 600, drop at
        // (700, 100): column 1, row 0, result 0*2+1+1 = 2, top right.
        if (screenWidth <= 0 || x < 0 || x >= screenWidth || y < 0 || y >= height) {
            return 0;
        }
        int column = x < screenWidth / 2f ? 0 : 1;
        int row = y < height / 2f ? 0 : 1;
        return row * 2 + column + 1;
    }

    private void startDrag() {
        // The grid holds child views only for visible rows, so the child index is the position
        // minus the first visible one; an item scrolled away gives null and no drag.
        View item = getChildAt(startPosition - getFirstVisiblePosition());
        if (item == null) {
            return;
        }
        // The drag and the drop report go ahead even if no image can be built below; moves then
        // skip the image.
        isDrag = true;
        // Keeps parent views such as scroll containers from taking the gesture once the drag has
        // begun.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Bitmap.createBitmap throws on a zero width or height, so an item that is not laid out
        // yet gets no image.
        if (item.getWidth() <= 0 || item.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        int[] location = new int[2];
        item.getLocationOnScreen(location);
        int[] own = new int[2];
        getLocationOnScreen(own);
        // Finger screen point minus the item's screen corner. Example: grid at x 100, down at x
        // 50, item at x 120 gives an offset of 30.
        dragOffsetX = (int) (own[0] + downX) - location[0];
        dragOffsetY = (int) (own[1] + downY) - location[1];
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = location[0];
        dragParams.y = location[1];
        dragParams.alpha = 0.6f;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The floating window takes neither focus nor touches, so events keep reaching this grid
        // while it is shown.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        // If the window cannot be added, the drag goes on without an image; moveDragImage and
        // stopDrag both check for null.
        try {
            windowManager.addView(dragImageView, dragParams);
        } catch (RuntimeException e) {
            dragImageView = null;
        }
    }

    private void moveDragImage(MotionEvent ev) {
        if (dragImageView == null) {
            return;
        }
        int[] own = new int[2];
        getLocationOnScreen(own);
        dragParams.x = (int) (own[0] + ev.getX()) - dragOffsetX;
        dragParams.y = (int) (own[1] + ev.getY()) - dragOffsetY;
        windowManager.updateViewLayout(dragImageView, dragParams);
    }

    private void stopDrag() {
        // With no image window this only clears the flag, so onDetachedFromWindow can call it when
        // no drag is running.
        isDrag = false;
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A press timer left pending would start a drag on a detached view, and a floating window
        // would outlive the grid.
        removeCallbacks(longPressRunnable);
        stopDrag();
        super.onDetachedFromWindow();
    }
}

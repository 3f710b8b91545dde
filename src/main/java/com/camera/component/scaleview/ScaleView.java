/*
 * Maps seconds of the day to pixels around a centre value. unit() sets pixels per second from the
 * width and the tick settings, and toX places any second relative to centerNum. onDraw paints the
 * record bars, then the ticks and labels for the visible span, then the red centre line on top. A
 * touch drag shifts centerNum by the pixel distance divided by unit and reports each step through
 * onChanged. On release after a drag, reportCenter picks the record under the centre and computes
 * the byte offset to play from.
 */
package com.camera.component.scaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Horizontal time ruler. The number under the centre line is a second of the day; dragging moves
 * it. The records (DrawPoint) are drawn as bars. When a drag ends, the listener is told which
 * record lies under the centre line, and asked to play it or to stop.
 * Points and the centre may be changed from any thread; refreshCanvas redraws on the UI thread.
 */
public class ScaleView extends View {

    public interface NumberListener {
        /**
         * The record under the centre line, or "" for the path when there is none. playerPos is the
         * byte offset in the record that matches the centre line.
         */
        void onRecordPath(String filePath, long recordSize, int type, int position, int timeLen, String strTime, int playerPos);

        void onChanged(int num);

        void onPlayVideo();

        void onStopVideo();
    }

    private int maxNumber = 86400;
    private int minNumber = 0;
    /** Seconds between two ticks. */
    private int scaleNumber = 60;
    /** Ticks across the width of the view. */
    private int allBlockNum = 60;
    private float textSize = 30;
    /**
     * Every setter path clamps it to [minNumber, maxNumber]; it is volatile so a value set from
     * another thread is seen by the UI thread's draw.
     */
    private volatile int centerNum = 0;

    /**
     * Copy-on-write, so onDraw and reportCenter iterate a snapshot while other threads add or
     * clear points.
     */
    private final List<DrawPoint> drawPointList = new CopyOnWriteArrayList<>();
    private NumberListener numberListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint recordPaint = new Paint();
    private final Paint centerPaint = new Paint();

    private float lastX;
    private float downX;
    private boolean moved;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        recordPaint.setColor(Color.rgb(0x3a, 0x9b, 0xe8));
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(3);
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setMinNumber(int minNumber) {
        this.minNumber = minNumber;
    }

    public void setScaleNumber(int scaleNumber) {
        this.scaleNumber = scaleNumber;
    }

    public void setAllBlockNum(int allBlockNum) {
        this.allBlockNum = allBlockNum;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }

    public void setNumberListener(NumberListener numberListener) {
        this.numberListener = numberListener;
    }

    public void setCenterNum(int centerNum) {
        this.centerNum = clamp(centerNum);
    }

    /**
     * Moves the centre line to the given second without telling the listener (playback follows
     * itself with it).
     */
    public void moveScaleView(int num) {
        setCenterNum(num);
        refreshCanvas();
    }

    public List<DrawPoint> getDrawPointList() {
        return drawPointList;
    }

    public void AddPoint(DrawPoint drawPoint) {
        drawPointList.add(drawPoint);
    }

    public void clearPoint() {
        drawPointList.clear();
    }

    public void refreshCanvas() {
        postInvalidate();
    }

    private int clamp(int num) {
        return Math.max(minNumber, Math.min(maxNumber, num));
    }

    /** Pixels per second of the day. */
    private float unit() {
        // Before layout the width is 0; it is replaced by 1 so the unit is never zero. With the
        // defaults of 60 ticks of 60 s, a 1080 px view gives 1080 / 3600 = 0.3 px per second.
        int width = getWidth() > 0 ? getWidth() : 1;
        return width / (float) (allBlockNum * scaleNumber);
    }

    private float toX(int second) {
        return getWidth() / 2f + (second - centerNum) * unit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float unit = unit();
        // Seconds from the centre to one edge, plus one tick, so ticks just past the edges are
        // drawn: 540 px / 0.3 + 60 = 1860 s.
        int halfSpan = (int) (getWidth() / 2f / unit) + scaleNumber;

        for (DrawPoint point : drawPointList) {
            float left = toX(point.getPosion());
            float right = toX(point.getPosion() + point.getTimeLen());
            // Bars run from a third of the height to the bottom and are at least 2 px wide, so
            // very short records stay visible.
            canvas.drawRect(left, height / 3f, Math.max(right, left + 2), height, recordPaint);
        }

        // Rounds down to a multiple of the tick so ticks stay on fixed seconds as the ruler moves:
        // a centre of 3600 gives (3600 - 1860) / 60 * 60 = 1740.
        int first = Math.max(minNumber, (centerNum - halfSpan) / scaleNumber * scaleNumber);
        int last = Math.min(maxNumber, centerNum + halfSpan);
        for (int t = first; t <= last; t += scaleNumber) {
            float x = toX(t);
            // Every tenth tick is long and labelled hh:mm; with 60 s ticks that is every 600 s.
            boolean major = (t / scaleNumber) % 10 == 0;
            canvas.drawLine(x, height, x, major ? height / 2f : height * 3 / 4f, linePaint);
            if (major) {
                canvas.drawText(String.format(Locale.US, "%02d:%02d", t / 3600, t % 3600 / 60), x, textSize, textPaint);
            }
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                downX = lastX;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // moved becomes true on any horizontal change from the down point, so a plain tap
                // does not call reportCenter on release.
                if (Math.abs(event.getX() - downX) > 0) {
                    moved = true;
                }
                // Dragging to the left moves the ruler to later times.
                setCenterNum(centerNum - Math.round(dx / unit()));
                if (numberListener != null) {
                    numberListener.onChanged(centerNum);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    reportCenter();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Tells the listener which record the centre line stands on, and to play it or stop.
     */
    private void reportCenter() {
        if (numberListener == null) {
            return;
        }
        // Read once so the search and the reported values agree even if another thread moves
        // centerNum meanwhile.
        int center = centerNum;
        for (DrawPoint point : drawPointList) {
            if (point.contains(center)) {
                // The offset is proportional, and the product is taken in long so it cannot
                // overflow int before the division. timeLen is above zero here because contains
                // held. A record at 3600 s, 60 s long and 6,000,000 bytes, with the centre at
                // 3630, gives 30 * 6,000,000 / 60 = 3,000,000.
                int playerPos = (int) ((long) (center - point.getPosion()) * point.getRecord_size() / point.getTimeLen());
                numberListener.onRecordPath(point.getFilePath(), point.getRecord_size(), point.getType(), point.getPosion(),
                        point.getTimeLen(), point.getStrCurTime(), playerPos);
                numberListener.onPlayVideo();
                return;
            }
        }
        // With no record under the centre, an empty path, type -1 and the centre second are
        // reported, then playback is stopped.
        numberListener.onRecordPath("", 0, -1, center, 0, "", 0);
        numberListener.onStopVideo();
    }
}

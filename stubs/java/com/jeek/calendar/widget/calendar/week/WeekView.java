/*
 * Stand-in for the jeek calendar library (com.jeek.calendar.widget.calendar, not served by a
 * registry): one week, Sunday to Saturday, in a row; a tapped day is selected and reported to its
 * WeekCalendarView.
 */
package com.jeek.calendar.widget.calendar.week;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.jeek.calendar.widget.calendar.CalendarUtils;

import java.util.Calendar;

public class WeekView extends View {

    private final WeekCalendarView owner;
    private final Calendar start;
    private int mSelYear, mSelMonth, mSelDay;
    private final Paint paint;

    public WeekView(Context context, WeekCalendarView owner, Calendar start) {
        super(context);
        this.owner = owner;
        this.start = start;
        paint = CalendarUtils.dayPaint(context);
    }

    public void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
        owner.rememberSelection(year, month, day);
    }

    /** The date in column 0..6. */
    Calendar dayOf(int column) {
        Calendar c = (Calendar) start.clone();
        c.add(Calendar.DAY_OF_MONTH, column);
        return c;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int column = Math.max(0, Math.min(6, (int) (event.getX() * 7 / getWidth())));
            Calendar c = dayOf(column);
            setSelectYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            invalidate();
            owner.onClickThisWeek(mSelYear, mSelMonth, mSelDay);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, cy = getHeight() / 2f;
        for (int column = 0; column < 7; column++) {
            Calendar c = dayOf(column);
            float cx = (column + 0.5f) * cw;
            boolean selected = c.get(Calendar.YEAR) == mSelYear && c.get(Calendar.MONTH) == mSelMonth
                    && c.get(Calendar.DAY_OF_MONTH) == mSelDay;
            CalendarUtils.drawDay(canvas, paint, c.get(Calendar.DAY_OF_MONTH), cx, cy,
                    Math.min(cw, getHeight()) / 2.2f, selected);
        }
    }
}

/*
 * Stand-in for the jeek calendar library (com.jeek.calendar.widget.calendar, not served by a
 * registry): one month as a 7 x 6 grid of days; a tapped day is selected and reported to its
 * MonthCalendarView.
 */
package com.jeek.calendar.widget.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.jeek.calendar.widget.calendar.CalendarUtils;

/**
 * Only the month's own days are drawn, as plain numbers, in this stub; the jeek library can also
 * show lunar dates and task hints when its attributes turn them on.
 */
public class MonthView extends View {

    private final MonthCalendarView owner;
    private final int mYear, mMonth;
    private int mSelYear, mSelMonth, mSelDay;
    private final Paint paint;

    public MonthView(Context context, MonthCalendarView owner, int year, int month) {
        super(context);
        this.owner = owner;
        mYear = year;
        mMonth = month;
        paint = CalendarUtils.dayPaint(context);
    }

    public void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = day;
    }

    /** Day of this month under the point, or 0 outside the month's cells. */
    int dayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        int col = (int) (x * 7 / getWidth());
        int row = (int) (y * 6 / getHeight());
        int day = row * 7 + col - CalendarUtils.getFirstDayWeek(mYear, mMonth) + 1;
        return day >= 1 && day <= CalendarUtils.getMonthDays(mYear, mMonth) ? day : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = dayAt(event.getX(), event.getY());
            if (day > 0) {
                setSelectYearMonth(mYear, mMonth, day);
                invalidate();
                owner.onClickThisMonth(mYear, mMonth, day);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = getHeight() / 6f;
        int first = CalendarUtils.getFirstDayWeek(mYear, mMonth);
        for (int day = 1; day <= CalendarUtils.getMonthDays(mYear, mMonth); day++) {
            int cell = first + day - 1;
            float cx = (cell % 7 + 0.5f) * cw, cy = (cell / 7 + 0.5f) * ch;
            boolean selected = mSelYear == mYear && mSelMonth == mMonth && mSelDay == day;
            CalendarUtils.drawDay(canvas, paint, day, cx, cy, Math.min(cw, ch) / 2.2f, selected);
        }
    }
}

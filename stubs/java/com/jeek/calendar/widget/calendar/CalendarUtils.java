/*
 * Stand-in for the jeek calendar library (com.jeek.calendar.widget.calendar, not served by a
 * registry): date helpers shared by the month and week views. Months are 0-based; weeks start on
 * Sunday.
 */
package com.jeek.calendar.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Weeks from the week holding the first date to the week holding the second one; positive
     * when the second date lies later.
     */
    public static int getWeeksAgo(int lastYear, int lastMonth, int lastDay, int year, int month, int day) {
        long from = weekStart(lastYear, lastMonth, lastDay).getTimeInMillis();
        long to = weekStart(year, month, day).getTimeInMillis();
        return (int) Math.round((to - from) / (7.0 * DAY_MS));
    }

    public static int getMonthDays(int year, int month) {
        return day(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Column (0 = Sunday) of the first day of the month. */
    public static int getFirstDayWeek(int year, int month) {
        return day(year, month, 1).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** The Sunday that starts the week holding the date. */
    public static Calendar weekStart(int year, int month, int day) {
        Calendar c = day(year, month, day);
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        return c;
    }

    public static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, day);
        return c;
    }

    /** The paint the day numbers are drawn with. */
    public static Paint dayPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        return paint;
    }

    /** A day's number centred at (cx, cy), white on a blue circle when it is the selected day. */
    public static void drawDay(Canvas canvas, Paint paint, int day, float cx, float cy, float radius, boolean selected) {
        if (selected) {
            paint.setColor(Color.rgb(0x2E, 0x8B, 0xEF));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setColor(selected ? Color.WHITE : Color.DKGRAY);
        canvas.drawText(String.valueOf(day), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}

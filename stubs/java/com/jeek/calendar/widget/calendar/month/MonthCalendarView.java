/*
 * Stand-in for the jeek calendar library (com.jeek.calendar.widget.calendar, not served by a
 * registry): a pager of months, the current month in the middle. It reports taps and page changes
 * to its OnCalendarClickListener; months are 0-based.
 */
package com.jeek.calendar.widget.calendar.month;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jeek.calendar.widget.calendar.CalendarUtils;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;

import java.util.Calendar;

public class MonthCalendarView extends ViewPager {

    private static final int COUNT = 1200;
    private final SparseArray<MonthView> views = new SparseArray<>();
    private OnCalendarClickListener listener;
    private int baseYear, baseMonth;
    private int selYear, selMonth, selDay;

    public MonthCalendarView(Context context) {
        this(context, null);
    }

    /**
     * The calendar's own XML attributes (colours, text size, the lunar and task-hint switches) are
     * not read in this stub, unlike the jeek library, which styles its month pages from them;
     * attrs only reaches ViewPager's standard handling.
     */
    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        baseYear = selYear = today.get(Calendar.YEAR);
        baseMonth = selMonth = today.get(Calendar.MONTH);
        selDay = today.get(Calendar.DAY_OF_MONTH);
        setAdapter(new MonthAdapter());
        setCurrentItem(COUNT / 2, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int months = baseMonth + position - COUNT / 2;
                int year = baseYear + Math.floorDiv(months, 12), month = Math.floorMod(months, 12);
                int day = Math.min(selDay, CalendarUtils.getMonthDays(year, month));
                select(year, month, day);
                if (listener != null) {
                    listener.onPageChange(year, month, day);
                }
            }
        });
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public MonthView getCurrentMonthView() {
        return views.get(getCurrentItem());
    }

    /** Moves one month back and selects the given day there. */
    public void onClickLastMonth(int year, int month, int day) {
        selDay = day;
        setCurrentItem(getCurrentItem() - 1);
    }

    /** Moves one month on and selects the given day there. */
    public void onClickNextMonth(int year, int month, int day) {
        selDay = day;
        setCurrentItem(getCurrentItem() + 1);
    }

    void onClickThisMonth(int year, int month, int day) {
        select(year, month, day);
        if (listener != null) {
            listener.onClickDate(year, month, day);
        }
    }

    private void select(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
        MonthView view = getCurrentMonthView();
        if (view != null) {
            view.setSelectYearMonth(year, month, day);
            view.invalidate();
        }
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int months = baseMonth + position - COUNT / 2;
            MonthView view = new MonthView(getContext(), MonthCalendarView.this,
                    baseYear + Math.floorDiv(months, 12), Math.floorMod(months, 12));
            view.setSelectYearMonth(selYear, selMonth, selDay);
            views.put(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            views.remove(position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

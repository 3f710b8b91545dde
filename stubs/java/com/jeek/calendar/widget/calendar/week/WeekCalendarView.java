/*
 * Stand-in for the jeek calendar library (com.jeek.calendar.widget.calendar, not served by a
 * registry): a pager of weeks, the current week in the middle. It reports taps and page changes
 * to its OnCalendarClickListener; months are 0-based.
 */
package com.jeek.calendar.widget.calendar.week;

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

public class WeekCalendarView extends ViewPager {

    private static final int COUNT = 5200;
    private final SparseArray<WeekView> views = new SparseArray<>();
    private final WeekAdapter adapter = new WeekAdapter();
    private OnCalendarClickListener listener;
    private final Calendar baseStart;
    private int selYear, selMonth, selDay;

    public WeekCalendarView(Context context) {
        this(context, null);
    }

    /**
     * As in the month pager, attrs goes only to ViewPager here; the jeek library reads its week
     * attributes (colours, text size, lunar and hint switches) from it.
     */
    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        selYear = today.get(Calendar.YEAR);
        selMonth = today.get(Calendar.MONTH);
        selDay = today.get(Calendar.DAY_OF_MONTH);
        baseStart = CalendarUtils.weekStart(selYear, selMonth, selDay);
        setAdapter(adapter);
        setCurrentItem(COUNT / 2, false);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The same weekday as the day selected before, in the week now shown.
                Calendar sel = CalendarUtils.day(selYear, selMonth, selDay);
                Calendar c = weekStartAt(position);
                c.add(Calendar.DAY_OF_MONTH, sel.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
                int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
                WeekView view = getCurrentWeekView();
                if (view != null) {
                    view.setSelectYearMonth(year, month, day);
                    view.invalidate();
                } else {
                    rememberSelection(year, month, day);
                }
                if (listener != null) {
                    listener.onPageChange(year, month, day);
                }
            }
        });
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public WeekView getCurrentWeekView() {
        return views.get(getCurrentItem());
    }

    public WeekAdapter getWeekAdapter() {
        return adapter;
    }

    void rememberSelection(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
    }

    void onClickThisWeek(int year, int month, int day) {
        if (listener != null) {
            listener.onClickDate(year, month, day);
        }
    }

    private Calendar weekStartAt(int position) {
        Calendar c = (Calendar) baseStart.clone();
        c.add(Calendar.DAY_OF_MONTH, 7 * (position - COUNT / 2));
        return c;
    }

    public class WeekAdapter extends PagerAdapter {

        /** The page for the position, made now when the pager has not built it yet. */
        public WeekView instanceWeekView(int position) {
            WeekView view = views.get(position);
            if (view == null) {
                view = new WeekView(getContext(), WeekCalendarView.this, weekStartAt(position));
                views.put(position, view);
            }
            return view;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int year = selYear, month = selMonth, day = selDay;
            WeekView view = instanceWeekView(position);
            view.setSelectYearMonth(year, month, day);
            if (view.getParent() == null) {
                container.addView(view);
            }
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

/*
 * Shows a collapsible calendar that keeps one selected day in mYear, mMonth (0-based, as
 * Calendar.MONTH gives it) and mDay, and keeps a month grid and a week strip in step on that day.
 * A tap or page change in either calendar updates the stored date and marks it again on the other.
 * The left and right arrows page the month grid and update the title label. Listeners receive the
 * month 1-based, and the layout starts collapsed with only the week strip visible.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretia.util.LogUtil;
import com.camera.utils.CommonUtils;
import com.jeek.calendar.widget.calendar.CalendarUtils;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;
import com.jeek.calendar.widget.calendar.month.MonthView;
import com.jeek.calendar.widget.calendar.week.WeekCalendarView;
import com.jeek.calendar.widget.calendar.week.WeekView;
import com.wiseecamera.R;

import java.util.Calendar;

public class TFCalendarLayout extends FrameLayout implements View.OnClickListener {
    private Context context;
    private RelativeLayout rlMonthCalendar;
    private MonthCalendarView mcvCalendar;
    private WeekCalendarView wcvCalendar;
    private View title_view;
    private Calendar curCalendar;
    private ImageView hide_btn, left_btn, right_btn;
    private TextView date_tv;
    /**
     * The selected date, with month 0 to 11. resetWeekView reads these old values before replacing
     * them, so they must describe the day currently marked on the week strip.
     */
    private int mYear, mMonth, mDay;
    /**
     * True while the month grid is showing; initView ends by setting it false to match the
     * collapsed start.
     */
    private boolean isOpenStatus = true;
    private OnSelectedDateListener onSelectedDateListener;

    public TFCalendarLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TFCalendarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TFCalendarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Follows the month grid by moving the week strip to the same day. The title is rewritten only
     * on a page change.
     */
    private OnCalendarClickListener mMonthCalendarClickListener = new OnCalendarClickListener() {
        @Override
        public void onClickDate(int year, int month, int day) {
            resetWeekView(year, month, day);
            if (onSelectedDateListener != null) {
                // month + 1 turns the 0-based month into 1 to 12 for the listener, so 0 is
                // reported as 1.
                onSelectedDateListener.onSelectedDate(year, month + 1, day);
            }
        }

        @Override
        public void onPageChange(int year, int month, int day) {
            setDateText(year, month);
            resetWeekView(year, month, day);
        }
    };

    /**
     * Follows the week strip by storing the day, then marking it on the current month view without
     * paging the grid.
     */
    private OnCalendarClickListener mWeekCalendarClickListener = new OnCalendarClickListener() {
        @Override
        public void onClickDate(int year, int month, int day) {
            resetYearMonthDay(year, month, day);
            resetMonthView();
            if (onSelectedDateListener != null) {
                onSelectedDateListener.onSelectedDate(year, month + 1, day);
            }
        }

        @Override
        public void onPageChange(int year, int month, int day) {
            setDateText(year, month);
            resetYearMonthDay(year, month, day);
            resetMonthView();
        }
    };

    public void setOnSelectedDateListener(OnSelectedDateListener onSelectedDateListener) {
        this.onSelectedDateListener = onSelectedDateListener;
    }

    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.calendar_layout, null);
        rlMonthCalendar = (RelativeLayout) root.findViewById(R.id.rlMonthCalendar);
        mcvCalendar = (MonthCalendarView) root.findViewById(R.id.mcvCalendar);
        wcvCalendar = (WeekCalendarView) root.findViewById(R.id.wcvCalendar);
        hide_btn = (ImageView) root.findViewById(R.id.hide_btn);
        left_btn = (ImageView) root.findViewById(R.id.left_btn);
        right_btn = (ImageView) root.findViewById(R.id.right_btn);
        date_tv = (TextView) root.findViewById(R.id.date_tv);
        title_view = root.findViewById(R.id.title_view);
        addView(root);
        mcvCalendar.setOnCalendarClickListener(mMonthCalendarClickListener);
        wcvCalendar.setOnCalendarClickListener(mWeekCalendarClickListener);
        hide_btn.setOnClickListener(this);
        left_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);

        // initData runs first, so the title label shows the current year and month even while
        // hidden. The lines after it repeat the collapse branch of showCalendarView.
        initData();
        isOpenStatus = false;
        title_view.setVisibility(View.GONE);
        mcvCalendar.setVisibility(View.GONE);
        wcvCalendar.setVisibility(View.VISIBLE);
        hide_btn.setImageResource(R.mipmap.calendar_open);
    }

    private void initData() {
        curCalendar = Calendar.getInstance();
        mYear = curCalendar.get(Calendar.YEAR);
        mMonth = curCalendar.get(Calendar.MONTH);
        mDay = curCalendar.get(Calendar.DAY_OF_MONTH);
        setDateText(curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH));
    }

    /**
     * Writes the year, a dash and month + 1 through CommonUtils.formatNum, so the 0-based month 2
     * is shown as month 3.
     */
    private void setDateText(int year, int month) {
        date_tv.setText(year + "-" + CommonUtils.formatNum((month + 1)));
    }

    private void resetYearMonthDay(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    private void resetWeekView(int year, int month, int day) {
        // The week listener is detached while the strip is moved in code, so its callbacks cannot
        // write back into the stored date or the month view. It is attached again at the end.
        wcvCalendar.setOnCalendarClickListener(null);
        LogUtil.printLog("mMonthCalendarClickListener mYear == " + this.mYear + ",mMonth=" + mMonth + ",mDay=" + mDay);
        // The week offset must be computed from the old stored date before resetYearMonthDay
        // overwrites it; swapping the two calls would compare the new date with itself.
        int weeks = CalendarUtils.getWeeksAgo(mYear, mMonth, mDay, year, month, day);
        LogUtil.printLog("mMonthCalendarClickListener weeks == " + weeks);
        resetYearMonthDay(year, month, day);
        int newPosition = wcvCalendar.getCurrentItem() + weeks;
        LogUtil.printLog("mMonthCalendarClickListener position == " + newPosition);
        // When weeks is 0 the new day is in the week already shown, so the page stays put and only
        // the selection mark is redrawn.
        if (weeks != 0) {
            wcvCalendar.setCurrentItem(newPosition, false);
        }
        resetWeekView(newPosition);
        wcvCalendar.setOnCalendarClickListener(mWeekCalendarClickListener);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hide_btn) {
            showCalendarView();
        } else if (id == R.id.left_btn) {
            lastMonth();
        } else if (id == R.id.right_btn) {
            nextMonth();
        }
    }

    /**
     * Steps the month back by one, wrapping January (0) to December (11) of the previous year and
     * keeping mDay.
     */
    private void lastMonth() {
        int year = 0;
        int month = 0;
        if (mMonth == 0) {
            year = mYear - 1;
            month = 11;
        } else {
            year = mYear;
            month = mMonth - 1;
        }
        int day = mDay;
        // The grid is paged first, then the stored date is updated, and then resetMonthView marks
        // it on the current month view; the title label is updated last.
        mcvCalendar.onClickLastMonth(year, month, day);
        resetYearMonthDay(year, month, day);
        resetMonthView();
        setDateText(year, month);
    }

    /**
     * Wraps December (11) to January (0) of the next year.
     */
    private void nextMonth() {
        int year = 0;
        int month = 0;
        if (mMonth == 11) {
            year = mYear + 1;
            month = 0;
        } else {
            year = mYear;
            month = mMonth + 1;
        }
        int day = mDay;
        mcvCalendar.onClickNextMonth(year, month, day);
        resetYearMonthDay(year, month, day);
        resetMonthView();
        setDateText(year, month);
    }

    /**
     * Switches between expanded (title bar and month grid visible, week strip gone, hide icon) and
     * collapsed, with isOpenStatus recording which one is showing.
     */
    private void showCalendarView() {
        if (isOpenStatus) {
            isOpenStatus = false;
            title_view.setVisibility(View.GONE);
            mcvCalendar.setVisibility(View.GONE);
            wcvCalendar.setVisibility(View.VISIBLE);
            hide_btn.setImageResource(R.mipmap.calendar_open);
        } else {
            isOpenStatus = true;
            title_view.setVisibility(View.VISIBLE);
            mcvCalendar.setVisibility(View.VISIBLE);
            wcvCalendar.setVisibility(View.GONE);
            hide_btn.setImageResource(R.mipmap.calendar_hide);
        }
    }

    /**
     * Forces the expanded layout and hides the toggle button, leaving isOpenStatus unchanged.
     */
    public void showCalendarView2() {
        title_view.setVisibility(View.VISIBLE);
        mcvCalendar.setVisibility(View.VISIBLE);
        wcvCalendar.setVisibility(View.GONE);
        hide_btn.setVisibility(View.GONE);
    }

    /**
     * Forces the collapsed layout and hides the toggle button, also without touching isOpenStatus.
     */
    public void hideCalendarView2() {
        title_view.setVisibility(View.GONE);
        mcvCalendar.setVisibility(View.GONE);
        wcvCalendar.setVisibility(View.VISIBLE);
        hide_btn.setVisibility(View.GONE);
    }

    /**
     * Marks the stored date on the visible week page. If the strip has no current page view, it
     * builds one for position from the adapter, marks it, then moves to that page.
     */
    private void resetWeekView(int position) {
        WeekView weekView = wcvCalendar.getCurrentWeekView();
        if (weekView != null) {
            LogUtil.printLog("mMonthCalendarClickListener1 mYear == " + this.mYear + ",mMonth=" + mMonth + ",mDay=" + mDay);
            weekView.setSelectYearMonth(mYear, mMonth, mDay);
            weekView.invalidate();
        } else {
            LogUtil.printLog("mMonthCalendarClickListener2 mYear == " + this.mYear + ",mMonth=" + mMonth + ",mDay=" + mDay);
            weekView = wcvCalendar.getWeekAdapter().instanceWeekView(position);
            weekView.setSelectYearMonth(mYear, mMonth, mDay);
            weekView.invalidate();
            wcvCalendar.setCurrentItem(position);
        }
    }

    /**
     * Redraws the selection on the current month page; if there is none, nothing is marked.
     */
    private void resetMonthView() {
        MonthView monthView = mcvCalendar.getCurrentMonthView();
        if (monthView != null) {
            monthView.setSelectYearMonth(mYear, mMonth, mDay);
            monthView.invalidate();
        }
    }

    /**
     * month is 1 to 12 here, unlike the 0-based fields.
     */
    public interface OnSelectedDateListener {
        void onSelectedDate(int year, int month, int day);
    }
}

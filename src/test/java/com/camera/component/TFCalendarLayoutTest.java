/*
 * Tests TFCalendarLayout, which pairs a month pager and a week strip with a header text and arrow
 * buttons, and reports a tapped day through its listener. The arrow test checks that the header
 * text and the month pager's page move in step. The tap test switches to the month grid, taps the
 * 28th by computing its cell position, and checks the reported date and the week strip's page.
 */
package com.camera.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jeek.calendar.widget.calendar.CalendarUtils;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;
import com.jeek.calendar.widget.calendar.week.WeekCalendarView;
import com.wiseecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TFCalendarLayoutTest {

    private TFCalendarLayout calendar;
    private int[] picked;
    /**
     * Read once when the test instance is built; both tests assume the date does not change while
     * they run.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendar = new TFCalendarLayout(activity);
        calendar.setOnSelectedDateListener((y, m, d) -> picked = new int[]{y, m, d});
        activity.setContentView(calendar);
        // Idling runs layout and any posted setup before the tests read pager pages and grid
        // sizes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text() {
        return ((TextView) calendar.findViewById(R.id.date_tv)).getText().toString();
    }

    private static String month(Calendar c) {
        return String.format("%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    @Test
    public void arrowsMoveTheShownMonthAndThePagerTogether() {
        MonthCalendarView months = calendar.findViewById(R.id.mcvCalendar);
        int start = months.getCurrentItem();
        assertEquals(month(today), text());

        calendar.findViewById(R.id.right_btn).performClick();
        Calendar next = (Calendar) today.clone();
        // Day set to 1 so only year and month matter when the expected header is formatted.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(month(next), text());
        assertEquals(start + 1, months.getCurrentItem());

        calendar.findViewById(R.id.left_btn).performClick();
        calendar.findViewById(R.id.left_btn).performClick();
        next.add(Calendar.MONTH, -2);
        assertEquals(month(next), text());
        assertEquals(start - 1, months.getCurrentItem());
    }

    @Test
    public void aDayTappedInTheMonthGridIsReportedOneBasedAndTheWeekStripFollows() {
        // hide_btn switches to the month grid and leaves the week strip gone; the idle lets that
        // change finish.
        calendar.findViewById(R.id.hide_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WeekCalendarView weeks = calendar.findViewById(R.id.wcvCalendar);
        assertEquals(View.GONE, weeks.getVisibility());
        int startWeek = weeks.getCurrentItem();

        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH);
        View grid = ((MonthCalendarView) calendar.findViewById(R.id.mcvCalendar)).getCurrentMonthView();
        // The first cell index is the weekday offset of the month's first day, so the 28th is 27
        // cells later. For example, offset 3 gives cell 30, which is column 2 and row 4.
        int cell = CalendarUtils.getFirstDayWeek(y, m) + 27;
        // The tap point is the cell's centre, with the grid split into 7 columns and 6 rows.
        float x = (cell % 7 + 0.5f) * grid.getWidth() / 7, yy = (cell / 7 + 0.5f) * grid.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, yy, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, yy, 0));

        // The month is reported one-based: the zero-based Calendar month m arrives as m + 1.
        assertArrayEquals(new int[]{y, m + 1, 28}, picked);
        // The week strip should have moved by the number of weeks CalendarUtils counts between
        // today and the 28th.
        int moved = CalendarUtils.getWeeksAgo(y, m, today.get(Calendar.DAY_OF_MONTH), y, m, 28);
        assertEquals(startWeek + moved, weeks.getCurrentItem());
    }
}

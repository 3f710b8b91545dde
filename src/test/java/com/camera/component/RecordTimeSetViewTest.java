package com.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.camera.bean.RecordRowBean;
import com.camera.bean.TimeItemBean;
import com.wiseecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTimeSetViewTest {
    private Activity activity;
    private RecordTimeSetView view;
    private String doneJson;
    private int cancels;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new RecordTimeSetView(activity);
        activity.setContentView(view);
        view.setRecordTimeOnClicListener(new RecordTimeSetView.OnRecordTimeOnClicListener() {
            @Override
            public void cancel() {
                cancels++;
            }

            @Override
            public void timeDone(List<RecordRowBean> records, String timeArr) {
                doneJson = timeArr;
            }
        });
    }

    private RecordRowBean row(int day, int sh, int sm, int eh, int em) {
        RecordRowBean row = new RecordRowBean(day);
        row.addItem(new TimeItemBean(0, sh, eh, sm, em));
        return row;
    }

    private void show(RecordRowBean... rows) {
        List<RecordRowBean> list = new ArrayList<>();
        for (RecordRowBean r : rows) {
            list.add(r);
        }
        view.addRecordList(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View rowView(int position) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.time_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String field(View row, int id) {
        return ((EditText) row.findViewById(id)).getText().toString();
    }

    @Test
    public void doneRefusesAnEndNotAfterItsStart() {
        show(row(1, 8, 0, 9, 0), row(2, 8, 30, 8, 30));
        view.findViewById(R.id.time_done_item).performClick();
        assertNull(doneJson);
        assertEquals(activity.getResources().getStringArray(R.array.week_zh_lable)[2] + ":"
                + activity.getString(R.string.end_less_start_toast), ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.time_cancel_item).performClick();
        assertEquals(1, cancels);
    }

    @Test
    public void doneSendsEveryWindowOfEveryRow() {
        RecordRowBean monday = row(1, 8, 0, 9, 0);
        monday.addItem(new TimeItemBean(1, 10, 11, 15, 45));
        show(monday, row(2, 0, 0, 23, 59));
        view.findViewById(R.id.time_done_item).performClick();
        assertEquals("[[{\"starthour\":8,\"endhour\":9,\"startmin\":0,\"endmin\":0},"
                + "{\"starthour\":10,\"endhour\":11,\"startmin\":15,\"endmin\":45}],"
                + "[{\"starthour\":0,\"endhour\":23,\"startmin\":0,\"endmin\":59}]]", doneJson);
    }

    @Test
    public void tappingTheDayTogglesTheWholeDay() {
        RecordRowBean monday = row(1, 8, 0, 9, 0);
        show(monday);
        View row = rowView(0);
        assertEquals("08", field(row, R.id.start_hour));

        TextView day = (TextView) row.findViewById(R.id.week_tv);
        day.performClick();
        assertTrue(monday.getTimeItemBean().isSelected());
        assertEquals("00", field(row, R.id.start_hour));
        assertEquals("23", field(row, R.id.end_hour));
        assertEquals("59", field(row, R.id.end_min));

        day.performClick();
        TimeItemBean item = monday.getTimeItemBean();
        assertEquals(0, item.getEndhour());
        assertEquals(0, item.getEndmin());
        assertEquals("00", field(row, R.id.end_hour));
    }

    @Test
    public void typedTimesAreCheckedBeforeTheyAreStored() {
        RecordRowBean monday = row(1, 8, 0, 9, 0);
        show(monday);
        View row = rowView(0);

        ((EditText) row.findViewById(R.id.start_hour)).setText("24");
        assertEquals(activity.getString(R.string.hour_to_big_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("", field(row, R.id.start_hour));
        assertEquals(8, monday.getTimeItemBean().getStarthour());

        ((EditText) row.findViewById(R.id.end_min)).setText("60");
        assertEquals(activity.getString(R.string.min_to_big_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, monday.getTimeItemBean().getEndmin());

        // a valid value is stored even when it inverts the range; Done then refuses it
        ((EditText) row.findViewById(R.id.start_hour)).setText("10");
        ((EditText) row.findViewById(R.id.end_min)).setText("30");
        assertEquals(10, monday.getTimeItemBean().getStarthour());
        assertEquals(activity.getString(R.string.end_less_start_toast), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.time_done_item).performClick();
        assertNull(doneJson);
    }
}

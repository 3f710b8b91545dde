/*
 * Exercises the settings menu and the settings screens that use list pickers, against the
 * simulated camera from P2PApi. Each test brings a camera online and opens a Setting_* screen for
 * it. It checks the fields loaded from the simulator, edits them through pickers or text fields,
 * presses Done, and reads back what the simulator now answers. A picker is a dialog whose content
 * holds a bar and a ListView; pick selects a row and presses the bar's submit button. Restart and
 * factory reset are followed through the camera's status, reconnecting until it settles.
 * P2PApi.getCamera hands out shared simulator state, so tests edit it before online() to control
 * what a screen shows first.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.p2p.sdk.P2PApi;
import com.p2p.sdk.SimCamera;
import com.wiseecamera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The settings menu and the screens with pickers: alarm, time, mail; restart and factory reset. */
public class SettingPickerScreensTest extends SettingsTestBase {

    /**
     * Runs the simulator's registered get handler for this code, so the assertions see the answer
     * the app itself would receive rather than the raw stored fields.
     */
    private static JSONObject params(int code) throws Exception {
        SimCamera sim = P2PApi.getCamera(CAM);
        return new JSONObject(SimCamera.GETS.get(code).answer(sim));
    }

    /** The open picker: its list and submit button. */
    private static ListView pickerList() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This depends on the picker's layout: the content's first child is a ViewGroup whose
        // child 1 is the list and whose child 0 is the bar used by pick.
        ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }

    private static void pick(int row) {
        ListView list = pickerList();
        // A null view still fires the item-click listener with the position, which is enough to
        // move the checked row.
        list.performItemClick(null, row, row);
        ViewGroup bar = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0);
        // Child 2 of the bar is the submit button; without it the choice would not reach the
        // screen.
        bar.getChildAt(2).performClick();
    }

    @Test
    public void alarmScreenShowsTheCameraAndDoneStoresTheChanges() throws Exception {
        online(CAM);
        Activity a = open(Setting_AlarmFragment.class, CAM);
        waitFor(() -> !text(a, R.id.clear_time_et).isEmpty());
        assertTrue(((CheckBox) a.findViewById(R.id.move_cb)).isChecked());
        assertEquals(string(R.string.setting_alerm_audio_levelmiddle), text(a, R.id.move_strong_tv));
        assertFalse(((CheckBox) a.findViewById(R.id.record_cb)).isChecked());
        assertEquals("30", text(a, R.id.clear_time_et));
        assertFalse(shown(a, R.id.pir_view));

        click(a, R.id.record_cb);
        click(a, R.id.move_strong_view);
        assertEquals(1, pickerList().getCheckedItemPosition());
        pick(0);
        assertEquals(string(R.string.setting_alerm_audio_levelhigh), text(a, R.id.move_strong_tv));
        setText(a, R.id.clear_time_et, "60");
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        JSONObject p = params(24578);
        assertEquals(1, p.getInt("alarm_record"));
        assertEquals(10, p.getInt("alarm_motion_sensitivity"));
        assertEquals(60, p.getInt("alarmcleartime"));
    }

    @Test
    public void alarmClearTimeMustBeTenToHundredTwenty() throws Exception {
        online(CAM);
        Activity a = open(Setting_AlarmFragment.class, CAM);
        waitFor(() -> !text(a, R.id.clear_time_et).isEmpty());

        // The three refused inputs each end on their own toast: 121 is above the range, while 9
        // and an empty field share the too-small message. None of them closes the screen or
        // changes the camera, which keeps 30.
        setText(a, R.id.clear_time_et, "121");
        click(a, R.id.done_btn);
        assertEquals(string(R.string.setting_alarm_time_clear_toast1), toast());
        setText(a, R.id.clear_time_et, "9");
        click(a, R.id.done_btn);
        assertEquals(string(R.string.setting_alarm_time_clear_toast2), toast());
        setText(a, R.id.clear_time_et, "");
        click(a, R.id.done_btn);
        assertEquals(string(R.string.setting_alarm_time_clear_toast2), toast());
        settle();
        assertFalse(a.isFinishing());
        assertEquals(30, params(24578).getInt("alarmcleartime"));

        // 120 is accepted, so the upper bound is inclusive.
        setText(a, R.id.clear_time_et, "120");
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);
        assertEquals(120, params(24578).getInt("alarmcleartime"));
    }

    @Test
    public void alarmScheduleShowsTheCamerasWeekAndDoneStoresTheEditedDay() throws Exception {
        online(CAM);
        Activity alarm = open(Setting_AlarmFragment.class, CAM);
        click(alarm, R.id.alarm_time_set_view);
        // The schedule row starts another screen; nextScreen gives its fragment name, and the test
        // then opens that screen directly for the same camera.
        assertEquals(Setting_AlarmTimeSetFragment.class.getName(), nextScreen(alarm));

        Activity a = open(Setting_AlarmTimeSetFragment.class, CAM);
        RecyclerView rows = week(a);
        assertEquals("Sunday", text(rows.getChildAt(0), R.id.week_cn_tv));
        // Sunday is row 0, and the camera's default day ends at 23:59.
        assertEquals("23 : 59", text(rows.getChildAt(0), R.id.end_time));

        // A closed editor dialog means the 08:30–12:00 range was accepted.
        assertFalse(editDay(a, 0, "08", "30", "12", "00").isShowing());
        assertEquals("12 : 00", text(week(a).getChildAt(0), R.id.end_time));
        click(a, R.id.header_done_btn);
        assertTrue(a.isFinishing());
        // Done finishes the screen at once while storing happens asynchronously, so the test polls
        // day 0's first range in the stored "24812" set until it ends at hour 12.
        waitFor(() -> P2PApi.getCamera(CAM).params().optJSONObject("24812").optJSONArray("wday0")
                .optJSONObject(0).optInt("endhour") == 12);
        RecyclerView again = week(open(Setting_AlarmTimeSetFragment.class, CAM));
        assertEquals("08 : 30", text(again.getChildAt(0), R.id.start_time));
        assertEquals("12 : 00", text(again.getChildAt(0), R.id.end_time));
        // Closing the schedule screen leaves the alarm screen that opened it running.
        assertFalse(alarm.isFinishing());
    }

    @Test
    public void timeScreenShowsTheCameraClockAndDoneStoresZoneAndServer() throws Exception {
        online(CAM);
        Activity a = open(Setting_TimeFragment.class, CAM);
        waitFor(() -> !text(a, R.id.cur_time_tv).isEmpty());
        // Only the GMT date is compared, because the camera starts in the Greenwich zone and its
        // seconds will already have moved on.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertTrue(text(a, R.id.cur_time_tv).startsWith(day.format(new Date())));
        assertEquals(string(R.string.date_greenwich), text(a, R.id.time_zone_tv));
        assertEquals("time.nist.gov", text(a, R.id.time_ntp_tv));
        assertTrue(((CheckBox) a.findViewById(R.id.autu_cb)).isChecked());

        click(a, R.id.timezone_view);
        // Row 23 of the zone picker is the entry whose label is the date_beijing string.
        pick(23);
        assertEquals(string(R.string.date_beijing), text(a, R.id.time_zone_tv));
        click(a, R.id.ntp_view);
        pick(2);
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        assertEquals(-28800, params(24578).getInt("tz"));
        assertEquals("time.windows.com", params(24578).getString("ntp_svr"));
        // "now" is sent in seconds and must lie within five seconds of the phone's clock.
        assertTrue(Math.abs(params(24578).getLong("now") - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void localSetsTheCameraClockToThePhones() throws Exception {
        SimCamera sim = P2PApi.getCamera(CAM);
        // An offset of -86400 seconds puts the simulator's clock a day behind, so pressing Local
        // has to move it visibly.
        sim.state.put("clock_offset", -86400);
        online(CAM);
        Activity a = open(Setting_TimeFragment.class, CAM);
        waitFor(() -> !text(a, R.id.cur_time_tv).isEmpty());

        click(a, R.id.local_btn);
        waitFor(a::isFinishing);
        assertTrue(Math.abs(P2PApi.cameraClock(sim) - System.currentTimeMillis() / 1000) < 5);
        // getRawOffset is in milliseconds east of UTC; dividing by 1000 and negating gives the
        // same tz convention as above.
        assertEquals(-TimeZone.getDefault().getRawOffset() / 1000, params(24578).getInt("tz"));
    }

    @Test
    public void mailScreenPreselectsTheCamerasServerAndDoneStoresTheForm() throws Exception {
        SimCamera sim = P2PApi.getCamera(CAM);
        params(24578);
        sim.params(24578).put("mail_svr", "smtp.qq.com").put("mail_sender", "me@example.com")
                .put("mail_user", "me").put("mail_pwd", "secret").put("mailssl", 1)
                .put("mail_receiver1", "you@example.com");
        online(CAM);
        Activity a = open(Setting_MailFragment.class, CAM);
        waitFor(() -> !text(a, R.id.smtp_et).isEmpty());
        assertEquals("me@example.com", text(a, R.id.sender_et));
        // A stored mailssl of 1 is shown as "SSL".
        assertEquals("SSL", text(a, R.id.ssl_et));
        assertEquals("you@example.com", text(a, R.id.receiver1_et));

        click(a, R.id.select_smtp_view);
        // The camera's server is preselected at row 6; choosing row 0 fills in both the host and
        // port 465 at once.
        assertEquals(6, pickerList().getCheckedItemPosition());
        pick(0);
        assertEquals("smtp.gmail.com", text(a, R.id.smtp_et));
        assertEquals("465", text(a, R.id.smtp_port_et));
        click(a, R.id.ssl_view);
        // Row 2 of the security picker ends up stored as mailssl 2.
        pick(2);
        // Toggling safe_cb hides the user fields, and Done then stores an empty mail_user in place
        // of "me".
        click(a, R.id.safe_cb);
        assertFalse(shown(a, R.id.user_view));
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        JSONObject p = params(24578);
        assertEquals("smtp.gmail.com", p.getString("mail_svr"));
        assertEquals(465, p.getInt("mail_port"));
        assertEquals(2, p.getInt("mailssl"));
        assertEquals("", p.getString("mail_user"));
    }

    @Test
    public void theLightButtonsShowForTheShippedHxdBuildAndSwitchItsLight() {
        // For this camera id the hxd_view with its light buttons is shown; for CAM it stays
        // hidden.
        String garage = "HOW-000003-CCCCC";
        online(garage);
        Activity a = open(Setting_OtherFragment.class, garage);
        assertTrue(shown(a, R.id.hxd_view));

        click(a, R.id.blue_btn);
        // Each button changes the simulator's "light" state asynchronously, so the test polls for
        // the new value.
        waitFor(() -> "blue".equals(P2PApi.getCamera(garage).state.optString("light")));
        click(a, R.id.close_btn);
        waitFor(() -> "off".equals(P2PApi.getCamera(garage).state.optString("light")));
    }

    /** The menu's rows, laid out. */
    private static RecyclerView menu(Activity a) {
        RecyclerView rows = a.findViewById(R.id.setting_list_view);
        // The rows exist as child views only after a measure and layout pass; the 320×1000 box is
        // tall enough to hold all 11.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 1000);
        return rows;
    }

    @Test
    public void menuOpensEachScreenForTheCamera() {
        online(CAM);
        Activity a = open(Setting_Fragment.class, CAM);
        RecyclerView rows = menu(a);
        // The first eight rows open the screens listed below, in order. Rows 8 and 9 are the
        // restart and the factory reset tested below, and row 10 opens the system update screen.
        assertEquals(11, rows.getAdapter().getItemCount());
        String[] screens = {"Setting_CameraInfoFragment", "Setting_UserFragment", "Setting_WiFiFragment",
                "Setting_AlarmFragment", "Setting_SdCardFragment", "Setting_TimeFragment",
                "Setting_MailFragment", "Setting_OtherFragment"};
        for (int i = 0; i < screens.length; i++) {
            rows.getChildAt(i).performClick();
            android.content.Intent next = shadowOf(a).getNextStartedActivity();
            // Every menu row starts the host activity with the fragment's full class name in
            // "fragment_path" and the camera id in "fragment_param".
            assertEquals("com.camera.fragment." + screens[i], next.getStringExtra("fragment_path"));
            assertEquals(CAM, next.getStringExtra("fragment_param"));
        }
        rows.getChildAt(10).performClick();
        assertEquals(Setting_SysUpdateFragment.class.getName(), nextScreen(a));
    }

    @Test
    public void restartTakesTheCameraOffAndTheMenuCloses() throws Exception {
        online(CAM);
        Activity a = open(Setting_Fragment.class, CAM);
        // Row 8 asks for confirmation in a dialog, and its OK button sends the restart.
        menu(a).getChildAt(8).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(string(R.string.setting_restart_lable), toast());
        waitFor(() -> camera.getStatus() == 2);

        // Five seconds of looper time let the menu's delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
        // Connecting fails while the camera is off the network; it is tried again until it is back.
        waitFor(() -> {
            if (camera.getStatus() == 2 || camera.getStatus() == -6) {
                camera.connectCamera();
            }
            return camera.getStatus() == 1;
        });
    }

    @Test
    public void factoryResetRestoresTheDefaultsAndTheDefaultAccount() throws Exception {
        SimCamera sim = P2PApi.getCamera(CAM);
        params(24578);
        // Non-default values are set first so that the reset visibly puts them back:
        // alarmcleartime returns from 90 to 30, and mail_svr becomes empty.
        sim.params(24578).put("alarmcleartime", 90).put("mail_svr", "smtp.qq.com");
        online(CAM);
        Activity a = open(Setting_Fragment.class, CAM);
        menu(a).getChildAt(9).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(string(R.string.setting_reset_lable), toast());
        waitFor(() -> camera.getStatus() == 2);

        // The reset also returns the simulator's password to "admin".
        assertEquals("admin", sim.getPassword());
        assertEquals(30, params(24578).getInt("alarmcleartime"));
        assertEquals("", params(24578).getString("mail_svr"));
        // Connecting fails while the camera is off the network; it is tried again until it is back.
        waitFor(() -> {
            if (camera.getStatus() == 2 || camera.getStatus() == -6) {
                camera.connectCamera();
            }
            // Unlike after the restart, this loop ends when the status reaches -23 rather than 1.
            return camera.getStatus() == -23;
        });
    }

    @Test
    public void alarmScreenOpensForACameraNotInTheList() {
        // A camera id that was never brought online still opens the alarm screen, and its
        // clear-time row is shown.
        Activity a = open(Setting_AlarmFragment.class, "HOW-000009-ZZZZZ");
        assertTrue(shown(a, R.id.alarm_time_clear_view));
    }
}

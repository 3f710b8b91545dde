/*
 * Covers the remaining camera settings screens against the simulated camera: info, users, Wi-Fi,
 * SD card, record schedule, other, edit entry and system update. Each test brings CAM online and
 * opens a screen through the SettingsTestBase helpers. It waits for the asynchronous load to fill
 * a field, checks the values against the simulator, edits them, presses Done and reads the result
 * back from the simulator. For credential and network changes it also follows the app's camera
 * object through reconnection. Validation tests check that refused input only shows a toast and
 * leaves the camera unchanged. The update tests point the static Constants.BaseUrl at a local
 * CloudServer or at an address that cannot be reached.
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
import android.widget.CheckBox;
import android.widget.ListView;

import com.camera.Common.Constants;
import com.cloud.server.CloudServer;
import com.p2p.sdk.P2PApi;
import com.p2p.sdk.SimCamera;
import com.wiseecamera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The camera settings screens show what the camera holds, and their Done stores the change in it. */
public class SettingScreensTest extends SettingsTestBase {

    /**
     * Uses the registered get handler when one exists, so the answer matches what the app
     * receives; codes without a handler fall back to the simulator's stored set.
     */
    private static JSONObject get(String id, int code) throws Exception {
        SimCamera sim = P2PApi.getCamera(id);
        SimCamera.Get handler = SimCamera.GETS.get(code);
        return handler == null ? sim.params(code) : new JSONObject(handler.answer(sim));
    }

    @Test
    public void cameraInfoShowsTheCameraAndItsRunTimeAfterThreeTaps() {
        online(CAM);
        Activity a = open(Setting_CameraInfoFragment.class, CAM);
        waitFor(() -> !text(a, R.id.cam_sys_version).isEmpty());

        assertEquals("48.53.64.83", text(a, R.id.cam_sys_version));
        assertEquals("Living room", text(a, R.id.cam_name_txt));
        assertEquals(CAM, text(a, R.id.cam_id_txt));
        assertEquals("00:11:22:33:44:01", text(a, R.id.cam_mac_txt));
        assertEquals(string(R.string.setting_wifi_connected), text(a, R.id.cam_wifi_status_txt));
        // The run time has the form "<days>d HH:MM:SS", and a camera online for under a minute
        // varies only in its seconds.
        assertTrue(text(a, R.id.cam_run_time_status_txt).matches("0d 00:00:\\d\\d"));
        assertFalse(shown(a, R.id.run_time_view));
        // The run-time row is hidden before the taps and shown after three taps on the version
        // row.
        for (int i = 0; i < 3; i++) {
            click(a, R.id.version_view);
        }
        assertTrue(shown(a, R.id.run_time_view));
    }

    @Test
    public void usersScreenStoresTheAccountsAndTheAppLogsInWithTheNewAdmin() throws Exception {
        online(CAM);
        Activity a = open(Setting_UserFragment.class, CAM);
        waitFor(() -> !text(a, R.id.admin_username_et).isEmpty());
        assertEquals("admin", text(a, R.id.admin_username_et));
        assertEquals("123456", text(a, R.id.admin_passswd_et));
        assertEquals("", text(a, R.id.optusername_et));

        setText(a, R.id.admin_username_et, "boss");
        setText(a, R.id.admin_passswd_et, "Abc12345");
        setText(a, R.id.optusername_et, "guest");
        setText(a, R.id.opt_passswd_et, "guest99");
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        SimCamera sim = P2PApi.getCamera(CAM);
        assertEquals("boss", sim.getUser());
        assertEquals("Abc12345", sim.getPassword());
        assertEquals("guest", get(CAM, 24578).getString("user2_name"));
        // Changing the admin also updates the app's own stored credentials, so the camera
        // reconnects with the new login and reaches status 1 again.
        assertEquals("boss", camera.getCameraBean().getUsername());
        waitFor(() -> camera.getStatus() == 1);
    }

    @Test
    public void usersScreenChecksTheNamesAndWarnsAboutAWeakAdmin() throws Exception {
        online(CAM);
        Activity a = open(Setting_UserFragment.class, CAM);
        waitFor(() -> !text(a, R.id.admin_username_et).isEmpty());

        // The checks run in this order: an empty admin name, a name with "$", an operator name
        // equal to the admin's, and an operator named "Admin", which is refused even though its
        // case differs from "admin". No request reaches the camera, whose user stays "admin".
        setText(a, R.id.admin_username_et, "");
        click(a, R.id.done_btn);
        assertEquals(string(R.string.setting_admin_username_toast), toast());
        setText(a, R.id.admin_username_et, "bo$s");
        click(a, R.id.done_btn);
        assertEquals(string(R.string.setting_user_name_char_toast), toast());
        setText(a, R.id.admin_username_et, "boss");
        setText(a, R.id.optusername_et, "boss");
        click(a, R.id.done_btn);
        assertEquals(string(R.string.setting_user_optera_namesame_toast), toast());
        setText(a, R.id.optusername_et, "Admin");
        click(a, R.id.done_btn);
        assertEquals(string(R.string.setting_user_optera_admin_toast), toast());
        settle();
        assertEquals("admin", P2PApi.getCamera(CAM).getUser());

        // admin keeps the name "admin" and an all-digit password: a warning, OK sends it anyway
        setText(a, R.id.admin_username_et, "admin");
        setText(a, R.id.admin_passswd_et, "987654");
        setText(a, R.id.optusername_et, "");
        click(a, R.id.done_btn);
        // The warning dialog's OK sends the weak credentials anyway.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals("987654", P2PApi.getCamera(CAM).getPassword());
    }

    @Test
    public void wifiScreenShowsTheNetworkAndTheStrongestFirstAndJoinsOne() throws Exception {
        online(CAM);
        Activity a = open(Setting_WiFiFragment.class, CAM);
        waitFor(() -> shown(a, R.id.setting_wifi_list_view));
        assertEquals("Home-2G", text(a, R.id.cam_wifi_name_txt));
        assertEquals("6", text(a, R.id.cam_wifi_channel_txt));
        assertEquals("WPA2_PSK(AES)", text(a, R.id.cam_wifi_safe_txt));
        RecyclerView list = a.findViewById(R.id.setting_wifi_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        // The expected order puts the current network "Home-2G" first and the WEP network last.
        String[] order = {"Home-2G", "Guest", "Office", "Old-WEP"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], text(list.getChildAt(i), R.id.wifi_ssid_txt));
        }

        // Tapping a network row opens a PopupWindow for its password, which the test finds through
        // the application shadow.
        list.getChildAt(2).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.EditText) popup.getContentView().findViewById(R.id.wifi_pwd_et)).setText("office pass&1");
        popup.getContentView().findViewById(R.id.done_item).performClick();
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        assertEquals("Office", get(CAM, 24578).getString("wifi_ssid"));
        // the camera is off the network while it joins; the screen's reconnect loop brings it back
        waitFor(() -> camera.getStatus() != 1);
        // The real 1.5 s sleep lets the simulator's own threads move on, and idling the looper six
        // seconds then runs the screen's scheduled reconnect attempts.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        waitFor(() -> camera.getStatus() == 1);
    }

    @Test
    public void wifiPasswordRules() throws Exception {
        online(CAM);
        Activity a = open(Setting_WiFiFragment.class, CAM);
        waitFor(() -> shown(a, R.id.setting_wifi_list_view));
        RecyclerView list = a.findViewById(R.id.setting_wifi_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);

        // a secured network needs a password: a hint, the dialog stays, nothing is sent
        list.getChildAt(0).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.done_item).performClick();
        assertEquals(string(R.string.dialog_setting_hint_wifi_pwd), toast());
        assertTrue(popup.isShowing());
        // a wrong one is refused by the camera
        ((android.widget.EditText) popup.getContentView().findViewById(R.id.wifi_pwd_et)).setText("nope");
        popup.getContentView().findViewById(R.id.done_item).performClick();
        // A refused password still closes the screen, with a failure toast, and the camera keeps
        // its previous network.
        waitFor(a::isFinishing);
        assertEquals(string(R.string.setting_set_fail), toast());
        assertEquals("Home-2G", get(CAM, 24578).getString("wifi_ssid"));

        // an open network is joined without one
        Activity b = open(Setting_WiFiFragment.class, CAM);
        waitFor(() -> shown(b, R.id.setting_wifi_list_view));
        RecyclerView list2 = b.findViewById(R.id.setting_wifi_list_view);
        list2.measure(0, 0);
        list2.layout(0, 0, 320, 400);
        // Row 1, "Guest", is the open network, so pressing done with an empty field is accepted.
        list2.getChildAt(1).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.done_item).performClick();
        waitFor(b::isFinishing);
        assertEquals("Guest", get(CAM, 24578).getString("wifi_ssid"));
    }

    private static Object fragment(Activity a) {
        // Returns the fragment hosted in comment_frame so a test can call its methods directly;
        // the cast requires a support FragmentActivity host.
        return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.comment_frame);
    }

    @Test
    public void sdCardScreenShowsTheCardAndDoneStoresTheTypedLength() throws Exception {
        online(CAM);
        Activity a = open(Setting_SdCardFragment.class, CAM);
        waitFor(() -> !text(a, R.id.capacity_tv).isEmpty());
        assertEquals("30000M", text(a, R.id.capacity_tv));
        assertEquals("12000M", text(a, R.id.capacity_last_tv));
        assertEquals(string(R.string.setting_dcard_status2), text(a, R.id.sdcard_status_tv));
        assertEquals("15", text(a, R.id.record_time_len_et));
        assertTrue(((CheckBox) a.findViewById(R.id.record_voice_cb)).isChecked());

        // The typed length is stored as record_timer 30, and unchecking the voice box stores
        // record_audio 0, both in set 24582.
        setText(a, R.id.record_time_len_et, "30");
        click(a, R.id.record_voice_cb);
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        assertEquals(30, get(CAM, 24582).getInt("record_timer"));
        assertEquals(0, get(CAM, 24582).getInt("record_audio"));
    }

    @Test
    public void formatEmptiesTheCardAndARefreshShowsIt() throws Exception {
        online(CAM);
        Activity a = open(Setting_SdCardFragment.class, CAM);
        waitFor(() -> !text(a, R.id.capacity_tv).isEmpty());

        click(a, R.id.format_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Confirming the format shows the formatting status at once, before the simulator has
        // started.
        assertEquals(string(R.string.setting_dcard_status4), text(a, R.id.sdcard_status_tv));
        SimCamera sim = P2PApi.getCamera(CAM);
        // Waiting for the simulator's "formatting" flag to appear and then disappear brackets the
        // whole format, so the screen's result is not checked too early.
        waitFor(() -> sim.state.has("formatting"));
        waitFor(() -> !sim.state.has("formatting"));
        // 61 seconds of looper time let the screen's delayed completion toast run, and the screen
        // stays open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertEquals(string(R.string.setting_sdcard_format_show2), toast());
        assertFalse(a.isFinishing());

        ((Setting_SdCardFragment) fragment(a)).onRefresh();
        waitFor(() -> text(a, R.id.capacity_last_tv).equals("30000M"));
        assertEquals(string(R.string.setting_dcard_status2), text(a, R.id.sdcard_status_tv));
    }

    @Test
    public void recordScheduleShowsTheCamerasWeekAndDoneStoresTheEditedDay() throws Exception {
        online(CAM);
        get(CAM, 24839);
        // Monday (wday1) is given 08:00–18:30 before the screen opens. startmin is left at 0,
        // which is why it shows "08 : 00".
        P2PApi.getCamera(CAM).params(24839).getJSONArray("wday1").getJSONObject(0)
                .put("starthour", 8).put("endhour", 18).put("endmin", 30);
        Activity a = open(Setting_RecordTimeSetFragment.class, CAM);
        RecyclerView rows = week(a);
        assertEquals("Monday", text(rows.getChildAt(1), R.id.week_cn_tv));
        assertEquals("08 : 00", text(rows.getChildAt(1), R.id.start_time));
        assertEquals("18 : 30", text(rows.getChildAt(1), R.id.end_time));

        // Row 2 is Tuesday; a closed editor means 09:15–17:45 was accepted.
        assertFalse(editDay(a, 2, "09", "15", "17", "45").isShowing());
        assertEquals("09 : 15", text(week(a).getChildAt(2), R.id.start_time));
        click(a, R.id.header_done_btn);
        assertTrue(a.isFinishing());
        // Done finishes at once and the store arrives later, so the test polls the "24839" set for
        // Tuesday's start hour.
        waitFor(() -> P2PApi.getCamera(CAM).params().optJSONObject("24839").optJSONArray("wday2").optJSONObject(0).optInt("starthour") == 9);
        RecyclerView again = week(open(Setting_RecordTimeSetFragment.class, CAM));
        assertEquals("09 : 15", text(again.getChildAt(2), R.id.start_time));
        assertEquals("17 : 45", text(again.getChildAt(2), R.id.end_time));
        // Saving one day leaves the other days' ranges unchanged.
        assertEquals("08 : 00", text(again.getChildAt(1), R.id.start_time));
    }

    @Test
    public void recordScheduleRefusesAnEndBeforeItsStart() throws Exception {
        online(CAM);
        Activity a = open(Setting_RecordTimeSetFragment.class, CAM);
        // An end at 09:00 before a start at 10:00 keeps the editor open and shows a toast prefixed
        // with the day's name.
        Dialog editor = editDay(a, 1, "10", "00", "09", "00");
        assertTrue(editor.isShowing());
        assertEquals("Monday:" + string(R.string.end_less_start_toast), toast());
        // Cancel discards the refused edit, so Monday stays at 00:00.
        editor.findViewById(R.id.time_cancel_item).performClick();
        assertFalse(editor.isShowing());
        assertEquals("00 : 00", text(week(a).getChildAt(1), R.id.start_time));

        click(a, R.id.header_done_btn);
        waitFor(() -> string(R.string.setting_set_suc).equals(toast()));
        // Done still saves, and Monday keeps the full-day 00:00–23:59 range.
        assertEquals("{\"starthour\":0,\"endhour\":23,\"startmin\":0,\"endmin\":59}",
                get(CAM, 24839).getJSONArray("wday1").getJSONObject(0).toString());
    }

    @Test
    public void otherScreenShowsLanguageAndBuzzerAndDoneStoresThem() throws Exception {
        online(CAM);
        Activity a = open(Setting_OtherFragment.class, CAM);
        waitFor(() -> shown(a, R.id.led_view));
        ListView languages = a.findViewById(R.id.lan_view);
        // The camera's language appears as the selected LanBean at row 0, and hxd_view stays
        // hidden for CAM.
        assertTrue(((com.camera.bean.LanBean) languages.getItemAtPosition(0)).isSelected());
        assertTrue(((CheckBox) a.findViewById(R.id.led_switch_cb)).isChecked());
        assertFalse(shown(a, R.id.hxd_view));

        // Row 1 is stored as language 1 in set 24775. Unchecking led_switch_cb stores buzzer 0 in
        // set 24809, which arrives later, hence the polling.
        languages.performItemClick(null, 1, 1);
        click(a, R.id.led_switch_cb);
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        assertEquals(1, get(CAM, 24775).getInt("language"));
        waitFor(() -> P2PApi.getCamera(CAM).params().optJSONObject("24809").optInt("buzzer") == 0);
    }

    @Test
    public void editCameraStoresTheEntryAndLogsInAgainWhenTheCredentialsChange() {
        online(CAM);
        Activity a = open(Setting_EditFragment.class, CAM);
        // The edit screen shows the app's stored entry for the camera, not values fetched from the
        // simulator.
        assertEquals("Living room", text(a, R.id.name_item));
        assertEquals(CAM, text(a, R.id.did_item));
        assertEquals("admin", text(a, R.id.username_item));
        assertEquals("123456", text(a, R.id.passwd_item));
        assertEquals(string(R.string.add_type_ipc_camera), text(a, R.id.type_txt_item));

        // the type picker's 4th row (360 camera) is device type 3
        click(a, R.id.type_item);
        // The type picker is started for a result, so the test builds it from that intent, clicks
        // row 3, and passes its result back to the edit screen with receiveResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Activity picker = org.robolectric.Robolectric.buildActivity(com.camera.activity.CommonActivity.class, pick.intent).setup().get();
        ((ListView) picker.findViewById(R.id.list_cam_type)).performItemClick(null, 3, 3);
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(string(R.string.add_type_qj_camera), text(a, R.id.type_txt_item));

        setText(a, R.id.name_item, "Kitchen");
        click(a, R.id.done_btn);
        // Done finishes at once after updating both the in-memory bean and the "cameras" string in
        // the "camera_store" preferences.
        assertTrue(a.isFinishing());
        assertEquals("Kitchen", camera.getCameraBean().getDevName());
        assertEquals(3, camera.getCameraBean().getDeviceType());
        assertTrue(org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("camera_store", 0)
                .getString("cameras", "").contains("Kitchen"));
        settle();
        // Changing only the name and type leaves the connection at status 1.
        assertEquals(1, camera.getStatus());

        Activity b = open(Setting_EditFragment.class, CAM);
        setText(b, R.id.passwd_item, "000000");
        click(b, R.id.done_btn);
        // A new password makes the app log in again with 000000; the simulator's password has not
        // changed, and the status ends at -23.
        waitFor(() -> camera.getStatus() == -23);
        assertEquals("000000", camera.getCameraBean().getPassword());
    }

    @Test
    public void systemUpdateFindsNewerFirmwareAndTheCameraReportsIt() throws Exception {
        // BaseUrl is a static field, so this local server address also stays in place for later
        // code in the same process.
        Constants.BaseUrl = CloudServer.start().getBaseUrl();
        online(CAM);
        Activity a = open(Setting_SysUpdateFragment.class, CAM);
        waitFor(() -> shown(a, R.id.update_btn));
        assertEquals("48.53.64.83", text(a, R.id.cur_version_tv));
        assertEquals("New firmware: 48.53.64.120", text(a, R.id.new_version_tv));

        click(a, R.id.update_btn);
        // Each round flushes P2PApi's pending work, advances the looper one second and sleeps 200
        // ms. The loop stops when the update button hides or after 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (shown(a, R.id.update_btn) && System.currentTimeMillis() < end) {
            P2PApi.flush();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(200);
        }
        // After the upgrade, the screen, its status line and the simulator's firmware all report
        // the new version.
        assertEquals("48.53.64.120", text(a, R.id.cur_version_tv));
        assertEquals(string(R.string.setting_sysupdate_latest), text(a, R.id.new_version_tv));
        assertEquals("48.53.64.120", P2PApi.getCamera(CAM).state.getString("firmware"));
    }

    @Test
    public void systemUpdateSaysUpToDateOrThatTheServerCannotBeReached() throws Exception {
        Constants.BaseUrl = CloudServer.start().getBaseUrl();
        SimCamera sim = P2PApi.getCamera(CAM);
        // Both the state firmware and sys_ver in set 24577 are set, so the camera reports the same
        // version the server has as newest.
        sim.state.put("firmware", "48.53.64.120");
        sim.params(24577).put("sys_ver", "48.53.64.120");
        online(CAM);
        Activity a = open(Setting_SysUpdateFragment.class, CAM);
        waitFor(() -> !text(a, R.id.new_version_tv).isEmpty());
        assertEquals(string(R.string.setting_sysupdate_latest), text(a, R.id.new_version_tv));
        assertFalse(shown(a, R.id.update_btn));

        // Port 1 on the loopback address gives the update check a server it cannot reach.
        Constants.BaseUrl = "http://127.0.0.1:1/bluecam/";
        Activity b = open(Setting_SysUpdateFragment.class, CAM);
        waitFor(() -> !text(b, R.id.new_version_tv).isEmpty());
        assertEquals(string(R.string.setting_sysupdate_check_fail), text(b, R.id.new_version_tv));
    }

    @Test
    public void otherScreenTakesATapWhenTheCamerasLanguageIsNotListed() throws Exception {
        online(CAM);
        // Language 20 is not among the list's rows, so no row starts out selected; a tap must
        // still select row 2 and store it as 2.
        P2PApi.getCamera(CAM).params(24775).put("language", 20);
        Activity a = open(Setting_OtherFragment.class, CAM);
        waitFor(() -> shown(a, R.id.led_view));
        ListView languages = a.findViewById(R.id.lan_view);
        languages.performItemClick(null, 2, 2);
        assertTrue(((com.camera.bean.LanBean) languages.getItemAtPosition(2)).isSelected());
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);
        assertEquals(2, get(CAM, 24775).getInt("language"));
    }
}

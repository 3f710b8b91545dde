package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.camera.Common.Constants;
import com.camera.bean.RecordRowBean;
import com.camera.component.TimeSetView;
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

    private static JSONObject get(String id, int code) throws Exception {
        SimCamera sim = P2PApi.getCamera(id);
        return new JSONObject(SimCamera.GETS.get(code).answer(sim));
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
        assertTrue(text(a, R.id.cam_run_time_status_txt).matches("0d 00:00:\\d\\d"));
        assertFalse(shown(a, R.id.run_time_view));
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
        assertEquals("boss", camera.getCameraBean().getUsername());
        waitFor(() -> camera.getStatus() == 1);
    }

    @Test
    public void usersScreenChecksTheNamesAndWarnsAboutAWeakAdmin() throws Exception {
        online(CAM);
        Activity a = open(Setting_UserFragment.class, CAM);
        waitFor(() -> !text(a, R.id.admin_username_et).isEmpty());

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
        String[] order = {"Home-2G", "Guest", "Office", "Old-WEP"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], text(list.getChildAt(i), R.id.wifi_ssid_txt));
        }

        list.getChildAt(2).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.EditText) popup.getContentView().findViewById(R.id.wifi_pwd_et)).setText("office pass&1");
        popup.getContentView().findViewById(R.id.done_item).performClick();
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        assertEquals("Office", get(CAM, 24578).getString("wifi_ssid"));
        // the camera is off the network while it joins; the screen's reconnect loop brings it back
        waitFor(() -> camera.getStatus() == 2);
        Thread.sleep(1200);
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
        waitFor(a::isFinishing);
        assertEquals(string(R.string.setting_set_fail), toast());
        assertEquals("Home-2G", get(CAM, 24578).getString("wifi_ssid"));

        // an open network is joined without one
        Activity b = open(Setting_WiFiFragment.class, CAM);
        waitFor(() -> shown(b, R.id.setting_wifi_list_view));
        RecyclerView list2 = b.findViewById(R.id.setting_wifi_list_view);
        list2.measure(0, 0);
        list2.layout(0, 0, 320, 400);
        list2.getChildAt(1).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.done_item).performClick();
        waitFor(b::isFinishing);
        assertEquals("Guest", get(CAM, 24578).getString("wifi_ssid"));
    }
}

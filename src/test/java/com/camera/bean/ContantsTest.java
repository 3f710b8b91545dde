/*
 * Checks the static lookups in Contants that turn camera status codes, alarm types, sensor types,
 * battery levels and camera types into display strings or mipmap ids, comparing each result with
 * the resource fetched through the same application context. Inputs with no entry are probed too,
 * pinning down each lookup's fallback: the connecting text, an empty string, zero,
 * camera_battery_00 or the common qj camera icon.
 */
package com.camera.bean;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.wiseecamera.CamApp;

import com.wiseecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContantsTest {
    /**
     * Every expected text is read through this same context, so the comparisons hold in whichever
     * locale the resources resolve to.
     */
    private final Context context = CamApp.getContext();

    private String text(int id) {
        return context.getString(id);
    }

    @Test
    public void statusCodesMapToTheirTexts() {
        assertEquals(text(R.string.camera_status_connecting), Contants.getOnlineStatusString(0, context));
        assertEquals(text(R.string.camera_status_online), Contants.getOnlineStatusString(1, context));
        // 2, 9 and -6 are all offline; the later "disconnect" branch for 2 is never reached
        for (int code : new int[]{2, 9, -6}) {
            assertEquals(text(R.string.camera_status_offline), Contants.getOnlineStatusString(code, context));
        }
        assertEquals(text(R.string.camera_status_connect_timeout), Contants.getOnlineStatusString(-3, context));
        // -15, 101 and 3 share one failure text, while a code listed nowhere falls to connecting
        // instead, as the last assertion shows.
        for (int code : new int[]{-15, 101, 3}) {
            assertEquals(text(R.string.camera_status_connect_failed), Contants.getOnlineStatusString(code, context));
        }
        assertEquals(text(R.string.camera_status_invalid_id), Contants.getOnlineStatusString(-4, context));
        assertEquals(text(R.string.camera_status_user_pwd_err), Contants.getOnlineStatusString(-23, context));
        // an unknown code reads as connecting
        assertEquals(text(R.string.camera_status_connecting), Contants.getOnlineStatusString(42, context));
    }

    @Test
    public void alarmTypesMapToTheirTexts() {
        // Each row pairs an alarm type with the string resource it should produce. The type goes
        // into the assertion message, so a failing row is named. Types 81 to 90 map to the
        // alarm433 resources.
        int[][] pairs = {
                {2, R.string.alarm_move_lable}, {4, R.string.alarm_audio_lable}, {5, R.string.alerm_gpio_lable},
                {6, R.string.alerm_pir_lable}, {10, R.string.doorbell_pressed_call}, {11, R.string.setting_alarm_move_lable1},
                {81, R.string.alarm433_control_bf_alarm}, {85, R.string.alarm433_pir_alarm},
                {88, R.string.alarm433_air_s_alarm}, {89, R.string.alarm433_door_close_alarm},
                {90, R.string.alarm433_door_low_alarm}};
        for (int[] pair : pairs) {
            assertEquals("type " + pair[0], text(pair[1]), Contants.getAlarmMsgForType(context, pair[0]));
        }
        // Type 3 has no entry and gives an empty string, not null. This matches CamServiceTest,
        // where an alarm of type 3 produces neither a message nor a notification.
        assertEquals("", Contants.getAlarmMsgForType(context, 3));
    }

    @Test
    public void sensorLabelsAndIconsCoverOnly81To88() {
        // Labels cover 81 through 88 only. 89 has an alarm message above, yet its label is empty.
        assertEquals(text(R.string.alarm433_control_bf), Contants.getAlarm433TypeLable(context, 81));
        assertEquals(text(R.string.alarm433_ari_s), Contants.getAlarm433TypeLable(context, 88));
        assertEquals("", Contants.getAlarm433TypeLable(context, 89));
        // Icons use the same 81 to 88 range and return 0 outside it, for example 90.
        assertEquals(R.mipmap.alarm433_type_jjhj, Contants.getAlarm433Type(84));
        assertEquals(R.mipmap.alarm433_type_qg, Contants.getAlarm433Type(88));
        assertEquals(0, Contants.getAlarm433Type(90));
    }

    @Test
    public void batteryAndCameraTypeIconsFallBack() {
        // Levels 6 and -1 both fall back to camera_battery_00, so any level without its own icon
        // shares that one.
        assertEquals(R.mipmap.camera_battery_03, Contants.getBatteryLable(3));
        assertEquals(R.mipmap.camera_battery_00, Contants.getBatteryLable(6));
        assertEquals(R.mipmap.camera_battery_00, Contants.getBatteryLable(-1));
        // 5 and 9 give the same icon, so a type outside the listed ones is not told apart from 5.
        // 4 gets the ipc icon.
        assertEquals(R.mipmap.type_doorbell_camera, Contants.getCameraType(2));
        assertEquals(R.mipmap.type_qj_camera_common, Contants.getCameraType(5));
        assertEquals(R.mipmap.type_qj_camera_common, Contants.getCameraType(9));
        assertEquals(R.mipmap.type_ipc_camera, Contants.getCameraType(4));
    }
}

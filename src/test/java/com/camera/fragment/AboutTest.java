/*
 * Covers screens opened from the About tab through CommonActivity, which loads the fragment named
 * in fragment_path. The version screen opens the push test on the sixth tap of test_view. The push
 * test then posts camid, devname, alarmtype and param to a local CloudServer, whose base URL
 * replaces Constants.BaseUrl. The settings screen's checkboxes write to PreferencesUtil, its
 * language row opens LanguageSelectActivity, and clear cache removes pictures and alarm messages
 * and then shows the size of what remains.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.camera.AppTestBase;
import com.camera.Common.Constants;
import com.camera.activity.CommonActivity;
import com.camera.activity.LanguageSelectActivity;
import com.camera.utils.FileHelper;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.PushTestActivity;
import com.cloud.server.CloudServer;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The About tab's screens: app settings, version and the push test. */
public class AboutTest extends AppTestBase {

    private static Activity open(String fragment) {
        Intent intent = new Intent(CamApp.getContext(), CommonActivity.class);
        intent.putExtra("fragment_path", fragment);
        Activity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void sixthTapOnVersionOpensPushTestWhichReachesThePushServer() throws Exception {
        CloudServer server = CloudServer.start();
        Constants.BaseUrl = server.getBaseUrl();
        // The server may already hold pushes from earlier tests, so counts are taken relative to
        // this value.
        int before = server.getPushes().size();

        Activity version = open("com.camera.fragment.About_VersionFragment");
        for (int i = 0; i < 5; i++) {
            version.findViewById(R.id.test_view).performClick();
        }
        // Five taps start nothing; the sixth is the one that opens the push test.
        assertNull(shadowOf(version).getNextStartedActivity());
        version.findViewById(R.id.test_view).performClick();
        Intent next = shadowOf(version).getNextStartedActivity();
        assertEquals(PushTestActivity.class.getName(), next.getComponent().getClassName());

        Activity push = Robolectric.buildActivity(PushTestActivity.class, next).setup().get();
        ((EditText) push.findViewById(R.id.camid_et)).setText("HOW-000001-AAAAA");
        ((EditText) push.findViewById(R.id.devname_et)).setText("Living room");
        ((EditText) push.findViewById(R.id.alarmtype_et)).setText("2");
        push.findViewById(R.id.send_btn).performClick();

        waitFor(() -> server.getPushes().size() == before + 1);
        // The push at index before is the first one added by this test.
        JSONObject sent = new JSONObject(server.getPushes().get(before));
        assertEquals("HOW-000001-AAAAA", sent.getString("camid"));
        assertEquals("Living room", sent.getString("devname"));
        assertEquals(2, sent.getInt("alarmtype"));
        // No param was typed, so it is sent as an empty string.
        assertEquals("", sent.getString("param"));
    }

    @Test
    public void appSettingsSwitchesAndClearCache() throws Exception {
        // A stored camera with one type-3 message, plus a 2 KB picture under
        // FileHelper.PICTURE_PATH, are what the clear must remove.
        store("HOW-000001-AAAAA", "admin", "123456", 0);
        MessageDao dao = MessageDao.getInstance(CamApp.getContext());
        MessageBean alarm = new MessageBean();
        alarm.setDid("HOW-000001-AAAAA");
        alarm.setMsgType(3);
        dao.insert(alarm);
        File picture = new File(FileHelper.PICTURE_PATH, "x.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[2048]);
        // What stays after the clear: 1.5 MB of downloaded firmware.
        File kept = new File(Environment.getExternalStorageDirectory(), "com.wiseecamera/Version/fw.bin");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[1572864]);

        Activity a = open("com.camera.fragment.About_AppSettingFragment");
        CheckBox fourG = a.findViewById(R.id.four_g_cb);
        // 4g_toast starts ticked, and one click stores false.
        assertTrue(fourG.isChecked());
        fourG.performClick();
        assertFalse(PreferencesUtil.getBoolean(a, "4g_toast", true));
        a.findViewById(R.id.alarm_toast_cb).performClick();
        assertFalse(PreferencesUtil.getBoolean(a, "alarm_toast", true));

        a.findViewById(R.id.lan_view).performClick();
        assertEquals(LanguageSelectActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.clear_view).performClick();
        // Clearing asks for confirmation, and ok_btn on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TextView size = a.findViewById(R.id.clear_tv);
        // After the clear only the firmware file counts, so the text becomes 1.5M. It is polled
        // because the text does not change at once.
        waitFor(() -> size.getText().toString().equals("1.5M"));
        assertFalse(picture.exists());
        assertTrue(dao.getMessageList("HOW-000001-AAAAA", 3).isEmpty());
    }

    @Test
    public void pushTestWithAnAlarmTypeThatIsNoNumberSendsNothing() throws Exception {
        CloudServer server = CloudServer.start();
        Constants.BaseUrl = server.getBaseUrl();
        int before = server.getPushes().size();
        Activity push = Robolectric.buildActivity(PushTestActivity.class,
                new Intent(CamApp.getContext(), PushTestActivity.class)).setup().get();
        ((EditText) push.findViewById(R.id.camid_et)).setText("HOW-000001-AAAAA");
        ((EditText) push.findViewById(R.id.alarmtype_et)).setText("motion");
        push.findViewById(R.id.send_btn).performClick();
        // A non-numeric alarm type sends nothing. settle lets any background request finish before
        // the count is compared.
        settle();
        assertEquals(before, server.getPushes().size());
    }
}

/*
 * Drives CamService end to end against the simulated P2PApi. Cameras are stored in the
 * CameraManager, the service is created and connects them, and the simulator then raises alarms,
 * sensor alarms and doorbell presses. Each test checks what reaches the app: the MessageDao row
 * with its snapshot file, the notification under id 1000 with its sound and tap intent, the text
 * shown in an open player, and the doorbell call screen's picture, answer and close flows.
 * PlayerTestSupport supplies the manager, the cameras, looper idling and waitFor polling, so every
 * assertion after a simulator call first waits or flushes.
 */
package com.camera.camservice;

import static com.camera.activity.PlayerTestSupport.ALARM_CAM;
import static com.camera.activity.PlayerTestSupport.DOORBELL;
import static com.camera.activity.PlayerTestSupport.IPC;
import static com.camera.activity.PlayerTestSupport.add;
import static com.camera.activity.PlayerTestSupport.idle;
import static com.camera.activity.PlayerTestSupport.sim;
import static com.camera.activity.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.CameraLandscapePreview;
import com.camera.activity.DoorbellNotifyActivity;
import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.PreferencesUtil;
import com.wiseecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CamServiceTest {
    private Application app;
    private CameraManager manager;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // Marked mounted so the service can write alarm snapshots to external storage; the first
        // test checks that such a file exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // A fresh CameraManager per test; cameras added through it are the ones the service later
        // connects.
        manager = com.camera.activity.PlayerTestSupport.start();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The service connects the stored cameras and listens to them. */
    private BCamera[] startService(String... ids) {
        BCamera[] cameras = new BCamera[ids.length];
        for (int i = 0; i < ids.length; i++) {
            cameras[i] = add(manager, ids[i]);
            // online again only once the service has connected it (and then listens)
            cameras[i].setStatus(0);
        }
        // Creating the service starts the connections. flush lets the simulator deliver its
        // replies, and then each camera is polled until it reports status 1.
        Robolectric.buildService(CamService.class).create();
        P2PApi.flush();
        for (BCamera c : cameras) {
            waitFor(() -> c.getStatus() == 1);
        }
        return cameras;
    }

    private Notification notification() {
        // Alarms and rings all post under id 1000, so a later one replaces an earlier one and this
        // returns the latest. It returns null when nothing has been posted.
        return shadowOf(notifications).getNotification(1000);
    }

    /** The raw resource the notification's sound names; null without a notification. */
    private String soundName(Notification n) {
        if (n == null) {
            return null;
        }
        // The sound Uri ends in a numeric resource id, which is turned back into its entry name so
        // tests can compare names such as alarm or doorbell_ring.
        String id = n.sound.getLastPathSegment();
        return app.getResources().getResourceEntryName(Integer.parseInt(id));
    }

    @Test
    public void alarmGivesAMessageANotificationAndTheSnapshotAttached() {
        startService(IPC);
        P2PApi.raiseAlarm(IPC, 2, "");
        MessageDao dao = MessageDao.getInstance(app);
        // The local path may still be empty when the row first appears, so the poll waits for both
        // the row and its path.
        waitFor(() -> dao.getMessageList(IPC, 3).size() == 1 && !dao.getMessageList(IPC, 3).get(0).getLocalPath().isEmpty());
        MessageBean row = dao.getMessageList(IPC, 3).get(0);
        assertEquals(2, row.getAlarmType());
        assertTrue(row.getMessage().endsWith(app.getString(R.string.alarm_move_lable)));
        // The name is eight date digits, six time digits, the camera id and _alarm_1.jpg.
        assertTrue(new File(row.getLocalPath()).getName().matches("\\d{8}_\\d{6}_" + IPC + "_alarm_1\\.jpg"));
        assertTrue(new File(row.getLocalPath()).isFile());

        Notification n = notification();
        assertEquals("alarm", soundName(n));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CameraLandscapePreview.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the camera's handler, the same extra CameraLandscapePreview is
        // opened with below, so it must equal the manager's own camera handler.
        assertEquals(manager.getCamera(IPC).getCamHandler(), tap.getLongExtra("camHandler", -1));
    }

    @Test
    public void soundIdFollowsTheSensorTypeOfAnAlarmCamera() {
        startService(ALARM_CAM);
        // 86, 84 and 87 are sensor types on one alarm camera. Each raise replaces the
        // notification, and the sound follows the sensor type. The device name passed in ends up
        // in the stored message.
        P2PApi.raise433Alarm(ALARM_CAM, 86, "Kitchen");
        waitFor(() -> notification() != null);
        assertEquals("alarm_smoke", soundName(notification()));
        assertTrue(MessageDao.getInstance(app).getMessageList(ALARM_CAM, 3).get(0).getMessage().contains("Kitchen"));
        P2PApi.raise433Alarm(ALARM_CAM, 84, "Hall");
        waitFor(() -> "alarm_call".equals(soundName(notification())));
        P2PApi.raise433Alarm(ALARM_CAM, 87, "Door");
        waitFor(() -> "alarm_sensor".equals(soundName(notification())));
    }

    @Test
    public void alarmToastOffStoresTheMessageWithoutNotification() {
        // With alarm_toast off, the message is still stored. The flush before the assertion gives
        // a late notification time to appear, so its absence is meaningful.
        PreferencesUtil.putBoolean(app, "alarm_toast", false);
        startService(IPC);
        P2PApi.raiseAlarm(IPC, 6);
        MessageDao dao = MessageDao.getInstance(app);
        waitFor(() -> dao.getMessageList(IPC, 3).size() == 1);
        P2PApi.flush();
        assertNull(notification());
    }

    @Test
    public void alarmTypeWithoutTextGivesNothing() {
        startService(IPC);
        P2PApi.raiseAlarm(IPC, 3, "");
        // There is no event to poll for, so the flush and 100 ms of idle give the service its
        // chance to act before the checks.
        P2PApi.flush();
        idle(100);
        assertTrue(MessageDao.getInstance(app).getMessageList(IPC, 3).isEmpty());
        assertNull(notification());
    }

    @Test
    public void alarmWhileAPlayerIsOpenShowsThereForFourSeconds() {
        BCamera camera = startService(IPC)[0];
        CameraLandscapePreview player = Robolectric.buildActivity(CameraLandscapePreview.class,
                new Intent(app, CameraLandscapePreview.class).putExtra("camHandler", camera.getCamHandler())).setup().get();
        // 700 ms of idle lets the player start its stream; the alarm is raised only once the
        // camera reports playing.
        idle(700);
        waitFor(camera::isPlaying);
        P2PApi.raiseAlarm(IPC, 2, "");
        TextView text = player.findViewById(R.id.record_timeer_txt);
        waitFor(() -> text.getText().toString().endsWith(app.getString(R.string.alarm_move_lable)));
        assertEquals(View.VISIBLE, text.getVisibility());
        // 4100 ms passes the four seconds the alarm text stays on screen by a small margin.
        idle(4100);
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void doorbellCallOpensTheCallScreenWithTheSnapshotAndAnswerOpensThePlayer() {
        BCamera door = startService(DOORBELL)[0];
        P2PApi.pressDoorbell(DOORBELL);
        waitFor(() -> notification() != null);
        Notification n = notification();
        assertEquals("doorbell_ring", soundName(n));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DoorbellNotifyActivity.class.getName(), tap.getComponent().getClassName());
        // Extra type 10 is the value Contants maps to the doorbell-pressed text.
        assertEquals(10, tap.getIntExtra("type", 0));

        DoorbellNotifyActivity call = Robolectric.buildActivity(DoorbellNotifyActivity.class, tap).setup().get();
        // the ringing doorbell keeps sending its picture, which the call screen shows
        View picture = call.findViewById(R.id.alarm_anim);
        // The picture arrives asynchronously. A 640-pixel-wide bitmap shows that the simulator's
        // frame has replaced the layout's own background.
        waitFor(() -> ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth() == 640);

        call.findViewById(R.id.open_btn).performClick();
        P2PApi.flush();
        // Answering sends a command that the simulator records in its state. The call screen then
        // opens the doorbell player with the same handler, finishes, and removes the notification.
        assertEquals("answered", sim(DOORBELL).state.optString("doorbell_call"));
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(CameraDoorBellPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(door.getCamHandler(), next.getLongExtra("camHandler", -1));
        assertTrue(call.isFinishing());
        assertNull(notification());
    }

    @Test
    public void closingTheCallEndsItAndASecondPressDuringTheCallIsDropped() {
        BCamera door = startService(DOORBELL)[0];
        P2PApi.pressDoorbell(DOORBELL);
        waitFor(() -> notification() != null);
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        DoorbellNotifyActivity call = Robolectric.buildActivity(DoorbellNotifyActivity.class, tap).setup().get();
        // A second press while the call screen is up is checked by counting stored messages, which
        // stays at one.
        P2PApi.pressDoorbell(DOORBELL);
        P2PApi.flush();
        assertEquals(1, MessageDao.getInstance(app).getMessageList(DOORBELL, 3).size());

        call.findViewById(R.id.close_btn).performClick();
        P2PApi.flush();
        assertEquals("closed", sim(DOORBELL).state.optString("doorbell_call"));
        assertTrue(call.isFinishing());
        // The call flag outlives the close and has cleared after 5100 ms of idle.
        assertTrue(door.isDoorbellCall());
        idle(5100);
        assertFalse(door.isDoorbellCall());
    }

    @Test
    public void eachAlarmsNotificationChannelPlaysThatAlarmsSound() {
        startService(ALARM_CAM);
        P2PApi.raise433Alarm(ALARM_CAM, 86, "Kitchen");
        waitFor(() -> notification() != null);
        P2PApi.raise433Alarm(ALARM_CAM, 84, "Hall");
        waitFor(() -> "alarm_call".equals(soundName(notification())));
        // On Android O and later the channel's sound is what plays, so each alarm sound needs its
        // own channel. This compares the two for the second alarm.
        assertEquals(notification().sound, notifications.getNotificationChannel(notification().getChannelId()).getSound());
    }

    /** The doorbell rings; gives the call screen's intent from the notification. */
    private Intent ring() {
        P2PApi.pressDoorbell(DOORBELL);
        waitFor(() -> notification() != null);
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    @Test
    public void callScreenOfACameraRemovedMeanwhileOpensAndGoesWithBack() {
        BCamera door = startService(DOORBELL)[0];
        Intent tap = ring();
        // Deleting the camera between the ring and opening the screen leaves the intent's handler
        // naming no camera. The screen must still open and close with Back.
        manager.deleteCamera(door);
        ActivityController<DoorbellNotifyActivity> call = Robolectric.buildActivity(DoorbellNotifyActivity.class, tap)
                .setup();
        call.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        call.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(call.get().isFinishing());
        // Running the rest of the lifecycle makes teardown with the camera gone part of the test.
        call.pause().stop().destroy();
    }

    @Test
    public void aClosedCallScreenGetsNoPictureOfTheNextCall() {
        startService(DOORBELL);
        Intent tap = ring();
        ActivityController<DoorbellNotifyActivity> first = Robolectric.buildActivity(DoorbellNotifyActivity.class, tap)
                .setup();
        first.get().findViewById(R.id.close_btn).performClick();
        first.pause().stop().destroy();
        idle(5100);
        // This is the first screen's background after it was closed, destroyed and its call flag
        // cleared; the next ring's picture must not replace it.
        Drawable shown = first.get().findViewById(R.id.alarm_anim).getBackground();

        DoorbellNotifyActivity next = Robolectric.buildActivity(DoorbellNotifyActivity.class, ring()).setup().get();
        View picture = next.findViewById(R.id.alarm_anim);
        waitFor(() -> ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth() == 640);
        // assertSame shows the destroyed screen's view was not updated when the second call's
        // 640-pixel picture arrived.
        assertSame(shown, first.get().findViewById(R.id.alarm_anim).getBackground());
    }
}

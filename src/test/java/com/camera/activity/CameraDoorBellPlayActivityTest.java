/*
 * Drives the doorbell player on a simulated camera. setUp builds the activity and waits until the
 * status text is hidden. The first test covers snapshots and recordings, counted through
 * MessageDao by the doorbell's did and by type (1 pictures, 2 videos), and also push-to-talk. Talk
 * mutes sound while the button is held and restores it on release. The second test covers the
 * landscape toggle, taps on the video that hide and show the bottom bar, returning to portrait,
 * and choosing a resolution from a dialog.
 */
package com.camera.activity;

import static com.camera.activity.PlayerTestSupport.DOORBELL;
import static com.camera.activity.PlayerTestSupport.add;
import static com.camera.activity.PlayerTestSupport.idle;
import static com.camera.activity.PlayerTestSupport.pause;
import static com.camera.activity.PlayerTestSupport.sim;
import static com.camera.activity.PlayerTestSupport.tap;
import static com.camera.activity.PlayerTestSupport.touch;
import static com.camera.activity.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renretia.camManager.BCamera;
import com.renretia.db.MessageDao;
import com.wiseecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraDoorBellPlayActivityTest {
    private BCamera door;
    private ActivityController<CameraDoorBellPlayActivity> controller;
    private CameraDoorBellPlayActivity a;

    @Before
    public void setUp() {
        // Set before the activity is built, so any storage-state check during setup or a later
        // save already sees storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        door = add(PlayerTestSupport.start(), DOORBELL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraDoorBellPlayActivity.class)
                .putExtra("camHandler", door.getCamHandler());
        controller = Robolectric.buildActivity(CameraDoorBellPlayActivity.class, intent).setup();
        a = controller.get();
        // Waits until the status text is gone, the state in which the first test expects the
        // camera to be playing.
        waitFor(() -> a.findViewById(R.id.camera_status_txt).getVisibility() == View.GONE);
    }

    @Test
    public void streamsWithSoundOnAfterASecondAndTakesSnapshotsRecordingsAndTalk() {
        assertTrue(door.isPlaying());
        // Sound switches on only after a delay, so time is advanced by a second before waiting for
        // it.
        idle(1000);
        waitFor(() -> sim(DOORBELL).state.optBoolean("sound"));

        a.findViewById(R.id.db_takeimg_iv).performClick();
        // Same DAO instance as the activity's, since both resolve to the same application context.
        MessageDao dao = MessageDao.getInstance(a);
        // Type 1 means pictures. The snapshot is stored off the UI thread, so the count is polled.
        waitFor(() -> dao.getMessageList(DOORBELL, 1).size() == 1);
        a.findViewById(R.id.db_record_iv).performClick();
        // real time, so that the recording has started on the pool before it is stopped
        pause(1200);
        // The second click stops the recording. Type 2 then counts the stored local video.
        a.findViewById(R.id.db_record_iv).performClick();
        waitFor(() -> dao.getMessageList(DOORBELL, 2).size() == 1);

        View talk = a.findViewById(R.id.db_talk_iv);
        // Holding the talk button down turns off the camera's sound and starts sending talk audio.
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(sim(DOORBELL).state.optBoolean("sound"));
        // talk_bytes rises only once audio has actually been sent, and that needs the library
        // queue to run.
        waitFor(() -> sim(DOORBELL).state.optLong("talk_bytes") > 0);
        // Releasing the button ends talk and turns the sound back on. Both checks follow at once,
        // so these changes happen within the touch handling.
        touch(talk, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(sim(DOORBELL).state.optBoolean("talk"));
        assertTrue(sim(DOORBELL).state.optBoolean("sound"));
    }

    @Test
    public void landscapeWithTapsOnTheVideoAndBackAndResolutionPicker() {
        a.findViewById(R.id.db_horizontal_iv).performClick();
        // The landscape layout hides the header and shows the bottom bar with its talk button.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.header_bar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.talk_iv).getVisibility());
        // a tap on the video hides the bar, the next one brings it back
        tap(a, a.findViewById(R.id.db_gls_view), SystemClock.uptimeMillis());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_bar_view).getVisibility());
        // Simulated time passes between the two taps, and the second tap takes its timestamp from
        // uptimeMillis at that later moment.
        idle(400);
        tap(a, a.findViewById(R.id.db_gls_view), SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar_view).getVisibility());

        a.findViewById(R.id.vert_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        // Requesting an orientation does not by itself deliver a new configuration here, so the
        // test passes a portrait one to the controller.
        Configuration portrait = new Configuration(a.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_bar_view).getVisibility());

        a.findViewById(R.id.db_resolution_iv).performClick();
        // The resolution picker opens as a dialog. Its rows are read from the ListView found in
        // that dialog's view tree.
        ListView rows = CameraLandscapePreviewTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ListView.class);
        // Row 0 corresponds to stream 0 on the simulated camera, which arrives asynchronously.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitFor(() -> sim(DOORBELL).state.optInt("stream", -1) == 0);
    }
}

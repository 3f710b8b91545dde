/*
 * Exercises CameraPlayActivity, which has a single full view and a four-quadrant view, with two
 * cameras: IPC, opened in setUp, and ALARM_CAM, the second entry of the camera grid. The helpers
 * switch to four view, tap or drag the second entry into a quadrant, and double tap through the
 * window to go between one camera alone and all quadrants. Each check compares what a quadrant's
 * views show with the "stream" value that sim() holds for each camera, where a missing key reads
 * as -1. The last two tests also run CameraPlayActivity_copy.
 */
package com.camera.activity;

import static com.camera.activity.PlayerTestSupport.ALARM_CAM;
import static com.camera.activity.PlayerTestSupport.IPC;
import static com.camera.activity.PlayerTestSupport.add;
import static com.camera.activity.PlayerTestSupport.idle;
import static com.camera.activity.PlayerTestSupport.pause;
import static com.camera.activity.PlayerTestSupport.sim;
import static com.camera.activity.PlayerTestSupport.tap;
import static com.camera.activity.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.wiseecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraPlayActivityTest {
    private CameraManager manager;
    private BCamera ipc;
    /**
     * ALARM_CAM. It is the entry the tests tap or drag into a quadrant and take offline.
     */
    private BCamera second;
    private CameraPlayActivity a;

    @Before
    public void setUp() {
        manager = PlayerTestSupport.start();
        ipc = add(manager, IPC);
        second = add(manager, ALARM_CAM);
        // The screen starts on IPC through the "camHandler" extra. No test begins until gls_view,
        // the full view's renderer, is visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPlayActivity.class)
                .putExtra("camHandler", ipc.getCamHandler());
        a = Robolectric.buildActivity(CameraPlayActivity.class, intent).setup().get();
        idle(600);
        waitFor(() -> visible(R.id.gls_view));
    }

    private boolean visible(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list shows the two plain cameras; the second one is tapped. */
    private void tapSecondInList() {
        // Both cameras must be in the grid first. Position 1 is clicked with a null view, so the
        // activity's listener gets only position and id 1.
        GridView list = a.findViewById(R.id.camera_list_item);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1);
    }

    /** The current camera goes to quadrant 1 (its stream is restarted there). */
    private void fourView() {
        a.findViewById(R.id.four_btn).performClick();
        String loading = a.getString(R.string.camera_load_stream);
        // The layout checks run after quadrant 1 reads the load-stream text, so they hold once
        // loading has begun.
        waitFor(() -> loading.equals(text(R.id.camera_status1_txt)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.four_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.full_view).getVisibility());
    }

    /** A double tap through the window on the view id. */
    private void doubleTap(int id) {
        // Both taps share the base time d and are 100 ms apart, so they arrive as one quick pair.
        long d = SystemClock.uptimeMillis();
        tap(a, a.findViewById(id), d);
        tap(a, a.findViewById(id), d + 100);
    }

    @Test
    public void fourViewPutsTheCameraInAQuadrantAndATappedCameraInTheNextFreeOne() {
        fourView();
        tapSecondInList();
        waitFor(() -> visible(R.id.gls_2));
        // The tapped camera must play at stream 1, and its status text must be gone once its
        // quadrant shows.
        assertEquals(1, sim(ALARM_CAM).state.optInt("stream", -1));
        assertEquals(View.GONE, a.findViewById(R.id.camera_status2_txt).getVisibility());
    }

    /** Drags the second camera of the list onto quadrant 1 (top left) or 4 (bottom right) of the video. */
    private void dragSecondTo(Activity screen, int quadrant) {
        // The press lands 5 px below the top of the second row. The move comes 700 ms later in
        // event time, after a real 600 ms idle.
        GridView list = screen.findViewById(R.id.camera_list_item);
        waitFor(() -> list.getChildCount() == 2);
        float y = list.getChildAt(1).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        idle(600);
        int[] where = new int[2];
        list.getLocationOnScreen(where);
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        float part = quadrant == 1 ? 1 / 4f : 3 / 4f;
        // x equals where[0] * (part - 1), in list coordinates. With the list at screen x 800,
        // quadrant 1 gives 800 * -0.75 = -600, which is screen x 200, a quarter of the way to the
        // list. Any quadrant other than 1 uses three quarters, and y scales the screen height by
        // the same share.
        float x = where[0] * part - where[0];
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, x, height * part, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 750, MotionEvent.ACTION_UP, x, height * part, 0));
    }

    @Test
    public void dragOntoAQuadrantPlaysThereAndDoubleTapShowsItAlone() {
        fourView();
        waitFor(() -> visible(R.id.gls_1));
        // the quadrant of the first camera shows the dropped one once it draws
        dragSecondTo(a, 1);
        // The drop on quadrant 1 puts ALARM_CAM where IPC was. Quadrant 2 stays hidden because
        // nothing went into it.
        waitFor(() -> sim(ALARM_CAM).state.has("stream") && visible(R.id.gls_1));
        assertEquals(View.GONE, a.findViewById(R.id.gls_2).getVisibility());

        // A double tap on quadrant 1 leaves four view for the full view of the camera now in it.
        doubleTap(R.id.gls_1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.full_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.four_view).getVisibility());
        waitFor(() -> visible(R.id.gls_view));
        // only the chosen camera streams on
        P2PApi.flush();
        // After the flush, IPC must have no stream key, while ALARM_CAM, shown alone, keeps stream
        // 1.
        assertEquals(-1, sim(IPC).state.optInt("stream", -1));
        assertEquals(1, sim(ALARM_CAM).state.optInt("stream", -1));
    }

    @Test
    public void doubleTapsShowAQuadrantAloneAndBackEveryQuadrantStreams() {
        fourView();
        // four view starts its quadrants 500 ms apart
        pause(2000);
        tapSecondInList();
        waitFor(() -> visible(R.id.gls_2));
        // the camera list covers the right of the video until hidden
        a.findViewById(R.id.hide_cam_btn).performClick();
        // The list is hidden first so that both taps reach quadrant 2. Showing it alone must stop
        // IPC's stream in quadrant 1.
        doubleTap(R.id.gls_2);
        waitFor(() -> visible(R.id.gls_view));
        assertEquals(-1, sim(IPC).state.optInt("stream", -1));
        // A second double tap returns to four view, which starts every quadrant again.
        doubleTap(R.id.gls_view);
        assertEquals(View.VISIBLE, a.findViewById(R.id.four_view).getVisibility());
        // the first quadrant starts at once, the second 500 ms later: meanwhile the presenter is
        // busy (held by another caller of its synchronized playStream)
        waitFor(() -> sim(IPC).state.has("stream"));
        // The 800 ms hold covers the 500 ms delay of the second quadrant's start, so that start
        // can only run after release. The pause(500) that follows gives it time, and both cameras
        // must end at stream 1.
        synchronized (a.mPresenter) {
            pause(800);
        }
        pause(500);
        P2PApi.flush();
        assertEquals(1, sim(IPC).state.optInt("stream", -1));
        assertEquals(1, sim(ALARM_CAM).state.optInt("stream", -1));
        assertEquals(View.GONE, a.findViewById(R.id.camera_status2_txt).getVisibility());
    }

    @Test
    public void quadrantCameraBackOnlinePlaysAtMidResolutionInItsOwnQuadrant() throws Exception {
        fourView();
        tapSecondInList();
        waitFor(() -> visible(R.id.gls_2));
        // With "lan" off, connectCamera() must make only quadrant 2 read offline. Quadrant 1's
        // status text stays hidden.
        sim(ALARM_CAM).state.put("lan", false);
        second.connectCamera();
        String offline = a.getString(R.string.camera_status_offline);
        waitFor(() -> offline.equals(text(R.id.camera_status2_txt)));
        assertEquals(View.GONE, a.findViewById(R.id.camera_status1_txt).getVisibility());

        // The test waits for ALARM_CAM's stream to drop before "lan" returns, so the tap below has
        // to start a fresh stream.
        waitFor(() -> !sim(ALARM_CAM).state.has("stream"));
        sim(ALARM_CAM).state.put("lan", true);
        // Tapping the offline text reconnects. The text first reads loading, then the camera
        // streams at 1 in quadrant 2 while quadrant 1's text stays hidden.
        a.findViewById(R.id.camera_status2_txt).performClick();
        String loading = a.getString(R.string.camera_load_stream);
        waitFor(() -> loading.equals(text(R.id.camera_status2_txt)));
        waitFor(() -> sim(ALARM_CAM).state.has("stream"));
        assertEquals(1, sim(ALARM_CAM).state.optInt("stream", -1));
        assertEquals(View.GONE, a.findViewById(R.id.camera_status1_txt).getVisibility());
        // its first frame shows the quadrant again
        waitFor(() -> visible(R.id.gls_2));
        assertEquals(View.GONE, a.findViewById(R.id.camera_status2_txt).getVisibility());
    }

    @Test
    public void statusOfACameraInNoQuadrantLeavesTheQuadrantsAlone() {
        fourView();
        dragSecondTo(a, 4);
        waitFor(() -> visible(R.id.gls_4));
        // A third camera that no quadrant holds. After the flush it must report status -4, and no
        // quadrant may show the invalid-id text while both playing cameras stay at 1.
        CameraBean bean = new CameraBean();
        bean.setDevID("HOW-999999-ZZZZZ");
        bean.setUsername("admin");
        bean.setPassword("admin");
        BCamera away = new Camera();
        away.setCameraBean(bean);
        manager.addCamera(away);
        P2PApi.flush();
        idle(100);
        assertEquals(-4, away.getStatus());
        for (int id : new int[]{R.id.camera_status1_txt, R.id.camera_status2_txt, R.id.camera_status3_txt,
                R.id.camera_status4_txt}) {
            assertNotEquals(a.getString(R.string.camera_status_invalid_id), text(id));
        }
        assertEquals(1, second.getStatus());
        assertEquals(1, ipc.getStatus());
    }

    @Test
    public void eitherFourViewScreenOpenedWithoutACameraClosesAndIsDestroyed() {
        // Each screen is only created, with no "camHandler" extra, and must already be finishing.
        // destroy() must then complete on that half-built activity.
        for (Class<? extends Activity> screen
                : Arrays.asList(CameraPlayActivity.class, CameraPlayActivity_copy.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen)).create();
            assertTrue(c.get().isFinishing());
            c.destroy();
        }
    }

    @Test
    public void copyScreenRecordsFromZeroAgainAndShowsATileDroppedOnAfterItLoaded() {
        CameraPlayActivity_copy copy = Robolectric.buildActivity(CameraPlayActivity_copy.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraPlayActivity_copy.class)
                        .putExtra("camHandler", ipc.getCamHandler())).setup().get();
        idle(600);
        waitFor(() -> copy.findViewById(R.id.gls_view).getVisibility() == View.VISIBLE);
        View record = copy.findViewById(R.id.record_btn);
        // Record on, 1200 ms, off, then on again. Read 10 ms later, the timer must show 00:01, so
        // the count restarted instead of going on from the first take.
        record.performClick();
        pause(1200);
        record.performClick();
        record.performClick();
        idle(10);
        assertEquals("00:01", ((TextView) copy.findViewById(R.id.record_timeer_txt)).getText().toString());
        // Stops the second recording before four view is tried on the copy.
        record.performClick();

        copy.findViewById(R.id.four_btn).performClick();
        waitFor(() -> copy.findViewById(R.id.gls_1).getVisibility() == View.VISIBLE);
        // The drop happens only after gls_1 has shown. ALARM_CAM must then stream and quadrant 1
        // must be visible again.
        dragSecondTo(copy, 1);
        waitFor(() -> sim(ALARM_CAM).state.has("stream")
                && copy.findViewById(R.id.gls_1).getVisibility() == View.VISIBLE);
    }
}

/*
 * Robolectric tests of the TF tab of the message screen, which lists a camera's card recordings
 * for one day and lets each row be played or downloaded. Each test starts the simulated cameras
 * through startMessages, registers a camera, opens its MsgActivity, clicks the TF tab and waits
 * for the RecyclerView rows. Row actions go through the popup that a tapped row opens. The player
 * intents the tab starts are replayed as real activities, which must move the seek bar, hold it on
 * pause and leave no main-looper task pending after close. Downloads are checked through the
 * static isDownLoading flag, the message database and each row's progress text.
 */
package com.camera.activity;

import static com.camera.activity.MsgTestSupport.*;
import static com.camera.activity.PlayerTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.camera.bean.RecordBean;
import com.camera.fragment.Msg_TfVideoFragment;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.wiseecamera.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgTfVideoTest {

    /**
     * Fresh per test from setUp; add registers a camera with it before that camera's screen is
     * opened.
     */
    private CameraManager manager;

    @Before
    public void setUp() {
        manager = startMessages();
        // The living room shows its records on the ruler (timeline); here they are in the TF tab.
        sim(IPC).state.remove("timeline");
    }

    /** The TF tab of the camera's message screen. */
    private static Msg_TfVideoFragment openTf(String devID) {
        return openTf(openMessages(devID));
    }

    /**
     * Clicks the tab and lets the main looper run briefly, then picks the TF fragment among the
     * attached fragments; if none is found, the test fails.
     */
    private static Msg_TfVideoFragment openTf(MsgActivity a) {
        a.findViewById(R.id.tf_layout).performClick();
        idle(10);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof Msg_TfVideoFragment) {
                return (Msg_TfVideoFragment) f;
            }
        }
        throw new AssertionError("no TF tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row and then the popup's button. */
    private static void choose(RecyclerView list, int position, int button) {
        row(list, position, R.id.img_item).performClick();
        // The popup is the latest one the application shadow recorded, so it must be the one this
        // row click just showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    /**
     * Builds the card path the simulated camera reports, e.g. 0, "081500", 1 gives /sd/record/,
     * then today's yyyyMMdd folder, then /081500_1.mp4.
     */
    private static String cardPath(int daysAgo, String hms, int type) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return "/sd/record/" + new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "/" + hms + "_" + type + ".mp4";
    }

    @Test
    public void tfTabListsTheDaysRecordingsNewestFirstWithTheirKind() {
        add(manager, IPC);
        Msg_TfVideoFragment tf = openTf(IPC);
        RecyclerView list = waitForRows(tf.getView(), R.id.tf_list_view, 3);

        assertEquals(View.GONE, tf.getView().findViewById(R.id.loading_view).getVisibility());
        // Row 0 is the latest record (18:45) and row 2 the earliest (08:15), so the list runs
        // newest first, with one label per kind of record.
        assertEquals("18:45", text(row(list, 0, R.id.item_view), R.id.time2_item));
        assertEquals(tf.getString(R.string.record_alarm_audio), text(row(list, 0, R.id.item_view), R.id.download_item));
        assertEquals(tf.getString(R.string.record_alarm_montion), text(row(list, 1, R.id.item_view), R.id.download_item));
        assertEquals(tf.getString(R.string.type_tf_video), text(row(list, 2, R.id.item_view), R.id.download_item));
        assertEquals("08:15", text(row(list, 2, R.id.item_view), R.id.time2_item));
        // a tapped row's popup is titled with its time
        row(list, 0, R.id.img_item).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("18:45", text(popup.getContentView(), R.id.title_tv));
    }

    @Test
    public void withoutACardNothingIsAskedAndAnEmptyDayShowsNoData() {
        // The card-less camera and the doorbell both end on the no-data view with its message,
        // since neither has records for today.
        add(manager, NO_CARD);
        Msg_TfVideoFragment tf = openTf(NO_CARD);
        waitFor(() -> tf.getView().findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals(tf.getString(R.string.msg_load_no_data), text(tf.getView(), R.id.toast_tv));

        add(manager, DOORBELL);
        Msg_TfVideoFragment doorbell = openTf(DOORBELL);
        waitFor(() -> doorbell.getView().findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, doorbell.getView().findViewById(R.id.loading_view).getVisibility());
        assertEquals(tf.getString(R.string.msg_load_no_data), text(doorbell.getView(), R.id.toast_tv));
    }

    @Test
    public void retryAsksAgainForThePickedDate() {
        add(manager, DOORBELL);
        Msg_TfVideoFragment tf = openTf(DOORBELL);
        View loading = tf.getView().findViewById(R.id.loading_view);
        waitFor(() -> loading.getVisibility() == View.GONE);

        // Calendar months count from 0, so one is added before the date goes to onSelectedDate;
        // yesterday holds a single doorbell record.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tf.onSelectedDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH));
        RecyclerView list = waitForRows(tf.getView(), R.id.tf_list_view, 1);
        assertEquals(tf.getString(R.string.record_alarm_doorbell), text(row(list, 0, R.id.item_view), R.id.download_item));

        // Retry shows the loading view at once, and once it hides the same one-row list is back,
        // so the retry asks again for the picked day, not today.
        tf.getView().findViewById(R.id.img_retry_id).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void playOpensThePlayerWhichPlaysTheRecordFromTheCard() throws Exception {
        add(manager, IPC);
        Msg_TfVideoFragment tf = openTf(IPC);
        RecyclerView list = waitForRows(tf.getView(), R.id.tf_list_view, 3);
        // Row 2 is the 08:15 record; the intent carries all three records as a JSON array plus the
        // index 2, and 393216 is that record's size in bytes.
        choose(list, 2, R.id.play_btn);

        Intent play = shadowOf(tf.getActivity()).getNextStartedActivity();
        assertEquals(CameraPlayTfVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(IPC, play.getStringExtra("camID"));
        assertEquals(2, play.getIntExtra("position", -1));
        JSONArray records = new JSONArray(play.getStringExtra("arrData"));
        assertEquals(3, records.length());
        assertEquals(cardPath(0, "081500", 1), records.getJSONObject(2).getString("path"));
        assertEquals(393216, records.getJSONObject(2).getInt("size"));

        CameraPlayTfVideoActivity player = Robolectric.buildActivity(CameraPlayTfVideoActivity.class, play).setup().get();
        SeekBar seek = player.findViewById(R.id.play_record_seekbar);
        // The seek bar's maximum is the record size in bytes, and progress above zero shows that
        // data is arriving.
        waitFor(() -> seek.getMax() == 393216 && seek.getProgress() > 0);
        assertEquals(View.GONE, player.findViewById(R.id.camera_status_txt).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.gls_view).getVisibility());
        pauseAndPlay(player);
    }

    /** Pausing closes the record on the camera: the bar stops; play moves it on again. */
    private static void pauseAndPlay(Activity player) {
        SeekBar seek = player.findViewById(R.id.play_record_seekbar);
        // Waits for playback first, so the pause is tested on a moving bar.
        waitFor(() -> seek.getProgress() > 0);
        player.findViewById(R.id.pause_btn).performClick();
        // The first 1500 ms lets the pause take effect; the bar must then stay put for another
        // 1500 ms, and the second click must move it past the paused value.
        idle(1500);
        int paused = seek.getProgress();
        idle(1500);
        assertEquals(paused, seek.getProgress());
        player.findViewById(R.id.pause_btn).performClick();
        waitFor(() -> seek.getProgress() > paused);
    }

    @Test
    public void playOnA360CameraOpensTheFisheyePlayerWithTheRecord() {
        add(manager, QJ);
        Msg_TfVideoFragment tf = openTf(QJ);
        RecyclerView list = waitForRows(tf.getView(), R.id.tf_list_view, 1);
        choose(list, 0, R.id.play_btn);

        Intent play = shadowOf(tf.getActivity()).getNextStartedActivity();
        assertEquals(CameraPlayTfforQJActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(QJ, play.getStringExtra("camID"));
        // The fisheye player gets a single RecordBean instead of the JSON list the flat player
        // gets.
        RecordBean record = (RecordBean) play.getSerializableExtra("recordBean");
        assertEquals(cardPath(0, "100000", 1), record.getFileName());
        assertEquals(393216, record.getSize());

        CameraPlayTfforQJActivity player = Robolectric.buildActivity(CameraPlayTfforQJActivity.class, play).setup().get();
        assertEquals(393216, ((SeekBar) player.findViewById(R.id.play_record_seekbar)).getMax());
        // Its texture comes with the first hardware draw, which Robolectric does not make.
        TextureView texture = player.findViewById(R.id.id_textureview);
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 320, 180);
        pauseAndPlay(player);
    }

    @Test
    public void downloadShowsProgressBlocksLeavingAndEndsInALocalVideo() {
        add(manager, IPC);
        Msg_TfVideoFragment tf = openTf(IPC);
        RecyclerView list = waitForRows(tf.getView(), R.id.tf_list_view, 3);
        choose(list, 2, R.id.download_btn);
        // The flag is set as soon as the download button is clicked.
        assertTrue(Msg_TfVideoFragment.isDownLoading);

        // Going back during a download only shows a toast and keeps the screen open; the test then
        // waits for the download to finish on its own.
        tf.back();
        assertEquals(tf.getString(R.string.common_download_end_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(tf.getActivity().isFinishing());
        waitFor(() -> !Msg_TfVideoFragment.isDownLoading);

        // Type 2 messages are the stored videos: one entry, tagged tf_download, whose file has all
        // 393216 bytes of the record, and the row label returns from progress to its kind.
        List<MessageBean> videos = MessageDao.getInstance(tf.getContext()).getMessageList(IPC, 2);
        assertEquals(1, videos.size());
        assertEquals("tf_download", videos.get(0).getMessage());
        assertEquals(393216, new File(videos.get(0).getLocalPath()).length());
        waitFor(() -> tf.getString(R.string.type_tf_video).equals(text(row(list, 2, R.id.item_view), R.id.download_item)));
    }

    @Test
    public void cancellingADownloadStoresNothing() {
        add(manager, IPC);
        Msg_TfVideoFragment tf = openTf(IPC);
        RecyclerView list = waitForRows(tf.getView(), R.id.tf_list_view, 3);
        choose(list, 2, R.id.download_btn);
        View cancel = row(list, 2, R.id.cancel_download_btn);
        // While the download runs, row 2 shows a cancel button and a percentage where its kind
        // was.
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);
        assertTrue(text(row(list, 2, R.id.item_view), R.id.download_item).endsWith("%"));

        // Cancelling clears the flag at once; 1200 ms later no video is counted for the camera and
        // the row shows its kind again.
        cancel.performClick();
        assertFalse(Msg_TfVideoFragment.isDownLoading);
        idle(1200);
        assertEquals(0, MessageDao.getInstance(tf.getContext()).getVideoCount(IPC));
        assertEquals(tf.getString(R.string.type_tf_video), text(row(list, 2, R.id.item_view), R.id.download_item));
    }

    @Test
    public void leavingRightAfterCancellingADownloadIsQuiet() {
        add(manager, IPC);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class);
        intent.putExtra("fragment_path", IPC);
        // The controller is kept so that the activity can be paused, stopped and destroyed by hand
        // right after the back key.
        ActivityController<MsgActivity> screen = Robolectric.buildActivity(MsgActivity.class, intent).setup();
        RecyclerView list = waitForRows(openTf(screen.get()).getView(), R.id.tf_list_view, 3);
        choose(list, 2, R.id.download_btn);
        View cancel = row(list, 2, R.id.cancel_download_btn);
        waitFor(() -> cancel.getVisibility() == View.VISIBLE);

        cancel.performClick();
        // Back comes straight after the cancel; no assertion follows the destroy, so the test
        // passes when nothing throws during the 1200 ms idle that follows.
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        idle(1200);
    }

    /** Closes the player with its back button; a few seconds on, nothing is due to run in the next two. */
    private static void closeLeavesNothingRunning(ActivityController<?> player, int back) {
        // After 6000 ms of idling, a zero next-task time is taken as an empty queue; otherwise the
        // next task must be more than 2000 ms ahead.
        player.get().findViewById(back).performClick();
        player.pause().stop().destroy();
        idle(6000);
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        assertTrue(next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 2000);
    }

    /** Pressed on the bar at 40 %, dragged to the middle, held for ms and let go, through the window. */
    private static void dragToMiddle(Activity player, long ms) {
        // Touches go through the activity window, so coordinates are window positions: down at 40
        // % of the bar's width, a move to 50 % 50 ms later, held for ms, then up.
        SeekBar seek = player.findViewById(R.id.play_record_seekbar);
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        float y = at[1] + seek.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + seek.getWidth() * 0.4f, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + seek.getWidth() / 2f, y, 0));
        idle(ms);
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + ms, MotionEvent.ACTION_UP, at[0] + seek.getWidth() / 2f, y, 0));
    }

    @Test
    public void aSeekHeldOverATickPlaysOnAndTheClosedTfPlayersLeaveNothingRunning() {
        add(manager, IPC);
        Msg_TfVideoFragment tf = openTf(IPC);
        choose(waitForRows(tf.getView(), R.id.tf_list_view, 3), 2, R.id.play_btn);
        ActivityController<CameraPlayTfVideoActivity> player = Robolectric.buildActivity(CameraPlayTfVideoActivity.class,
                shadowOf(tf.getActivity()).getNextStartedActivity()).setup();
        SeekBar seek = player.get().findViewById(R.id.play_record_seekbar);
        waitFor(() -> seek.getProgress() > 0);
        // The 1500 ms hold keeps the finger on the bar across a tick of the player before release.
        dragToMiddle(player.get(), 1500);
        int released = seek.getProgress();
        // For a 393216-byte record the middle is 196608; a value above 150000 shows the bar went
        // to the touched area, and it must then keep rising.
        assertTrue(released > 150000);
        waitFor(() -> seek.getProgress() > released);
        closeLeavesNothingRunning(player, R.id.back_btn);

        // The 360 camera's player closes through back_iv instead of back_btn.
        add(manager, QJ);
        Msg_TfVideoFragment qj = openTf(QJ);
        choose(waitForRows(qj.getView(), R.id.tf_list_view, 1), 0, R.id.play_btn);
        closeLeavesNothingRunning(Robolectric.buildActivity(CameraPlayTfforQJActivity.class,
                shadowOf(qj.getActivity()).getNextStartedActivity()).setup(), R.id.back_iv);
    }

    @Test
    public void aLoggedRecordPlaysOnAfterPauseInTheSmallAndFullPlayersWhichLeaveNothingRunning() {
        add(manager, IPC);
        // as the alarm log's record button opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayRecordDialogActivity.class);
        open.putExtra("camID", IPC);
        open.putExtra("fileName", cardPath(0, "081500", 1));
        open.putExtra("recordSize", 393216);
        ActivityController<PlayRecordDialogActivity> small = Robolectric.buildActivity(PlayRecordDialogActivity.class, open).setup();
        // The small player is paused and resumed first; full_btn then starts the full player,
        // whose intent is replayed from the small player's shadow.
        pauseAndPlay(small.get());
        small.get().findViewById(R.id.full_btn).performClick();
        ActivityController<PlayRecordFullDialogActivity> full = Robolectric.buildActivity(PlayRecordFullDialogActivity.class,
                shadowOf(small.get()).getNextStartedActivity()).setup();
        // The small player is torn down before the full one is checked; the full player's status
        // text hiding is taken as playback under way.
        small.pause().stop().destroy();
        waitFor(() -> full.get().findViewById(R.id.camera_status_txt).getVisibility() == View.GONE);
        pauseAndPlay(full.get());
        closeLeavesNothingRunning(full, R.id.back_btn);
    }

    /** Drags the list by dy through the window of its screen, slowly, as a finger does. */
    private static void drag(Activity a, View list, float dy) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        // Starting 5 px in from the far edge keeps the whole path inside the list; twenty moves 50
        // ms apart and an up at 1100 ms make a slow drag, not a fling.
        float y = at[1] + (dy < 0 ? list.getHeight() - 5 : 5);
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void aDownloadsProgressStaysInItsRowWhileTheListScrolls() throws Exception {
        // Adds one 33554432-byte (32 MiB) record at 23:00 and eight 65536-byte ones at 01:00 to
        // 08:00 ("0" + i gives 01 to 08) to the three existing ones, for 12 rows; the 23:00 record
        // is newest, so it is row 0.
        JSONArray records = sim(IPC).state.getJSONArray("records");
        records.put(new JSONObject().put("day", 0).put("time", "23:00:00").put("type", 1).put("size", 33554432).put("second", 60));
        for (int i = 1; i < 9; i++) {
            records.put(new JSONObject().put("day", 0).put("time", "0" + i + ":00:00").put("type", 1).put("size", 65536).put("second", 10));
        }
        add(manager, IPC);
        Msg_TfVideoFragment tf = openTf(IPC);
        RecyclerView list = waitForRows(tf.getView(), R.id.tf_list_view, 12);
        choose(list, 0, R.id.download_btn);
        // Three upward drags of nearly the list's height scroll row 0 out, so it has no holder and
        // its view is reused for other positions.
        for (int i = 0; i < 3; i++) {
            drag(tf.getActivity(), list, -list.getHeight() + 20);
        }
        assertEquals(null, list.findViewHolderForAdapterPosition(0));
        pause(400);
        // No visible row may show a cancel button or a percentage: the progress of position 0 must
        // not follow its recycled view.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.cancel_download_btn).getVisibility());
            assertFalse(text(list.getChildAt(i), R.id.download_item).endsWith("%"));
        }
        for (int i = 0; i < 3; i++) {
            drag(tf.getActivity(), list, list.getHeight() - 20);
        }
        // Scrolled back, row 0 shows a percentage again, so its download still runs; cancelling
        // ends it before the test finishes.
        waitFor(() -> text(row(list, 0, R.id.item_view), R.id.download_item).endsWith("%"));
        row(list, 0, R.id.cancel_download_btn).performClick();
    }
}

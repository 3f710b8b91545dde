/*
 * Tests the TF-card playback screen for one stored camera in Robolectric. Every test starts from
 * openPreview, which reaches the screen as a user would, through the camera list. open then waits
 * until the ruler shows today's three recordings. The tests act through clicks, synthesized
 * touches and the simulated camera's state. They wait on the ruler, the seek bar,
 * camera.isTfPlayBack or the simulated camera's state flags. Seek bar progress is compared in the
 * same units as the record size extra, 393216 for the 08:15:00 recording.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.camera.AppTestBase;
import com.camera.component.scaleview.DrawPoint;
import com.camera.component.scaleview.ScaleView;
import com.camera.fragment.MainActivity;
import com.jeek.calendar.widget.calendar.CalendarUtils;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;
import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.renretia.db.MessageDao;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TF-card recordings of a day. The living-room camera has three today (08:15:00 60 s,
 * 12:30:05 20 s, 18:45:10 15 s) and one yesterday (21:00:00 20 s).
 */
public class TfPreviewTest extends AppTestBase {
    private BCamera camera;
    /**
     * The intent is kept so open can build a new preview after an earlier one is destroyed.
     */
    private Intent intent;
    private ActivityController<CameraRecordPreview> controller;
    private Activity preview;
    private ScaleView ruler;

    @Before
    public void openPreview() {
        // The camera the preview is opened for; tests compare its handle and playback flag with
        // what the screens report.
        camera = store("HOW-000001-AAAAA", "admin", "123456", 0);
        // Opened as a user does: the TF button of the camera's row in the camera list.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.device_list_view);
        // The row and its TF button appear asynchronously after the list screen is set up, so the
        // click waits for both.
        waitFor(() -> list.getChildCount() == 1 && shown(list.getChildAt(0).findViewById(R.id.tf_video_btn)));
        list.getChildAt(0).findViewById(R.id.tf_video_btn).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        // Other activities may be started from the list screen first. Started intents are drained
        // until the preview's own is found, so it must be among them.
        while (!intent.getComponent().getClassName().equals(CameraRecordPreview.class.getName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        open();
    }

    private void open() {
        controller = Robolectric.buildActivity(CameraRecordPreview.class, intent).setup();
        preview = controller.get();
        // When a hint dialog is showing it is confirmed, so the test can act on the screen behind
        // it.
        Dialog hint = ShadowDialog.getLatestDialog();
        if (hint != null && hint.isShowing()) {
            hint.findViewById(R.id.done_btn).performClick();
        }
        // The ruler is taken as the container's first child. Three draw points mean today's
        // recordings have loaded.
        ruler = (ScaleView) ((LinearLayout) preview.findViewById(R.id.container)).getChildAt(0);
        waitFor(() -> ruler.getDrawPointList().size() == 3);
    }

    private List<Integer> positions() {
        List<Integer> list = new ArrayList<>();
        for (DrawPoint p : ruler.getDrawPointList()) {
            // Each position is a recording's start in seconds since midnight, as the first test's
            // expectations show.
            list.add(p.getPosion());
        }
        return list;
    }

    private String text(int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    /** Drags the ruler by dx pixels and lets go. */
    private void drag(float dx) {
        // The finger goes down at x 160, at mid-height, moves by dx 50 ms later and is lifted
        // after another 50 ms. A negative dx moves the finger left.
        long t = SystemClock.uptimeMillis();
        float y = ruler.getHeight() / 2f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160 + dx, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, y, 0));
    }

    @Test
    public void dayIsDrawnOnTheRulerAndArrowsChangeTheDay() {
        // Seconds since midnight, latest first: 18:45:10 is 18*3600+45*60+10 = 67510, 12:30:05 is
        // 45005 and 08:15:00 is 29700.
        assertEquals(List.of(67510, 45005, 29700), positions());
        Calendar c = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy-M-dd").format(c.getTime()), text(R.id.txt_data_id));

        preview.findViewById(R.id.layout_left_move).performClick();
        // Yesterday's only recording, 21:00:00, sits at 21*3600 = 75600.
        waitFor(() -> positions().equals(List.of(75600)));
        c.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), text(R.id.txt_data_id));

        preview.findViewById(R.id.layout_right_move).performClick();
        waitFor(() -> positions().size() == 3);
        // Not past today: the ruler keeps today's recordings.
        preview.findViewById(R.id.layout_right_move).performClick();
        settle();
        assertEquals(3, positions().size());

        // Back to yesterday; today tapped in the calendar the date opens (on the default screen) loads today.
        preview.findViewById(R.id.layout_left_move).performClick();
        waitFor(() -> positions().equals(List.of(75600)));
        preview.findViewById(R.id.txt_data_id).performClick();
        MonthCalendarView months = preview.findViewById(R.id.mcvCalendar);
        waitFor(() -> months.getCurrentMonthView() != null && months.getCurrentMonthView().getHeight() > 0);
        View days = months.getCurrentMonthView();
        Calendar now = Calendar.getInstance();
        // Today's grid cell is the month's first-weekday offset plus the day index. For example,
        // an offset of 3 and the 10th give cell 12, which is column 12 % 7 = 5 and row 12 / 7 = 1.
        int cell = CalendarUtils.getFirstDayWeek(now.get(Calendar.YEAR), now.get(Calendar.MONTH))
                + now.get(Calendar.DAY_OF_MONTH) - 1;
        int[] at = new int[2];
        days.getLocationInWindow(at);
        // The tap lands in the middle of that cell, with the month view split into 7 columns and 6
        // rows.
        float x = at[0] + (cell % 7 + 0.5f) * days.getWidth() / 7;
        float y = at[1] + (cell / 7 + 0.5f) * days.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> positions().size() == 3);
        // Choosing a day also closes the calendar panel.
        assertFalse(shown(preview.findViewById(R.id.tf_calendar_ly)));
    }

    @Test
    public void draggingOntoARecordingPlaysItFromThatPointAndPlayPauses() {
        // The ruler shows an hour over its width and is centred on 08:15:00.
        float perSecond = ruler.getWidth() / 3600f;
        // Thirty seconds expressed in ruler pixels. A 720-pixel ruler gives 0.2 px per second, so
        // the drag is -6 px, onto the recording that starts at 08:15:00.
        drag(-30 * perSecond);
        waitFor(() -> text(R.id.txt_data_time_id).equals("08:15:00"));
        // The recording lasts 60 s, shown as 01:00; the full-screen test sees it as record_time
        // 60.
        assertEquals("01:00", text(R.id.txt_record_size_time));
        assertEquals(preview.getString(R.string.type_tf_video), text(R.id.txt_record_type));
        SeekBar seek = preview.findViewById(R.id.seekBar_playback);
        // Half of 393216 is 196608, which the bar must pass before the sound checks run.
        waitFor(() -> camera.isTfPlayBack() && seek.getProgress() > 393216 / 2);
        // The record's sound, as its button starts on, reaches the speaker without a tap; off stops it, on again plays it.
        AtomicInteger heard = new AtomicInteger();
        // Counts the PCM bytes written to any AudioTrack. The listener is registered statically on
        // ShadowAudioTrack, so it is removed before the test moves on.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> heard.addAndGet(pcm.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        waitFor(() -> heard.get() > 0);
        preview.findViewById(R.id.record_audio_btn).performClick();
        settle();
        // The count is read after one settle and must not grow across another, which shows the
        // sound stopped rather than pausing between writes.
        int off = heard.get();
        settle();
        assertEquals(off, heard.get());
        preview.findViewById(R.id.record_audio_btn).performClick();
        waitFor(() -> heard.get() > off);
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // A snapshot of the playing recording becomes a picture message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shutter sound needs media info again for the snapshot.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MessageDao dao = MessageDao.getInstance(CamApp.getContext());
        // Message type 1 holds pictures. Counting them before the tap lets the test look for
        // exactly one new row.
        int pictures = dao.getMessageList("HOW-000001-AAAAA", 1).size();
        preview.findViewById(R.id.record_takeimg_btn).performClick();
        waitFor(() -> dao.getMessageList("HOW-000001-AAAAA", 1).size() == pictures + 1);

        preview.findViewById(R.id.img_play).performClick();
        waitFor(() -> !camera.isTfPlayBack());
        assertTrue(shown(preview.findViewById(R.id.img_play)));

        // Off every recording: playback stops and the no-record panel shows.
        preview.findViewById(R.id.img_play).performClick();
        waitFor(camera::isTfPlayBack);
        // A 600 s drag moves ten minutes away from the 08:15:00 recording, where none of the day's
        // recordings lies.
        drag(600 * perSecond);
        waitFor(() -> !camera.isTfPlayBack() && shown(preview.findViewById(R.id.layout_no_record_data)));

        // Back on it, and the screen left while it plays with its sound: the camera's sound is closed.
        drag(-600 * perSecond);
        // The sound flag is read from the simulated camera's state, so it reflects what the app
        // asked of the camera, not the local button.
        waitFor(() -> camera.isTfPlayBack() && P2PApi.getCamera("HOW-000001-AAAAA").state.optBoolean("sound"));
        preview.findViewById(R.id.back_btn).performClick();
        // The preview is run through pause, stop and destroy, so the sound flag is checked after
        // the screen is gone.
        controller.pause().stop().destroy();
        assertFalse(P2PApi.getCamera("HOW-000001-AAAAA").state.optBoolean("sound"));
        // Opened again, the screen plays a record with its sound again.
        open();
        drag(-30 * perSecond);
        waitFor(() -> camera.isTfPlayBack() && P2PApi.getCamera("HOW-000001-AAAAA").state.optBoolean("sound"));
    }

    @Test
    public void fullScreenPlaysTheRecordingAndGoesBackToThePreview() {
        preview.findViewById(R.id.layout_full_record_id).performClick();
        Intent full = shadowOf(preview).getNextStartedActivity();
        assertEquals(CameraRecordFull.class.getName(), full.getComponent().getClassName());
        // 393216 is the size of the 08:15:00 recording, the same number the download test finds as
        // the file length.
        assertEquals(393216, full.getLongExtra("record_size", -1));
        assertEquals(60, full.getIntExtra("record_time", -1));

        Activity fullScreen = Robolectric.buildActivity(CameraRecordFull.class, full).setup().get();
        SeekBar seek = fullScreen.findViewById(R.id.seekBar_playback);
        waitFor(() -> camera.isTfPlayBack() && seek.getProgress() > 0);
        // A tap on the video shows the play control, which pauses; letting go of the bar plays from there.
        fullScreen.findViewById(R.id.recordsurfaceview).performClick();
        fullScreen.findViewById(R.id.layout_play_record).performClick();
        waitFor(() -> !camera.isTfPlayBack());
        // Three quarters of 393216 is 294912. setProgress does not report a finished drag, so
        // onStopTrackingTouch is called on the activity, which is the bar's listener.
        seek.setProgress(393216 * 3 / 4);
        ((SeekBar.OnSeekBarChangeListener) fullScreen).onStopTrackingTouch(seek);
        // Three quarters of the 60 s recording is 45 s, shown as 00:45.
        assertEquals("00:45", ((TextView) fullScreen.findViewById(R.id.txt_playback_starttime)).getText().toString());
        waitFor(camera::isTfPlayBack);
        fullScreen.findViewById(R.id.layout_full_record_id).performClick();
        waitFor(() -> !camera.isTfPlayBack());
        Intent back = shadowOf(fullScreen).getNextStartedActivity();
        assertEquals(CameraRecordPreview.class.getName(), back.getComponent().getClassName());
        // The way back carries the same camera handle, so the preview reopens on the same camera.
        assertEquals(camera.getCamHandler(), back.getLongExtra("camHandler", -1));
        assertTrue(fullScreen.isFinishing());
        Activity again = Robolectric.buildActivity(CameraRecordPreview.class, back).setup().get();
        // The rebuilt preview must stay open rather than finish at once.
        assertFalse(again.isFinishing());
    }

    @Test
    public void eachDownloadWritesTheWholeRecordingWithItsOwnPercentage() {
        MessageDao dao = MessageDao.getInstance(CamApp.getContext());
        SeekBar seek = preview.findViewById(R.id.seekBar_playback);
        // Two rounds, each expected to add exactly one type 2 message, so the second download is
        // checked on its own.
        for (int n = 1; n <= 2; n++) {
            final int rows = n;
            preview.findViewById(R.id.record_load_btn).performClick();
            waitFor(() -> dao.getMessageList("HOW-000001-AAAAA", 2).size() == rows);
            // Row 0 is taken as the newest download. Its file must hold the whole recording,
            // 393216 bytes.
            File file = new File(dao.getMessageList("HOW-000001-AAAAA", 2).get(0).getLocalPath());
            assertEquals(393216, file.length());
            // The end of a download plays the record again; the next tap comes once it plays.
            int played = seek.getProgress();
            waitFor(() -> seek.getProgress() > played);
        }
        // The latest dialog belongs to the second download, and its own percentage must end at
        // 100%.
        View progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("100%", ((TextView) progress).getText().toString());
    }

    /** A swipe of dx, dy pixels on v, as a finger makes it. */
    private static void swipe(View v, float dx, float dy) {
        // The swipe starts at (250, 250) in v's coordinates, is halfway at 20 ms and lifts at the
        // full offset at 40 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 250, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250 + dx / 2, 250 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 250 + dx, 250 + dy, 0));
    }

    @Test
    public void swipeOnThePlayingVideoTurnsTheCamera() {
        drag(-30 * ruler.getWidth() / 3600f);
        SeekBar seek = preview.findViewById(R.id.seekBar_playback);
        waitFor(() -> camera.isTfPlayBack() && seek.getProgress() > 0);
        swipe(preview.findViewById(R.id.recordsurfaceview), -150, 0);
        // A leftward swipe of 150 px must raise the simulated camera's pan above zero.
        waitFor(() -> P2PApi.getCamera("HOW-000001-AAAAA").state.optInt("pan") > 0);
        // A tap on the video, once the opening spinner over it has gone, still shows the play control.
        waitFor(() -> !shown(preview.findViewById(R.id.reconnect_bnt)));
        PlayerTestSupport.tap(preview, preview.findViewById(R.id.recordsurfaceview), SystemClock.uptimeMillis());
        waitFor(() -> shown(preview.findViewById(R.id.img_play)));

        preview.findViewById(R.id.layout_full_record_id).performClick();
        // The preview is paused, as the lifecycle would when the full screen covers it, before
        // that screen is built.
        controller.pause();
        Activity full = Robolectric.buildActivity(CameraRecordFull.class, shadowOf(preview).getNextStartedActivity())
                .setup().get();
        SeekBar fullSeek = full.findViewById(R.id.seekBar_playback);
        waitFor(() -> camera.isTfPlayBack() && fullSeek.getProgress() > 0);
        // The bar opens where the preview was; it moves on once the record's first frame is in.
        int opened = fullSeek.getProgress();
        waitFor(() -> fullSeek.getProgress() > opened);
        swipe(full.findViewById(R.id.recordsurfaceview), 0, -150);
        // An upward swipe of 150 px on the full screen must raise the tilt above zero.
        waitFor(() -> P2PApi.getCamera("HOW-000001-AAAAA").state.optInt("tilt") > 0);
    }

    @Test
    public void seekingBackDuringPlaybackMovesTheBarThere() {
        drag(-30 * ruler.getWidth() / 3600f);
        SeekBar seek = preview.findViewById(R.id.seekBar_playback);
        waitFor(() -> camera.isTfPlayBack() && seek.getProgress() > 393216 / 2);
        // A tap an eighth along the bar plays from there, and the bar goes on from there.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 8f;
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, seek.getHeight() / 2f, 0));
        waitFor(() -> seek.getProgress() > 0);
        // Staying below a quarter, 98304, shows the bar moved back from past the middle to near
        // the tapped point.
        assertTrue(seek.getProgress() < 393216 / 4);
        // The arrow to the next day, with today shown, leaves the record playing.
        preview.findViewById(R.id.layout_right_move).performClick();
        settle();
        // With today shown the arrow does not change the day, so playback carries on.
        assertTrue(camera.isTfPlayBack());
    }

    @Test
    public void reconnectButtonOfAnOfflineCameraConnectsItAgain() throws Exception {
        // With lan set to false in the simulated camera's state, the next connection attempt ends
        // offline.
        P2PApi.getCamera("HOW-000001-AAAAA").state.put("lan", false);
        camera.connectCamera();
        View reconnect = preview.findViewById(R.id.reconnect_bnt);
        String offline = preview.getString(R.string.camera_status_offline);
        waitFor(() -> offline.equals(text(R.id.camera_status_txt)) && shown(reconnect));
        P2PApi.getCamera("HOW-000001-AAAAA").state.put("lan", true);
        reconnect.performClick();
        // Status 1 is the same online state that add in the test support asserts.
        waitFor(() -> camera.getStatus() == 1);
    }
}

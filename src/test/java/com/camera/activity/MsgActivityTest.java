/*
 * Tests MsgActivity's alarm, picture, local-video and TF tabs, and the screens their rows open:
 * PreviewPictureActivity, PictureViewforQJActivity and PlayLocalVideoActivity. Each test stores
 * rows with store(): camera, message type, time, alarm kind, file and label. The tabs show type 1
 * as pictures, 2 as videos and 3 as alarms. A test opens the screen with openMessages(), waits for
 * the expected row count, then checks either the Intent started next or what MessageDao and the
 * files hold after a delete. Delete mode is read from the static MvpBaseFragment.isDelete, which
 * every tab shares.
 */
package com.camera.activity;

import static com.camera.activity.MsgTestSupport.*;
import static com.camera.activity.PlayerTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.camera.bean.Contants;
import com.camera.fragment.MvpBaseFragment;
import com.p2p.sdk.P2PApi;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

    private CameraManager manager;
    /**
     * 09:00:00 today in local time, so every stored time has a known day and clock. The
     * milliseconds keep whatever Calendar.getInstance() held.
     */
    private long today9;

    @Before
    public void setUp() {
        manager = startMessages();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        today9 = c.getTimeInMillis();
    }

    /**
     * Same yyyy-MM-dd form the date header is compared with.
     */
    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * Returns the root view of the first attached fragment of this class, so the tab's own delete
     * button or checkbox can be pressed. It fails the test if no such fragment exists.
     */
    private static <T extends Fragment> View tab(MsgActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void alarmTabListsTheCamerasAlarmsNewestFirstAndOpensThePreview() throws Exception {
        add(manager, IPC);
        // IPC alarms at yesterday 09:00, yesterday 11:00 and today 09:00. The DOORBELL alarm and
        // the IPC picture must stay out of this list, so exactly 3 rows appear, newest first.
        store(IPC, 3, today9 - DAY, 6, "a1.jpg", "x");
        MessageBean yesterday11 = store(IPC, 3, today9 - DAY + 2 * 3600 * 1000, 2, "a2.jpg", "x");
        store(IPC, 3, today9, 10, "a3.jpg", "x");
        store(DOORBELL, 3, today9, 2, null, "other camera");
        store(IPC, 1, today9, 0, "p.jpg", "a picture");

        MsgActivity a = openMessages(IPC);
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.alarm_list_view, 3);

        // The first row of each day carries the day.
        assertEquals(day(today9), ((TextView) row(list, 0, R.id.date_item)).getText().toString());
        assertEquals(day(today9 - DAY), ((TextView) row(list, 1, R.id.date_item)).getText().toString());
        // Row 1 is the first row of yesterday, so its day header shows. Row 2 is from the same day
        // and hides it.
        assertEquals(View.VISIBLE, row(list, 1, R.id.time_view).getVisibility());
        assertEquals(View.GONE, row(list, 2, R.id.time_view).getVisibility());
        // Row 0 is the today 09:00 alarm, stored with kind 10.
        assertEquals(Contants.getAlarmMsgForType(a, 10), ((TextView) row(list, 0, R.id.msg_item)).getText().toString());
        assertEquals("11:00:00", ((TextView) row(list, 1, R.id.time_item)).getText().toString());

        // Clicking yesterday 11:00 must open the preview at position 1. The "path_arr" extra lists
        // all three alarms as id and path objects in list order.
        row(list, 1, R.id.img_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        JSONArray paths = new JSONArray(next.getStringExtra("path_arr"));
        assertEquals(3, paths.length());
        assertEquals(yesterday11.getLocalPath(), paths.getJSONObject(1).getString("path"));
        assertEquals(yesterday11.getId(), paths.getJSONObject(1).getInt("id"));
    }

    @Test
    public void aPictureOfA360CameraOpensTheFisheyeViewer() {
        add(manager, QJ);
        MessageBean picture = store(QJ, 1, today9, 0, "qj.jpg", "Hall 360");
        MsgActivity a = openMessages(QJ);
        // The picture tab is opened before waiting for its rows. A QJ picture must go to
        // PictureViewforQJActivity with its file in the "path" extra.
        a.findViewById(R.id.picture_layout).performClick();
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.picture_list_view, 1);

        row(list, 0, R.id.img_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureViewforQJActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture.getLocalPath(), next.getStringExtra("path"));
    }

    @Test
    public void previewPagesThroughThePicturesWithACounter() throws Exception {
        JSONArray paths = new JSONArray();
        for (int i = 0; i < 3; i++) {
            // Three pictures, one millisecond apart, are passed in the same id and path JSON form
            // the alarm tab sends.
            MessageBean p = store(IPC, 1, today9 + i, 0, "p" + i + ".jpg", "x");
            paths.put(new JSONObject().put("id", p.getId()).put("path", p.getLocalPath()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPictureActivity.class);
        intent.putExtra("path_arr", paths.toString());
        intent.putExtra("position", 1);
        PreviewPictureActivity a = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        com.camera.component.HackyViewPager pager = a.findViewById(R.id.pic_view_pager);
        TextView counter = a.findViewById(R.id.pisition_txt);

        assertEquals(1, pager.getCurrentItem());
        // The counter shows position plus one over the count: position 1 of 3 reads 2/3, and
        // paging to 2 reads 3/3.
        assertEquals("2/3", counter.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }

    @Test
    public void localTabLabelsTfDownloadsAndPlaysAVideo() {
        add(manager, IPC);
        store(IPC, 2, today9, 0, "rec.mp4", "Living room");
        // This file is a minute newer, so it is row 0. Its "tf_download" label must give the TF
        // download type text; the plain recording gets the local type.
        MessageBean download = store(IPC, 2, today9 + 60000, 0, "tf.mp4", "tf_download");
        MsgActivity a = openMessages(IPC);
        a.findViewById(R.id.local_video_layout).performClick();
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.local_list_view, 2);

        assertEquals(a.getString(R.string.msg_tf_download_video_type),
                ((TextView) row(list, 0, R.id.video_type_tv)).getText().toString());
        assertEquals(a.getString(R.string.msg_loacal_video_type),
                ((TextView) row(list, 1, R.id.video_type_tv)).getText().toString());
        row(list, 0, R.id.img_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayLocalVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(download.getLocalPath(), next.getStringExtra("local_path"));

        // Storage permissions are granted before the player is built. Its VideoView must be on the
        // clicked file and in the started state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PlayLocalVideoActivity player = Robolectric.buildActivity(PlayLocalVideoActivity.class, next).setup().get();
        idle(600);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(download.getLocalPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void deletingRemovesTheSelectedPicturesAndTheirFiles() {
        add(manager, IPC);
        // Times today9 + 2, today9 and today9 - 2 put the rows in the order first, second, kept.
        MessageBean first = store(IPC, 1, today9 + 2, 0, "d1.jpg", "x");
        MessageBean second = store(IPC, 1, today9, 0, "d2.jpg", "x");
        MessageBean kept = store(IPC, 1, today9 - 2, 0, "k.jpg", "x");
        MsgActivity a = openMessages(IPC);
        a.findViewById(R.id.picture_layout).performClick();
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.picture_list_view, 3);

        // A long press selects the row and shows every row's checkbox.
        row(list, 0, R.id.item_view).performLongClick();
        assertTrue(MvpBaseFragment.isDelete);
        idle(50);
        // The idle lets the list show every checkbox. Clicking the second row's box adds it to the
        // selection beside the long-pressed first row.
        CheckBox secondBox = row(list, 1, R.id.selected_cb);
        assertEquals(View.VISIBLE, secondBox.getVisibility());
        secondBox.performClick();
        tab(a, com.camera.fragment.Msg_PictureFragment.class).findViewById(R.id.delete_btn).performClick();
        // Confirming starts the delete. The wait ends with one row left and delete mode off; then
        // the database must hold only kept, and only kept's file may remain.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && !MvpBaseFragment.isDelete);

        assertEquals(1, MessageDao.getInstance(a).getPictureCount(IPC));
        assertEquals(kept.getId(), MessageDao.getInstance(a).getMessageList(IPC, 1).get(0).getId());
        assertFalse(new File(first.getLocalPath()).exists());
        assertFalse(new File(second.getLocalPath()).exists());
        assertTrue(new File(kept.getLocalPath()).exists());
    }

    @Test
    public void backInDeleteModeClearsTheSelectionAndOnlyThenCloses() {
        add(manager, IPC);
        store(IPC, 3, today9, 2, "a.jpg", "x");
        store(IPC, 3, today9 + 1, 2, "b.jpg", "x");
        MsgActivity a = openMessages(IPC);
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.alarm_list_view, 2);

        row(list, 0, R.id.item_view).performLongClick();
        View header = tab(a, com.camera.fragment.Msg_AlarmFragment.class);
        // The tab's own selected_cb, outside the rows, must check every row, so row 1 ends up
        // checked too.
        header.findViewById(R.id.selected_cb).performClick();
        idle(50);
        assertTrue(((CheckBox) row(list, 1, R.id.selected_cb)).isChecked());

        // The first back is consumed: onKeyDown returns true, the screen stays open, and delete
        // mode ends with the boxes hidden and cleared. Only the second back finishes.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(50);
        assertFalse(a.isFinishing());
        assertFalse(MvpBaseFragment.isDelete);
        assertEquals(View.GONE, row(list, 1, R.id.selected_cb).getVisibility());
        assertFalse(((CheckBox) row(list, 0, R.id.selected_cb)).isChecked());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tfTabIsHiddenForATimelineCameraAndTheLocalTabReloadsWhenShownAgain() throws Exception {
        // "timeline" set on IPC must hide the TF tab. DOORBELL, without it, shows the tab.
        P2PApi.getCamera(IPC).state.put("timeline", true);
        add(manager, IPC);
        MsgActivity a = openMessages(IPC);
        assertEquals(View.GONE, a.findViewById(R.id.tf_layout).getVisibility());

        a.findViewById(R.id.local_video_layout).performClick();
        // The local tab opens empty. A video stored afterwards must appear once the test switches
        // to alarms and back, which reloads the tab.
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.local_list_view, 0);
        store(IPC, 2, today9, 0, "new.mp4", "Living room");
        a.findViewById(R.id.alarm_layout).performClick();
        a.findViewById(R.id.local_video_layout).performClick();
        waitForRows(list, R.id.local_list_view, 1);

        MsgActivity other = openMessages(DOORBELL);
        assertEquals(View.VISIBLE, other.findViewById(R.id.tf_layout).getVisibility());
    }

    @Test
    public void volumeKeysNeitherCloseTheMessagesNorEndDeleteMode() {
        add(manager, IPC);
        store(IPC, 3, today9, 2, "a.jpg", "x");
        MsgActivity a = openMessages(IPC);
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.alarm_list_view, 1);
        // Volume up must leave the screen open. Volume down during delete mode must leave delete
        // mode on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());

        row(list, 0, R.id.item_view).performLongClick();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(MvpBaseFragment.isDelete);
    }

    @Test
    public void aRecreatedMessageScreenShowsOneTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class);
        // The screen is opened straight on IPC through "fragment_path". After switching to
        // pictures and recreating, the manager must hold two fragments with only one of them
        // shown.
        intent.putExtra("fragment_path", IPC);
        ActivityController<MsgActivity> c = Robolectric.buildActivity(MsgActivity.class, intent).setup();
        c.get().findViewById(R.id.picture_layout).performClick();
        idle(50);
        c.recreate();
        idle(50);
        int shown = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            shown += f.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
        assertEquals(2, c.get().getSupportFragmentManager().getFragments().size());
    }

    /** The threads running the 360 viewer's frame loop. */
    private static int frameThreads() {
        // Counts the threads with a run frame of PictureViewforQJActivity anywhere on their stack.
        // A thread counts once however many such frames it has. Inner classes carry a $ name, so
        // only run methods of the activity class itself match.
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(PictureViewforQJActivity.class.getName())
                        && e.getMethodName().equals("run")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** The 360 viewer opened on a picture as the picture tab opens it; its texture comes as on a device. */
    private static ActivityController<PictureViewforQJActivity> viewer(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewforQJActivity.class);
        intent.putExtra("path", path);
        ActivityController<PictureViewforQJActivity> c =
                Robolectric.buildActivity(PictureViewforQJActivity.class, intent).setup();
        // The view gets a SurfaceTexture, and the listener is called by hand at 320 by 180, so the
        // viewer starts drawing as if a surface had arrived.
        TextureView texture = c.get().findViewById(R.id.id_textureview);
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), 320, 180);
        return c;
    }

    private static String picture(int width, int height) throws Exception {
        // Writes a blank ARGB PNG named like 1600x1200.png to the app's files directory and
        // returns its path. Calling again with the same size overwrites that file.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void the360ViewerKeepsOneFrameThreadAcrossAPauseAndResume() throws Exception {
        // With a 1600 by 1200 picture there must be one frame thread. Pause and resume must not
        // add a second, and destroy must end it.
        ActivityController<PictureViewforQJActivity> c = viewer(picture(1600, 1200));
        waitFor(() -> frameThreads() == 1);
        c.pause().resume();
        pause(300);
        assertEquals(1, frameThreads());
        c.pause().stop().destroy();
        assertEquals(0, frameThreads());
    }

    @Test
    public void the360ViewerShowsAnOddSizedPicture() throws Exception {
        // 101 by 75 has odd sides on both axes. The frame loop must still be running 300 ms later.
        ActivityController<PictureViewforQJActivity> c = viewer(picture(101, 75));
        pause(300);
        assertEquals(1, frameThreads());
        c.pause().stop().destroy();
    }

    @Test
    public void afterADeleteAnAlarmPictureOpensItself() throws Exception {
        add(manager, IPC);
        // Rows are today 09:00, yesterday 09:00:00.001, then yesterday 09:00. Deleting row 1 moves
        // last up to row 1, where it becomes the first of yesterday.
        store(IPC, 3, today9, 2, "n1.jpg", "x");
        store(IPC, 3, today9 - DAY + 1, 2, "n2.jpg", "x");
        MessageBean last = store(IPC, 3, today9 - DAY, 2, "n3.jpg", "x");
        MsgActivity a = openMessages(IPC);
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.alarm_list_view, 3);

        // A long press selects the row.
        row(list, 1, R.id.item_view).performLongClick();
        tab(a, com.camera.fragment.Msg_AlarmFragment.class).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Only the reload dates the last row anew: it is now the first of yesterday.
        waitFor(() -> {
            RecyclerView.ViewHolder secondRow = list.findViewHolderForAdapterPosition(1);
            return list.getAdapter().getItemCount() == 2 && !MvpBaseFragment.isDelete && secondRow != null
                    && secondRow.itemView.findViewById(R.id.time_view).getVisibility() == View.VISIBLE;
        });

        row(list, 1, R.id.img_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        JSONArray paths = new JSONArray(next.getStringExtra("path_arr"));
        // The preview must open at the position whose path in the new list is last's file, not the
        // deleted row's.
        assertEquals(last.getLocalPath(), paths.getJSONObject(next.getIntExtra("position", -1)).getString("path"));
    }

    @Test
    public void afterAVideoWithAPictureIsDeletedTheOtherShowsNoPictureOfIt() {
        add(manager, IPC);
        MessageBean shot = store(IPC, 2, today9 + 1, 0, "shot.mp4", "Living room");
        MessageBean plain = store(IPC, 2, today9, 0, "plain.mp4", "Living room");
        // Only shot gets a width, a height, a 2000 ms duration and a frame at 1000000 µs through
        // the shadow retriever; plain has none.
        ShadowMediaMetadataRetriever.addMetadata(shot.getLocalPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(shot.getLocalPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(shot.getLocalPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(shot.getLocalPath(), 1000000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        MsgActivity a = openMessages(IPC);
        a.findViewById(R.id.local_video_layout).performClick();
        RecyclerView list = waitForRows(a.getWindow().getDecorView(), R.id.local_list_view, 2);
        // Row 0 is shot, the newer video, and its snapshot background is hidden.
        assertEquals(View.GONE, row(list, 0, R.id.snapshot_bg).getVisibility());

        row(list, 0, R.id.item_view).performLongClick();
        tab(a, com.camera.fragment.Msg_LocalFragment.class).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && !MvpBaseFragment.isDelete);
        idle(50);
        assertEquals(plain.getId(), MessageDao.getInstance(a).getMessageList(IPC, 2).get(0).getId());
        // plain moves up to row 0. Its snapshot background must show and its image must have no
        // background, so nothing drawn for shot stays on the reused row.
        assertEquals(View.VISIBLE, row(list, 0, R.id.snapshot_bg).getVisibility());
        assertEquals(null, row(list, 0, R.id.img_item).getBackground());
    }
}

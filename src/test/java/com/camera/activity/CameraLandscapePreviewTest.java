/*
 * Drives CameraLandscapePreview under Robolectric against the IPC camera added in setUp. Each
 * control is checked in two ways: by the view it changes, and by what sim(IPC) then holds in its
 * state or params. Every test opens the screen through open(), and most then call streaming() so
 * the render surface is showing before a control is pressed. rows(), pick() and find() reach into
 * the dialog shown last, so they only make sense right after a button has opened a picker. The
 * controller field keeps the activity's lifecycle so one test can leave the screen and come back.
 */
package com.camera.activity;

import static com.camera.activity.PlayerTestSupport.IPC;
import static com.camera.activity.PlayerTestSupport.add;
import static com.camera.activity.PlayerTestSupport.idle;
import static com.camera.activity.PlayerTestSupport.pause;
import static com.camera.activity.PlayerTestSupport.sim;
import static com.camera.activity.PlayerTestSupport.waitFor;
import static com.camera.activity.PlayerTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.camera.utils.FileHelper;
import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.camManager.CameraManager;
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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraLandscapePreviewTest {
    private CameraManager manager;
    private BCamera camera;
    /**
     * Set by open() and kept so the resolution test can pause, stop, restart and resume this same
     * activity.
     */
    private ActivityController<CameraLandscapePreview> controller;

    @Before
    public void setUp() {
        // Every screen opened by open() plays the IPC camera added to this manager.
        manager = PlayerTestSupport.start();
        camera = add(manager, IPC);
    }

    private CameraLandscapePreview open() {
        // The activity is told which camera to play by the "camHandler" extra, so the intent
        // carries the handler of the camera from setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraLandscapePreview.class)
                .putExtra("camHandler", camera.getCamHandler());
        controller = Robolectric.buildActivity(CameraLandscapePreview.class, intent).setup();
        // Idles 700 ms after setup() before a test looks at the screen.
        idle(700);
        return controller.get();
    }

    @Test
    public void liveStreamReachesTheRendererAndHidesTheStatusText() {
        CameraLandscapePreview a = open();
        View surface = a.findViewById(R.id.lands_surfaceview);
        waitFor(() -> surface.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.camera_status_txt).getVisibility());
        // A missing "stream" key reads as -1. The resolution test shows that the value equals the
        // size row picked, so a screen started with no pick plays at row 1.
        assertEquals(1, sim(IPC).state.optInt("stream", -1));
        assertTrue(camera.isPlaying());
    }

    private static ListView rows() {
        // Returns the first ListView found depth first in the decor of the latest dialog. A picker
        // must therefore be open when this is called.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    private static void pick(int row) {
        ListView list = rows();
        // Passes the row as position and as id, along with its child view. getChildAt counts only
        // laid out children, so the row must be on screen.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /**
     * Depth-first search in child order. It returns v itself if it has the type, else the first
     * match among its descendants, else null. A null v also gives null, because neither check
     * passes.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private void streaming(CameraLandscapePreview a) {
        // Waits for the render surface to show. The first test ties this to the live stream
        // reaching the renderer and hiding the status text.
        View surface = a.findViewById(R.id.lands_surfaceview);
        waitFor(() -> surface.getVisibility() == View.VISIBLE);
    }

    @Test
    public void offlineCameraShowsItsStatusAndATapReconnects() throws Exception {
        // With "lan" false and status -6 set before opening, the screen must settle on the offline
        // text instead of playing.
        sim(IPC).state.put("lan", false);
        camera.setStatus(-6);
        CameraLandscapePreview a = open();
        TextView status = a.findViewById(R.id.camera_status_txt);
        String offline = a.getString(R.string.camera_status_offline);
        waitFor(() -> offline.equals(status.getText().toString()));
        assertEquals(View.VISIBLE, status.getVisibility());
        // "lan" is turned back on before the tap, so the reconnect the click starts can reach the
        // camera. The status must end at 1.
        sim(IPC).state.put("lan", true);
        status.performClick();
        // back online, the stream plays again and its first frame hides the text
        waitFor(() -> status.getVisibility() == View.GONE);
        assertEquals(1, camera.getStatus());
    }

    @Test
    public void audioButtonOpensAndClosesTheCamerasSound() {
        CameraLandscapePreview a = open();
        streaming(a);
        a.findViewById(R.id.audio_btn).performClick();
        // The first click must set "sound" on the camera and start audio in the camera's decoder.
        // The second click must clear both.
        waitFor(() -> sim(IPC).state.optBoolean("sound"));
        assertTrue(camera.getCameraDecoder().isAudioPlaying());
        a.findViewById(R.id.audio_btn).performClick();
        waitFor(() -> !sim(IPC).state.optBoolean("sound"));
        assertFalse(camera.getCameraDecoder().isAudioPlaying());
    }

    @Test
    public void holdingTalkSendsMicrophoneDataToTheCamera() {
        CameraLandscapePreview a = open();
        streaming(a);
        View talk = a.findViewById(R.id.talk_iv);
        // The down event at (5, 5) lands inside the talk view. "talk" must be on at once with no
        // wait, while the byte count is only expected to grow afterwards.
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(sim(IPC).state.optBoolean("talk"));
        waitFor(() -> sim(IPC).state.optLong("talk_bytes") > 0);
        touch(talk, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(sim(IPC).state.optBoolean("talk"));
        // The count taken at release must not change over the next 300 ms, so no microphone data
        // is sent once the button is up.
        long sent = sim(IPC).state.optLong("talk_bytes");
        idle(300);
        assertEquals(sent, sim(IPC).state.optLong("talk_bytes"));
    }

    @Test
    public void snapshotSavesTheFrameAsJpegAndAPictureMessage() {
        // External storage is reported mounted before opening. The snapshot is then read back as
        // the single type 1 message of this camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraLandscapePreview a = open();
        streaming(a);
        a.findViewById(R.id.takeimg_btn).performClick();
        MessageDao dao = MessageDao.getInstance(a);
        waitFor(() -> dao.getMessageList(IPC, 1).size() == 1);
        MessageBean row = dao.getMessageList(IPC, 1).get(0);
        // The name must be 8 digits, an underscore, 6 digits, then _, the camera id and _1.jpg.
        // The decoded picture must be 640 by 360.
        assertTrue(new File(row.getLocalPath()).getName().matches("\\d{8}_\\d{6}_" + IPC + "_1\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(row.getLocalPath());
        assertEquals(640, picture.getWidth());
        assertEquals(360, picture.getHeight());
    }

    @Test
    public void recordingWritesTheStreamToAnMp4AndAVideoMessage() throws Exception {
        CameraLandscapePreview a = open();
        streaming(a);
        // Files touched up to one second before the click still count. A file only counts if it
        // has the camera id in its name and is over 20000 bytes, which shows that frames are being
        // written.
        long since = System.currentTimeMillis() - 1000;
        a.findViewById(R.id.record_btn).performClick();
        // frames of the stream are written as they come
        waitFor(() -> {
            File[] files = new File(FileHelper.VIDEO_PATH).listFiles();
            // listFiles gives null while the folder is missing. The empty array then fails this
            // check, and the wait goes on.
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().contains(IPC) && f.lastModified() >= since && f.length() > 20000) {
                    return true;
                }
            }
            return false;
        });
        // while recording the screen cannot be left
        a.findViewById(R.id.back_btn).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.record_btn).performClick();
        // After the second click stops recording and P2PApi is flushed, exactly one type 2 message
        // must exist for the camera.
        P2PApi.flush();
        List<MessageBean> rows = MessageDao.getInstance(a).getMessageList(IPC, 2);
        assertEquals(1, rows.size());
        byte[] mp4 = Files.readAllBytes(new File(rows.get(0).getLocalPath()).toPath());
        // Bytes 4 to 7 of an MP4 hold the first box type, "ftyp". ISO-8859-1 maps each byte to one
        // char, so contains and indexOf search the raw bytes.
        assertEquals("ftyp", new String(mp4, 4, 4, "US-ASCII"));
        assertTrue(new String(mp4, "ISO-8859-1").contains("moov"));
        // JPEG pictures of the frames are in the file
        assertTrue(new String(mp4, "ISO-8859-1").indexOf("\u00ff\u00d8\u00ff") > 0);
    }

    @Test
    public void resolutionSwitchesEndStreamingAtThePickedSizeWhichIsKeptOnReturn() {
        CameraLandscapePreview a = open();
        streaming(a);
        // The rows are picked in the order 0, 1, 0. Each pick must close the dialog and leave
        // "stream" equal to the row, so the size index is the list position.
        for (int row : new int[]{0, 1, 0}) {
            a.findViewById(R.id.resolution_btn).performClick();
            // the camera is busy while the size is picked, so what the app sends waits for it
            synchronized (sim(IPC)) {
                pick(row);
                pause(50);
            }
            // The dialog must already be closed while sim(IPC) is still locked. Only the camera
            // side waits.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> sim(IPC).state.optInt("stream", -1) == row);
        }
        // left and back: the stream starts again at the picked size
        controller.pause().stop().restart().resume();
        idle(700);
        waitFor(() -> sim(IPC).state.optInt("stream", -1) == 0);
    }

    @Test
    public void irCutPickerSendsTheChoiceToTheCamera() {
        CameraLandscapePreview a = open();
        streaming(a);
        a.findViewById(R.id.ircut_btn).performClick();
        // the camera reported Auto: the picker opens on it
        assertEquals(1, rows().getCheckedItemPosition());
        // Row 2 must arrive as ircut 2 in the camera's params under "8229".
        pick(2);
        P2PApi.flush();
        assertEquals(2, sim(IPC).params().optJSONObject("8229").optInt("ircut"));
    }

    @Test
    public void flipAndMirrorButtonsSetBothBitsOfTheCamerasFlip() {
        CameraLandscapePreview a = open();
        streaming(a);
        // Up-down toggles the value 1 and left-right toggles the value 2. Flip goes 0 to 1, then 1
        // | 2 = 3, then up-down clears 1 and leaves 2.
        a.findViewById(R.id.up_down_btn).performClick();
        P2PApi.flush();
        assertEquals(1, sim(IPC).params().optJSONObject("8229").optInt("flip"));
        a.findViewById(R.id.left_rigth_btn).performClick();
        P2PApi.flush();
        assertEquals(3, sim(IPC).params().optJSONObject("8229").optInt("flip"));
        a.findViewById(R.id.up_down_btn).performClick();
        P2PApi.flush();
        assertEquals(2, sim(IPC).params().optJSONObject("8229").optInt("flip"));
    }

    @Test
    public void flingLeftTurnsTheCameraRight() {
        CameraLandscapePreview a = open();
        streaming(a);
        View surface = a.findViewById(R.id.lands_surfaceview);
        // Down at x 250, move to 180, up at 100, all within 40 ms with y fixed at 100. This
        // horizontal fling to the left must give a positive pan and leave tilt at 0.
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 180, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(() -> sim(IPC).state.optInt("pan") > 0);
        assertEquals(0, sim(IPC).state.optInt("tilt"));
    }
}

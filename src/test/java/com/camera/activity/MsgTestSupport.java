package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.camera.fragment.MvpBaseFragment;
import com.camera.fragment.Msg_TfVideoFragment;
import com.p2p.sdk.P2PApi;
import com.p2p.sdk.SimCamera;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Simulated cameras stored in the app, stored messages, and waiting for what arrives. */
final class MsgTestSupport {
    static final String IPC = "HOW-000001-AAAAA";
    static final String DOORBELL = "HOW-000002-BBBBB";
    static final String NO_CARD = "HOW-000003-CCCCC";
    static final String QJ = "HOW-000004-DDDDD";
    static final long DAY = 24L * 3600 * 1000;

    private MsgTestSupport() {
    }

    /** A fresh library and manager; no delete or download mode left over from another test. */
    static CameraManager start() {
        P2PApi.reset();
        MvpBaseFragment.isDelete = false;
        Msg_TfVideoFragment.isDownLoading = false;
        CameraManager manager = CameraManager.getDeviceManager(RuntimeEnvironment.getApplication());
        manager.initialize();
        return manager;
    }

    /** Stores the simulated camera id and waits until it is online. */
    static BCamera add(CameraManager manager, String id) {
        SimCamera sim = P2PApi.getCamera(id);
        CameraBean bean = new CameraBean();
        bean.setDevID(id);
        bean.setUsername(sim.getUser());
        bean.setPassword(sim.getPassword());
        bean.setDeviceType(sim.getType());
        bean.setDevName(sim.getName());
        BCamera camera = new Camera();
        camera.setCameraBean(bean);
        manager.addCamera(camera);
        P2PApi.flush();
        assertEquals(1, camera.getStatus());
        return camera;
    }

    /** A stored message of the camera with a file of its own (a path of "" when file is null). */
    static MessageBean store(String did, int msgType, long time, int alarmType, String file, String message) {
        MessageBean bean = new MessageBean();
        bean.setDid(did);
        bean.setMsgType(msgType);
        bean.setTime(time);
        bean.setAlarmType(alarmType);
        bean.setMessage(message);
        bean.setLocalPath("");
        if (file != null) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), file);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            bean.setLocalPath(f.getAbsolutePath());
        }
        MessageDao.getInstance(RuntimeEnvironment.getApplication()).insert(bean);
        return bean;
    }

    static MsgActivity openMessages(String devID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class);
        intent.putExtra("fragment_path", devID);
        return Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
    }

    /** Runs the main looper (and its clock, by little steps) until cond holds, at most 8 s. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the list id under root shows count rows, laid out, and returns it. */
    static RecyclerView waitForRows(View root, int id, int count) {
        waitFor(() -> {
            RecyclerView list = root.findViewById(id);
            return list != null && list.getAdapter().getItemCount() == count
                    && (count == 0 || list.findViewHolderForAdapterPosition(0) != null);
        });
        return root.findViewById(id);
    }

    /** The view id of row position of the list. */
    static <T extends View> T row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}

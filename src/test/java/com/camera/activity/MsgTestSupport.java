/*
 * Helpers for the message-screen tests. They clear the fragments' static delete and download flags
 * before starting the simulated cameras, store message rows with small files in the message
 * database, and launch MsgActivity for one camera id. They also wait on and read rows of a
 * RecyclerView. startMessages must run first in each test, because the flags are static and an
 * earlier test can leave them set.
 */
package com.camera.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.camera.fragment.MvpBaseFragment;
import com.camera.fragment.Msg_TfVideoFragment;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stored messages and the message screen, on the simulated cameras of PlayerTestSupport. */
final class MsgTestSupport {
    /**
     * The alarm camera of PlayerTestSupport serves here as the camera without a card.
     */
    static final String NO_CARD = PlayerTestSupport.ALARM_CAM;
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;

    private MsgTestSupport() {
    }

    /** A fresh library and manager; no delete or download mode left over from another test. */
    static CameraManager startMessages() {
        MvpBaseFragment.isDelete = false;
        Msg_TfVideoFragment.isDownLoading = false;
        return PlayerTestSupport.start();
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
            // The file goes in the app's files directory under the given name, and its three bytes
            // give it a non-zero length.
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), file);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            } catch (IOException e) {
                // A failed write fails the test as an assertion error instead of a checked
                // exception.
                throw new AssertionError(e);
            }
            bean.setLocalPath(f.getAbsolutePath());
        }
        MessageDao.getInstance(RuntimeEnvironment.getApplication()).insert(bean);
        return bean;
    }

    /**
     * setup() runs the activity through create, start and resume before it is returned.
     */
    static MsgActivity openMessages(String devID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class);
        intent.putExtra("fragment_path", devID);
        return Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
    }

    /** Waits until the list id under root shows count rows, laid out, and returns it. */
    static RecyclerView waitForRows(View root, int id, int count) {
        // Polls until the list has exactly count items and, unless count is 0, a bound holder at
        // position 0, which exists only after layout.
        PlayerTestSupport.waitFor(() -> {
            RecyclerView list = root.findViewById(id);
            return list != null && list.getAdapter().getItemCount() == count
                    && (count == 0 || list.findViewHolderForAdapterPosition(0) != null);
        });
        return root.findViewById(id);
    }

    /** The view id of row position of the list. */
    static <T extends View> T row(RecyclerView list, int position, int id) {
        // The position must be laid out on screen, as waitForRows ensures for position 0.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}

/*
 * Opens a TF-card record on the bound camera, points the camera's stream at a renderer and turns
 * the camera's progress events into a running byte position for the view. initPresenter looks up
 * the camera and starts playback. playTfPos closes the open record before reopening it at a new
 * offset. stopTfRecord, onDestory and an offline status clear playing, so progress events that
 * arrive later are dropped. position, playing and firstProgress are shared between the calling
 * thread and the camera's event thread, and the view is only reached through postToView.
 */
package com.camera.presenter;

import com.camera.bean.Contants;
import com.camera.component.QJShareRender;
import com.camera.component.ShaderRender;
import com.camera.view.ICameraPlayTfVideoView;
import com.renretia.camManager.BCamera;

/**
 * Plays one TF-card recording of a camera into a renderer. The camera delivers the record's frames
 * to the renderer it was given and reports the progress as parameter 10000: the bytes played since
 * its previous report. The position (bytes from the start of the record) is handed to the view as
 * playPos. It may be created on any thread; view calls run on the main thread.
 */
public class CameraPlayTfVideoPresenter extends BasePresenter<ICameraPlayTfVideoView> {
    /**
     * Parameter code of the progress event; onGetParamsEvent ignores every other code.
     */
    private static final long PLAY_PROGRESS = 10000;

    private BCamera camera;
    private String filePath;
    /**
     * Byte offset from the record's start: set to the start offset on each open and advanced by
     * each progress report.
     */
    private volatile int position = 0;
    /**
     * Gate for progress events: false after stop, destroy or an offline status, so reports
     * arriving afterwards change nothing.
     */
    private volatile boolean playing = false;
    /**
     * True until the first progress report after playTfRecord, which also hides the status view;
     * playTfPos does not reset it, so a seek leaves the view as it is.
     */
    private boolean firstProgress = true;

    public void initPresenter(String camID, ShaderRender shaderRender, String filePath) {
        initPresenter(camID, shaderRender, filePath, 0);
    }

    /**
     * offsetTime is passed on as the byte offset to open at; an unknown ID leaves camera null and
     * playTfRecord then returns at once.
     */
    public void initPresenter(String camID, ShaderRender shaderRender, String filePath, int offsetTime) {
        camera = cameraManager.getCamera(camID);
        playTfRecord(shaderRender, filePath, offsetTime);
    }

    /**
     * The 360 camera's records: the frames go to the fisheye renderer behind render.
     */
    public void initQJPresenter(String camID, QJShareRender render, String filePath) {
        // The QJShareRender goes where a ShaderRender is expected, so playback takes the same path
        // as the plain player, from offset 0.
        initPresenter(camID, render, filePath, 0);
    }

    /**
     * Plays filePath from offset (bytes) into shaderRender.
     */
    public void playTfRecord(ShaderRender shaderRender, String filePath, int offset) {
        if (null == camera) {
            return;
        }
        this.filePath = filePath;
        // Only status 1 plays; any other shows the camera's status text and leaves playing and the
        // record untouched.
        if (camera.getStatus() != 1) {
            showStatus(Contants.getOnlineStatusString(camera.getStatus(), context));
            return;
        }
        // The renderer is reset and bound as the stream target before the record is opened, so
        // frames from the open reach it.
        shaderRender.reset();
        camera.setStreamCallBack(shaderRender, 0);
        // State is set before openTfRecord so that a progress event fired during or right after
        // the open counts from offset, not from the old position.
        position = offset;
        firstProgress = true;
        playing = true;
        camera.openTfRecord(filePath, offset);
    }

    public void stopTfRecord(String filePath) {
        // Cleared before the null checks, so a stop always silences progress events, even with no
        // camera or no path.
        playing = false;
        if (null == camera || filePath == null) {
            return;
        }
        camera.closeTfRecord(filePath);
    }

    /**
     * Moves the playback of filePath to offset (bytes).
     */
    public void playTfPos(String filePath, int offset) {
        if (null == camera) {
            return;
        }
        // Only a record this presenter still counts as playing is closed; after stopTfRecord it
        // was already closed.
        if (playing && this.filePath != null) {
            camera.closeTfRecord(this.filePath);
        }
        this.filePath = filePath;
        // Unlike playTfRecord, the status check and renderer reset are skipped: the stream target
        // stays as bound earlier.
        position = offset;
        playing = true;
        camera.openTfRecord(filePath, offset);
    }

    /**
     * The record's sound on or off.
     */
    public void setIsPlayAudio(boolean isPlayAudio) {
        if (null == camera) {
            return;
        }
        camera.setRecordAudio(isPlayAudio);
    }

    public void stopPlayAudio() {
        setIsPlayAudio(false);
    }

    @Override
    public void onDestory() {
        playing = false;
        if (null != camera) {
            camera.endRecordAudio();
        }
        // Removes pending posts to the view so none run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onGetParamsEvent(long camHandler, long status, String result) {
        // Only progress events for this camera's handle, while playing, count.
        if (null == camera || camHandler != camera.getCamHandler() || status != PLAY_PROGRESS || !playing) {
            return;
        }
        int played;
        try {
            // Example: position 4096 and result " 2048 " give playPos(6144). Text that is not a
            // number is dropped without changing position.
            played = Integer.parseInt(result.trim());
        } catch (NumberFormatException e) {
            return;
        }
        position += played;
        // Copied into finals so the posted lambda shows this report's values, not those of a later
        // one.
        final int pos = position;
        final boolean first = firstProgress;
        firstProgress = false;
        postToView(view -> {
            if (first) {
                view.hideOnlineStatusView();
            }
            view.playPos(pos);
        });
    }

    @Override
    public void onCameraStatusChangeEvent(long camHandler, int status) {
        // Any status other than 1 stops the counting and shows its text; the record itself is not
        // closed here.
        if (null == camera || camHandler != camera.getCamHandler() || status == 1) {
            return;
        }
        playing = false;
        showStatus(Contants.getOnlineStatusString(status, context));
    }

    private void showStatus(final String text) {
        postToView(view -> view.cameraOnLineStatusShow(text));
    }
}

/*
 * Connects the camera list screen with CameraManager. Each event override looks the camera up by
 * handle and drops the event if it is gone. When a camera comes online, a snapshot is requested;
 * its JPEG is saved by ImageLoader before the row is told. Answers about the 433 zone state and
 * the battery redraw the row. User actions (refresh, delete, arm or disarm) go the other way, to
 * cameraManager or to the camera.
 */
package com.camera.presenter;

import com.camera.utils.ImageLoader;
import com.camera.view.ICameraListView;
import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera list: hands the stored cameras to the list, keeps each camera's snapshot for it, passes
 * status changes on, reconnects on refresh, deletes cameras and sends the 433 arm/disarm command.
 * Camera events arrive on the library's thread; the list is called on the main thread, except
 * loadCameraList and onCameraAddComplete, which post to it themselves.
 */
public class CameraListPresenter extends BasePresenter<ICameraListView> {
    /** Snapshot request; the JPEG comes back as onCameraSnapShotEvent. */
    private static final int CMD_GET_SNAPSHOT = 24597;
    /** Battery level answer. */
    private static final int CMD_GET_BATTERY = 24579;
    /** 433 zones: "zonestatus" 1 armed, 0 disarmed. */
    private static final int CMD_GET_ALARM433 = 24767;
    /** 433 command {"command","value","zone","sit"}: command 1 arms, 0 disarms. */
    private static final int CMD_SET_ALARM433 = 24766;

    /**
     * deleteCamera ignores the boolean that either method returns.
     */
    public interface IDeleteCameraResult {
        boolean onSuccess();

        boolean onFail();
    }

    /** Hands the stored cameras to the list. */
    public void loadCameraList() {
        ICameraListView view = getIView();
        if (view != null) {
            view.loadCameraList(cameraManager.getCameraList());
        }
    }

    /** Reconnects every camera that is not online; their new status comes as status changes. */
    public void freshConnectCamera() {
        for (BCamera camera : cameraManager.getCameraList()) {
            // Status 1 counts as online here and in onCameraStatusChangeEvent; every other status
            // is reconnected.
            if (camera.getStatus() != 1) {
                camera.connectCamera();
            }
        }
        // freshComplete is posted as soon as the connectCamera calls return, before any status
        // change they cause.
        postToView(view -> view.freshComplete());
    }

    /** Disconnects the camera and removes it from the store; result called on this thread. */
    public void deleteCamera(BCamera camera, IDeleteCameraResult result) {
        // Membership is checked by handle, so a camera no longer held by the manager ends in
        // onFail and nothing is deleted.
        if (cameraManager.getCamera(camera.getCamHandler()) == null) {
            result.onFail();
            return;
        }
        cameraManager.deleteCamera(camera);
        result.onSuccess();
    }

    public void setAlarm433Param(final BCamera camera, final String json) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool so the call into the camera does not block the caller; the JSON
                // is passed on unchanged.
                camera.SetCameraParam(CMD_SET_ALARM433, json);
            }
        });
    }

    @Override
    public void onCameraStatusChangeEvent(final long camHandler, final int status) {
        // Only status 1 asks for a snapshot, but every status, 1 included, still goes to the list.
        if (status == 1) {
            BCamera camera = cameraManager.getCamera(camHandler);
            if (camera != null) {
                camera.GetCameraParam(CMD_GET_SNAPSHOT);
            }
        }
        postToView(view -> view.cameraStatusChange(camHandler, status));
    }

    @Override
    public void onCameraSnapShotEvent(final long camHandler, byte[] picData, int picLen) {
        BCamera camera = cameraManager.getCamera(camHandler);
        // The image is saved under the device ID; if the camera is unknown or the save fails, the
        // list hears nothing.
        if (camera == null || !ImageLoader.getInstance().saveImage(camera.getCameraBean().getDevID(), picData, picLen)) {
            return;
        }
        postToView(view -> view.cameraSnapShot(camHandler, true));
    }

    @Override
    public void onGetParamsEvent(long camHandler, long code, String result) {
        BCamera camera = cameraManager.getCamera(camHandler);
        if (camera == null) {
            return;
        }
        if (code == CMD_GET_ALARM433) {
            try {
                // The list keeps zone_arming 0 for armed, 1 for disarmed.
                int zone_arming = new JSONObject(result).getInt("zonestatus") == 1 ? 0 : 1;
                // An unchanged state returns without a redraw. For example, zonestatus 1 gives 0,
                // and if the camera already holds 0 nothing more happens.
                if (zone_arming == camera.getZone_arming()) {
                    return;
                }
                camera.setZone_arming(zone_arming);
            } catch (JSONException e) {
                LogUtil.printLog("433 zones: " + e);
                return;
            }
        } else if (code != CMD_GET_BATTERY) {
            return;
        }
        updateCamera(camera);
    }

    @Override
    public void onCameraAddEvent(long camHandler) {
        BCamera camera = cameraManager.getCamera(camHandler);
        ICameraListView view = getIView();
        if (camera != null && view != null) {
            // Called directly on the event thread, with no postToView.
            view.onCameraAddComplete(camera);
        }
    }

    @Override
    public void onCameraUpdateEvent(long camHandler) {
        BCamera camera = cameraManager.getCamera(camHandler);
        if (camera != null) {
            updateCamera(camera);
        }
    }

    @Override
    public void onCameraListReloadEvent() {
        // Runs on the event thread, as loadCameraList does not post.
        loadCameraList();
    }

    /** Redraws the camera's row on the main thread. */
    private void updateCamera(final BCamera camera) {
        postToView(view -> view.onCameraUpdateComplete(camera));
    }
}

/*
 * Connects the camera whose access point the phone has joined. connectCam either reconnects a
 * camera that is already stored, or builds a CameraBean with the default login and adds it through
 * cameraManager. The camID it keeps filters later status events, so only that camera's changes
 * reach the view. The view is called directly on the event thread.
 */
package com.camera.presenter;

import com.camera.bean.Contants;
import com.camera.view.ICameraAPConfigView;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;

/**
 * Adds the camera found as an access point "HOW-...": once the phone is on that access point, the
 * camera whose ID is the access point's name is stored and connected.
 */
public class CameraAPConfigPresenter extends BasePresenter<ICameraAPConfigView> {
    private String camID;

    /**
     * Stores the camera camID with the default login (admin / Contants.DEFAULT_CAM_PWD) and connects
     * it; a camera stored already is connected again.
     */
    public void connectCam(String camID) {
        // Saved before either branch, so the status filter below matches the camera in both the
        // reconnect and the new-camera case.
        this.camID = camID;
        BCamera camera = cameraManager.getCamera(camID);
        if (camera != null) {
            camera.connectCamera();
            return;
        }
        CameraBean bean = new CameraBean();
        // A new camera is stored under the fixed name "IPCAM"; the ID from the access point tells
        // cameras apart.
        bean.setDevName("IPCAM");
        bean.setDevID(camID);
        bean.setUsername("admin");
        bean.setPassword(Contants.DEFAULT_CAM_PWD);
        camera = new Camera();
        camera.setCameraBean(bean);
        cameraManager.addCamera(camera);
    }

    /** Status changes of the camera being set up go to the view. */
    @Override
    public void onCameraStatusChangeEvent(long camHandler, int status) {
        BCamera camera = cameraManager.getCamera(camHandler);
        ICameraAPConfigView view = getIView();
        // Events for other cameras, or events that arrive before connectCam has set camID, are
        // dropped: equals against a null camID never matches.
        if (view != null && camera != null && camera.getCameraBean().getDevID().equals(camID)) {
            view.cameraStatusChange(camera, status);
        }
    }
}

/*
 * Callbacks from the access-point setup presenter: camera status changes and the results of
 * parameter set and get requests.
 */
package com.camera.view;

import com.renretia.camManager.BCamera;

/**
 * The access-point setup screen as CameraAPConfigPresenter sees it.
 */
public interface ICameraAPConfigView {
    void cameraStatusChange(BCamera camera, int status);

    void onSetParamResult(int cmdID);

    void onGetParamResult(long paramValue, String userData);
}

package com.camera.view;

import com.renretia.camManager.BCamera;

/**
 * A camera setting screen as CameraSettingPresenter sees it. The get and set results may arrive
 * off the UI thread.
 */
public interface ICameraSettingView {
    /** The camera the screen works on, once the presenter has found it. */
    void onShowEditCamInfo(BCamera camera);

    /** The camera's answer to a get: the code that was asked and its JSON text. */
    void onGetParamResult(long paramId, String json);

    /** The camera's result of a set: the code that was sent, 1 done, 0 refused. */
    void onSetParamResult(long paramId, int result);
}

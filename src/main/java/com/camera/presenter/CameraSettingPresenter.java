/*
 * A thin command layer between the settings screens and one BCamera. Each public get or set maps
 * to one request code and goes through get or set, which drop the request when no camera is bound.
 * Answers come back through onGetParamsEvent and onSetParamsEvent, are filtered to this camera's
 * handle and passed to the view unchanged, tagged with their code so each screen picks out its
 * own. Several getters share GET_PARAMS, so those screens read their fields from the same answer.
 * The account change is the one request with a follow-up: setUserInfo keeps the new admin name and
 * password, and a successful SET_USER answer moves the stored login to them.
 */
package com.camera.presenter;

import android.opengl.GLSurfaceView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraBean;
import com.camera.view.ICameraSettingView;

/**
 * The camera setting screens' presenter: each get sends its code to the camera and the answer
 * reaches the view as onGetParamResult(code, json); each set sends its code with the screen's JSON
 * and the camera's result reaches the view as onSetParamResult(code, result). Answers arrive on the
 * camera library's thread.
 */
public class CameraSettingPresenter extends BasePresenter<ICameraSettingView> {
    /** Device info {sys_ver, alias, deviceid, mac, wifimac, externwifi}. */
    private static final int GET_DEVICE_INFO = 24577;
    /** The parameters most screens read: alarm, time, mail, users and Wi-Fi status. */
    private static final int GET_PARAMS = 24578;
    /**
     * Request codes; the same number comes back as status in onGetParamsEvent, which is how the
     * view tells answers apart.
     */
    private static final int GET_SDCARD = 24582;
    private static final int GET_WIFI_SCAN = 24618;
    private static final int GET_433_LIST = 24767;
    private static final int GET_LANGUAGE = 24775;
    private static final int GET_BUZZER = 24809;
    private static final int GET_ALARM_TIME = 24812;
    private static final int GET_RUN_TIME = 24838;
    private static final int GET_RECORD_TIME = 24839;

    /**
     * Set codes; of these, onSetParamsEvent acts on SET_USER itself, and all of them reach the
     * view as nType.
     */
    private static final int SET_ALARM = 24588;
    private static final int SET_USER = 24590;
    private static final int SET_MAIL = 24592;
    private static final int SET_WIFI = 24593;
    private static final int SET_TIME = 24595;
    private static final int SET_SDCARD = 24617;
    private static final int SET_FIRMWARE = 24620;
    private static final int SET_433 = 24766;
    private static final int SET_433_MATCH = 24768;
    private static final int SET_LANGUAGE = 24774;
    private static final int SET_BUZZER = 24808;
    private static final int SET_ALARM_TIME = 24813;
    private static final int SET_RECORD_TIME = 24840;

    /** Stream resolution of the preset screen's live view (as the players start with). */
    private static final int RESOLUTION = 1;

    /**
     * Null when initPresenter got an unknown ID; get, set and the stream calls then do nothing.
     */
    private BCamera camera;
    /** The admin account being set; the app logs in with it once the camera took it. */
    private String newAdminName, newAdminPwd;

    /**
     * Binds the presenter to the stored camera with this ID and hands it to the view. An unknown
     * ID leaves the presenter without a camera: every request is then dropped.
     */
    public void initPresenter(String camID) {
        camera = cameraManager.getCamera(camID);
        // Without an attached view the camera is bound but not shown.
        if (camera != null && getIView() != null) {
            getIView().onShowEditCamInfo(camera);
        }
    }

    public BCamera getCamera() {
        return camera;
    }

    /**
     * Every getter goes through here, so with no camera the request is dropped and no answer ever
     * reaches the view.
     */
    private void get(int code) {
        if (camera != null) {
            camera.GetCameraParam(code);
        }
    }

    /**
     * json is passed on as given; the camera's nResult is the only report of a payload it refused.
     */
    private void set(int code, String json) {
        if (camera != null) {
            camera.SetCameraParam(code, json);
        }
    }

    /**
     * Two requests, so the view gets two onGetParamResult calls, one per code, in the order the
     * camera answers.
     */
    public void getCameraInfo() {
        get(GET_DEVICE_INFO);
        get(GET_RUN_TIME);
    }

    public void getAlarmParam() {
        get(GET_PARAMS);
    }

    public void setAlarmParam(String json) {
        set(SET_ALARM, json);
    }

    public void getAlarmTimeParam() {
        get(GET_ALARM_TIME);
    }

    public void setAlarmTimeParam(String json) {
        set(SET_ALARM_TIME, json);
    }

    public void getRecordTimeParam() {
        get(GET_RECORD_TIME);
    }

    public void setRecordTimeParam(String json) {
        set(SET_RECORD_TIME, json);
    }

    public void getSdCardParam() {
        get(GET_SDCARD);
    }

    public void setSdCardParam(String json) {
        set(SET_SDCARD, json);
    }

    /** Formats the camera's SD card; the result comes with the SD card set's code. */
    public void formartSdcard() {
        set(SET_SDCARD, "{\"format\":1}");
    }

    /**
     * Same request as getAlarmParam; the time screen reads its fields from the shared answer.
     */
    public void getCameraTime() {
        get(GET_PARAMS);
    }

    public void setCameraTime(String json) {
        set(SET_TIME, json);
    }

    public void getCameraMail() {
        get(GET_PARAMS);
    }

    public void setCameraMail(String json) {
        set(SET_MAIL, json);
    }

    public void getUserInfo() {
        get(GET_PARAMS);
    }

    /** Sends the accounts; once the camera took them the app logs in with the new admin account. */
    public void setUserInfo(String adminName, String adminPwd, String json) {
        // Kept until the SET_USER answer; a second setUserInfo before that answer overwrites them.
        newAdminName = adminName;
        newAdminPwd = adminPwd;
        set(SET_USER, json);
    }

    /** The Wi-Fi status and the networks the camera sees (two answers). */
    public void getWifiStatus() {
        get(GET_PARAMS);
        get(GET_WIFI_SCAN);
    }

    public void setWifiParam(String json) {
        set(SET_WIFI, json);
    }

    public void getLanParam() {
        get(GET_LANGUAGE);
    }

    public void setLanParam(String json) {
        set(SET_LANGUAGE, json);
    }

    public void getLedParam() {
        get(GET_BUZZER);
    }

    public void setLedParam(String json) {
        set(SET_BUZZER, json);
    }

    /** Tells the camera to install the firmware {version, url}. */
    public void updateFirmware(String json) {
        set(SET_FIRMWARE, json);
    }

    /**
     * Whether the camera has the breathing light that the close / blue / orange buttons switch
     * (an "HXD" firmware build).
     */
    public boolean checkhxd() {
        // No camera means no breathing light.
        if (camera == null) {
            return false;
        }
        String version = camera.getCameraBean().getSysVer();
        // Upper-cased first, so "hxd" anywhere in the version counts too.
        return version != null && version.toUpperCase().contains("HXD");
    }

    public void ControlCameraPTZ(int command) {
        if (camera != null) {
            camera.ControlCameraPTZ(command);
        }
    }

    /** Stores the edited camera; with needReLogin it logs in again with its new ID, user and password. */
    public void editCamera(BCamera camera, boolean needReLogin) {
        // Stores the camera passed in, which need not be the one this presenter is bound to.
        cameraManager.updateCamera(camera, needReLogin);
    }

    public void getAlarm433List() {
        get(GET_433_LIST);
    }

    /** A command {command, value, zone, sit} for the 433 table: 0/1 arm, 2 sound, 3 preset, 4 delete, 5 switch. */
    public void setAlarm433Param(String json) {
        set(SET_433, json);
    }

    /** Starts pairing a sensor {zone, sit, clearall, alarm433type, alarm433name}. */
    public void setAlarm433MatchCode(String json) {
        set(SET_433_MATCH, json);
    }

    public void playStream(GLSurfaceView.Renderer render) {
        if (camera == null) {
            return;
        }
        // The stream target is bound on the calling thread; playStream itself runs on
        // poolExecutor, off the calling thread.
        camera.setStreamCallBack(render, 0);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                camera.playStream(RESOLUTION);
            }
        });
    }

    public void stopStream() {
        if (camera != null) {
            camera.closeStream();
        }
    }

    @Override
    public void onGetParamsEvent(long camHandler, long status, String result) {
        // Answers for other cameras' handles are ignored.
        if (camera == null || camHandler != camera.getCamHandler()) {
            return;
        }
        if (getIView() != null) {
            getIView().onGetParamResult(status, result);
        }
    }

    @Override
    public void onSetParamsEvent(long camHandler, long nType, int nResult) {
        if (camera == null || camHandler != camera.getCamHandler()) {
            return;
        }
        // Only a successful SET_USER (nResult 1) that follows a setUserInfo moves the stored
        // login.
        if (nType == SET_USER && nResult == 1 && newAdminName != null) {
            // The app logs in as the camera's admin; it keeps doing so under the new account.
            CameraBean bean = camera.getCameraBean();
            // Compared with the camera's admin name; when the app is logged in under another name,
            // the stored login stays as it is.
            if (bean.getUsername().equals(camera.getAdminUser())) {
                bean.setUsername(newAdminName);
                bean.setPassword(newAdminPwd);
                // true makes the manager log in again with the new name and password.
                cameraManager.updateCamera(camera, true);
            }
            // Cleared once the successful answer has come, so a later SET_USER answer cannot reuse
            // the name.
            newAdminName = null;
        }
        if (getIView() != null) {
            // The view hears the result after the stored login was updated.
            getIView().onSetParamResult(nType, nResult);
        }
    }
}

/*
 * Callbacks keyed either by camera handle or by view position, so one implementation serves both
 * the single and the four-way layout. Live status, play start, IR-cut and flip, downloads, TF
 * lists, alarm pictures, parameter answers and TF byte counts all arrive through it.
 */
package com.camera.view;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;

import java.util.List;

/**
 * What the live-view and TF players show for CameraPlayPresenter. Position 0 is the single view,
 * 1 to 4 the quadrants of the four view.
 */
public interface ICameraPlayView {
    void cameraStatusChange(long camHandler, int status);

    void cameraLoadComplete(List<BCamera> cameras);

    void cameraOnLineStatusShow(String onLineMsg, int position);

    void cameraOnlinePlay(long camHandler, int position);

    void cameraIRcutComplete(int ircut, int flip);

    void isExistCamera(int position);

    void hideOnlineStatusView(int position);

    void downLoadComplete(int status);

    void downLoadPosUpdate(int progress, int position);

    void loadAlarmImgComplete(MessageBean messageBean);

    void loadDataComplete(List<MessageBean> data, int type);

    void onGetParamResult(long paramType, String value);

    void onRecordLoading(long camHandler, long param);
}

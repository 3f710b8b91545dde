/*
 * Message screen callbacks: lists of pictures, videos, alarms and TF records, single alarm
 * pictures from the card, and download progress by row or by bytes.
 */
package com.camera.view;

import com.renretia.camManager.MessageBean;

import java.util.List;

/**
 * What CameraMsgPresenter reports to a message screen. Calls may come from any thread.
 */
public interface ICameraMsgView {

    /**
     * A list is ready: type 1 pictures, 2 local videos, 3 alarms, 4 TF recordings, 11 the TF
     * alarm log.
     */
    void loadDataComplete(List<MessageBean> list, int type);

    /** An alarm picture was fetched from the TF card; its message is the file name on the card. */
    void loadAlarmImgComplete(MessageBean bean);

    /** Download progress of a row; position -1 means the row being downloaded is complete. */
    void downLoadPosUpdate(int pos, int position);

    /**
     * Called when the download for the row at position has finished.
     */
    void downLoadComplete(int position);

    /** TF download progress: the expected total and the bytes received since the last call. */
    void onRecordLoading(long total, long loaded);
}

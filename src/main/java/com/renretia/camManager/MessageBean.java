/*
 * Holds one message for the lists and the store. MessageDao writes id, msgType, did, deviceName,
 * message, time, localPath, alarmType and read, and getMessageList reads the same fields back. The
 * date, TF-card and screen-state fields exist only in memory; MessageDao neither writes nor reads
 * them. String fields start as "", except date, which stays null until it is set. The class keeps
 * no rules of its own: every setter stores what it is given.
 */
package com.renretia.camManager;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.TextView;

/**
 * One message: an alarm (msgType 3), a picture (1) or a local video (2), stored by MessageDao, or
 * a TF-card recording (4) listed from the camera and not stored. time is in milliseconds, except
 * for TF recordings, which carry the camera's seconds.
 */
public class MessageBean {
    /**
     * Row id that MessageDao.insert assigns and also sets here. It is -1 when the insert failed
     * and 0 for a bean that was never stored.
     */
    private int id;
    private int msgType;
    private String did = "";
    private String deviceName = "";
    private String message = "";
    /**
     * getMessageList sorts on this value, newest first, with id breaking ties.
     */
    private long time;
    private String localPath = "";
    private int alarmType;
    private int read;
    /**
     * Not a column of the message table, so beans built by getMessageList keep null here.
     */
    private String date;

    // TF-card recordings.
    private String tfPath = "";
    private int videoSize;
    private int record_second;
    private int record_alarm;
    private int videoType;

    // Screen state.
    private boolean selected;
    /**
     * Held only for the list screen and never written to the database, so it is lost when the bean
     * is rebuilt from the store.
     */
    private Bitmap thumbnailBitmap;
    private int pos;
    /**
     * These three public fields are read and written directly, without accessors, and MessageDao
     * never touches them.
     */
    public String savePath;
    public TextView download_item;
    public Button cancel_download_btn;

    public int getId() {
        return id;
    }

    /**
     * Called by MessageDao.insert with the new row id, or -1 on failure.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTfPath() {
        return tfPath;
    }

    public void setTfPath(String tfPath) {
        this.tfPath = tfPath;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    public int getRecord_second() {
        return record_second;
    }

    public void setRecord_second(int record_second) {
        this.record_second = record_second;
    }

    public int getRecord_alarm() {
        return record_alarm;
    }

    public void setRecord_alarm(int record_alarm) {
        this.record_alarm = record_alarm;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}

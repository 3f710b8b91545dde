/*
 * Holds one record's time span, file, size and play offset, and formats its start as hh:mm:ss.
 * ScaleView draws these as bars and uses contains and the size to pick a record and a byte offset.
 */
package com.camera.component.scaleview;

import java.util.Locale;

/**
 * One TF-card record on the time ruler: where it starts (seconds from midnight), how long it runs,
 * its type and file, its size in bytes, and the byte offset to play from.
 */
public class DrawPoint {
    /**
     * Start of the record in seconds from midnight; setPosion does not refresh strCurTime.
     */
    private int posion = 0;
    private int timeLen = 0;
    private int type = -1;
    private String filePath = "";
    private long record_size = 0;
    private int playerPos = 0;
    /**
     * Only the five-argument constructor and setCurTime fill this; the no-argument constructor
     * leaves it empty.
     */
    private String strCurTime = "";

    public DrawPoint() {
    }

    public DrawPoint(int position, int timeLen, int type, String filePath, long recordSize) {
        this.posion = position;
        this.timeLen = timeLen;
        this.type = type;
        this.filePath = filePath;
        this.record_size = recordSize;
        // Splits the seconds into hours, minutes and seconds: position 3725 gives 01:02:05.
        this.strCurTime = String.format(Locale.US, "%02d:%02d:%02d", position / 3600, position % 3600 / 60, position % 60);
    }

    public int getPosion() {
        return posion;
    }

    public void setPosion(int posion) {
        this.posion = posion;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getRecord_size() {
        return record_size;
    }

    public void setRecord_size(long record_size) {
        this.record_size = record_size;
    }

    public int getPlayerPos() {
        return playerPos;
    }

    public void setPlayerPos(int playerPos) {
        this.playerPos = playerPos;
    }

    public String getStrCurTime() {
        return strCurTime;
    }

    public void setCurTime(String strCurTime) {
        this.strCurTime = strCurTime;
    }

    /**
     * The record's start in seconds from midnight, the base the ruler moves from while it plays.
     */
    public int getCurTimes() {
        return posion;
    }

    /**
     * Whether the given second of the day falls inside this record.
     */
    boolean contains(int second) {
        // Half-open range [posion, posion + timeLen): a record at 100 lasting 60 contains 100 to
        // 159 but not 160, and one whose timeLen is 0 or less contains nothing.
        return second >= posion && second < posion + timeLen;
    }
}

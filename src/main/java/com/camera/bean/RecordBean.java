/*
 * A plain mutable holder built with no arguments. Its fields stay at null, zero or false until the
 * setters fill them.
 */
package com.camera.bean;

import java.io.Serializable;

/**
 * One TF-card recording as the TF players use it: its path on the card, its size (the unit the
 * camera reports play positions in) and its start time in epoch seconds. Serializable so it can
 * travel in an Intent ("recordBean").
 */
public class RecordBean implements Serializable {

    private String fileName;
    private int size;
    private long time;
    /**
     * A selection flag for list screens. It is not transient, so a bean passed in an Intent keeps
     * its selected state.
     */
    private boolean selected;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Values are stored as given, with no range checks, so hours outside 0-23 or minutes outside 0-59
 * pass through unchanged. The index is stored but cannot be read back from this class.
 */
package com.camera.bean;

/**
 * One time window of a day row: start and end as hour and minute.
 */
public class TimeItemBean {
    private int index;
    private int starthour;
    private int endhour;
    private int startmin;
    private int endmin;

    /**
     * Hours come before minutes: new TimeItemBean(i, 8, 18, 30, 0) means 08:30 to 18:00.
     */
    public TimeItemBean(int index, int starthour, int endhour, int startmin, int endmin) {
        this.index = index;
        this.starthour = starthour;
        this.endhour = endhour;
        this.startmin = startmin;
        this.endmin = endmin;
    }

    public int getStarthour() {
        return starthour;
    }

    public void setStarthour(int starthour) {
        this.starthour = starthour;
    }

    public int getEndhour() {
        return endhour;
    }

    public void setEndhour(int endhour) {
        this.endhour = endhour;
    }

    public int getStartmin() {
        return startmin;
    }

    public void setStartmin(int startmin) {
        this.startmin = startmin;
    }

    public int getEndmin() {
        return endmin;
    }

    public void setEndmin(int endmin) {
        this.endmin = endmin;
    }

    /**
     * A window of the whole day, 00:00-23:59, counts as selected.
     */
    public boolean isSelected() {
        return starthour == 0 && startmin == 0 && endhour == 23 && endmin == 59;
    }
}

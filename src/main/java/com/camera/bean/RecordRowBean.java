/*
 * Windows are kept in the order they were added; getTimeItemBean reaches only the first one.
 */
package com.camera.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day row of a weekly schedule: the weekday index (into week_zh_lable) and its time windows.
 */
public class RecordRowBean {
    private int index;
    /**
     * getItemList returns this live list, so a caller that adds to it or removes from it changes
     * the row directly.
     */
    private List<TimeItemBean> itemList = new ArrayList<>();

    public RecordRowBean(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void addItem(TimeItemBean item) {
        itemList.add(item);
    }

    public List<TimeItemBean> getItemList() {
        return itemList;
    }

    /**
     * The row's first window, the one the views edit; null when the row has none.
     */
    public TimeItemBean getTimeItemBean() {
        return itemList.isEmpty() ? null : itemList.get(0);
    }
}

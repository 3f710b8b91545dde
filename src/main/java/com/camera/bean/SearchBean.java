/*
 * Pairs a camera found by the search with an added flag that starts false. The camera is fixed,
 * while the result list may toggle the flag.
 */
package com.camera.bean;

import com.renretia.camManager.BCamera;

/**
 * A camera found by the LAN search, and whether it has been added from the result list.
 */
public class SearchBean {
    private BCamera camera;
    private boolean isAdd = false;

    public SearchBean(BCamera camera) {
        this.camera = camera;
    }

    public BCamera getCamera() {
        return camera;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }
}

/*
 * A single callback the LAN search uses to hand over each camera it finds.
 */
package com.camera.view;

import com.camera.bean.SearchBean;

/**
 * What CameraAddPresenter reports to the LAN search screen: one call per camera found.
 */
public interface ICameraAddView {
    void onSearchCallback(SearchBean searchBean);
}

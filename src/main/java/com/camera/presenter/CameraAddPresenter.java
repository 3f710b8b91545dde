/*
 * Finds cameras on the LAN and adds the chosen one. initSerachCamera must run before searchCamera
 * so the library can answer. Each searchCamera call runs one blocking LAN search on the pool and
 * wraps every bean found in a new Camera for the view. addCamera fills in any missing login and
 * hands the camera to cameraManager.
 */
package com.camera.presenter;

import android.text.TextUtils;

import com.camera.bean.Contants;
import com.camera.bean.SearchBean;
import com.camera.view.ICameraAddView;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;

import java.util.List;

/**
 * LAN search: each search asks the cameras on the LAN to answer (on the thread pool) and reports
 * every camera found to the view on the main thread. A found camera is added with the default
 * account (admin / Contants.DEFAULT_CAM_PWD) unless it already carries one.
 */
public class CameraAddPresenter extends BasePresenter<ICameraAddView> {

    /** Starts the P2P library, which answers the searches. */
    public void initSerachCamera() {
        cameraManager.initialize();
    }

    public void searchCamera() {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks the pool thread until the search returns its list.
                List<CameraBean> found = cameraManager.searchLanCamera();
                for (CameraBean bean : found) {
                    // Each result gets a new Camera, so a camera that answers again in a later
                    // search reaches the view as a new object; an empty result posts nothing.
                    final BCamera camera = new Camera();
                    camera.setCameraBean(bean);
                    postToView(view -> view.onSearchCallback(new SearchBean(camera)));
                }
            }
        });
    }

    /** Stores the found camera and connects it. */
    public void addCamera(BCamera camera) {
        CameraBean bean = camera.getCameraBean();
        // Only null or empty fields are filled, so a login the search already supplied is kept.
        if (TextUtils.isEmpty(bean.getUsername())) {
            bean.setUsername("admin");
        }
        if (TextUtils.isEmpty(bean.getPassword())) {
            bean.setPassword(Contants.DEFAULT_CAM_PWD);
        }
        cameraManager.addCamera(camera);
    }
}

package com.camera.presenter;

import android.content.Context;

import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.threadpool.ThreadPoolExecutor;

/**
 * Base of the presenters. A bound presenter is registered with CameraManager, so the camera events
 * (CameraEvent's methods, which a presenter overrides) reach it; unBindView removes it again.
 */
public abstract class BasePresenter<V> extends CameraEvent {
    protected Context context;
    protected CameraManager cameraManager;
    protected ThreadPoolExecutor poolExecutor;
    private V iView;

    /** view may be null (a presenter working for another one); getIView() then returns null. */
    @SuppressWarnings("unchecked")
    public void bindView(Object view, Context context) {
        this.iView = (V) view;
        this.context = context;
        this.poolExecutor = ThreadPoolExecutor.getThreadPool();
        this.cameraManager = CameraManager.getDeviceManager(context);
        cameraManager.registerEventListener(this);
    }

    public void unBindView() {
        iView = null;
        if (cameraManager != null) {
            cameraManager.unRegisterEventListener(this);
        }
    }

    public V getIView() {
        return iView;
    }

    public void onDestory() {
    }
}

/*
 * Base presenter that joins a view to CameraManager's event stream. bindView must run before
 * anything uses context, cameraManager or poolExecutor, because they are set only there. bindView
 * also registers the presenter as an event listener, and unBindView clears the view and
 * unregisters it. postToView moves view calls to the main thread and drops them if the view is
 * gone by the time they run.
 */
package com.camera.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.threadpool.ThreadPoolExecutor;

import java.util.function.Consumer;

/**
 * Base of the presenters. A bound presenter is registered with CameraManager, so the camera events
 * (CameraEvent's methods, which a presenter overrides) reach it; unBindView removes it again.
 */
public abstract class BasePresenter<V> extends CameraEvent {
    protected Context context;
    protected CameraManager cameraManager;
    protected ThreadPoolExecutor poolExecutor;
    /** The main thread, where the view is called (camera events come on the library's thread). */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private V iView;

    /** view may be null (a presenter working for another one); getIView() then returns null. */
    @SuppressWarnings("unchecked")
    public void bindView(Object view, Context context) {
        // The cast is unchecked, so a view of the wrong type fails only when one of its typed
        // methods is called.
        this.iView = (V) view;
        this.context = context;
        this.poolExecutor = ThreadPoolExecutor.getThreadPool();
        this.cameraManager = CameraManager.getDeviceManager(context);
        cameraManager.registerEventListener(this);
    }

    public void unBindView() {
        // Cleared before unregistering, so calls already queued by postToView find no view and are
        // skipped.
        iView = null;
        // Guards an unBindView without a prior bindView, where cameraManager is still null.
        if (cameraManager != null) {
            cameraManager.unRegisterEventListener(this);
        }
    }

    public V getIView() {
        return iView;
    }

    /** Calls the view on the main thread, if one is still bound by then. */
    protected void postToView(final Consumer<V> call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                V view = getIView();
                if (view != null) {
                    call.accept(view);
                }
            }
        });
    }

    /**
     * Empty hook for cleanup; CameraMsgPresenter overrides it to drop its queued posts.
     */
    public void onDestory() {
    }
}

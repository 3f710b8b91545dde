/*
 * Drives the app's CameraManager against the simulated P2P library and steps Robolectric's main
 * looper until asynchronous results appear. start must come first: it resets the library before
 * the manager is fetched and initialized, and add relies on that manager. waitFor is the core of
 * the timing helpers, and pause is built on it, while idle only moves looper time. tap and touch
 * build MotionEvents by hand, in window and in view coordinates.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.p2p.sdk.P2PApi;
import com.p2p.sdk.SimCamera;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Simulated cameras connected through the app's CameraManager, and waiting for what they send. */
public final class PlayerTestSupport {
    /**
     * Ids of simulated cameras that P2PApi.getCamera can look up; add and sim take them.
     */
    public static final String IPC = "HOW-000001-AAAAA";
    public static final String DOORBELL = "HOW-000002-BBBBB";
    public static final String ALARM_CAM = "HOW-000003-CCCCC";
    public static final String QJ = "HOW-000004-DDDDD";

    private PlayerTestSupport() {
    }

    /** A fresh library and manager, the shutter sound playable. */
    public static CameraManager start() {
        P2PApi.reset();
        // Every MediaPlayer source gets a 200 ms length, so the shutter sound has media info to
        // prepare from.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Application app = RuntimeEnvironment.getApplication();
        CameraManager manager = CameraManager.getDeviceManager(app);
        manager.initialize();
        return manager;
    }

    /** Stores the simulated camera id in the manager and waits until it is online. */
    public static BCamera add(CameraManager manager, String id) {
        // Username, password, type and name are copied from the simulated camera, so the stored
        // bean carries the same credentials that camera holds.
        SimCamera sim = P2PApi.getCamera(id);
        CameraBean bean = new CameraBean();
        bean.setDevID(id);
        bean.setUsername(sim.getUser());
        bean.setPassword(sim.getPassword());
        bean.setDeviceType(sim.getType());
        bean.setDevName(sim.getName());
        BCamera camera = new Camera();
        camera.setCameraBean(bean);
        manager.addCamera(camera);
        P2PApi.flush();
        // The status is asserted right after flush, so flush must deliver the connection result
        // before returning; 1 is the online state named above.
        assertEquals(1, camera.getStatus());
        return camera;
    }

    public static SimCamera sim(String id) {
        return P2PApi.getCamera(id);
    }

    /** Runs the main looper (and its clock, by little steps) until cond holds, at most 8 s. */
    public static void waitFor(BooleanSupplier cond) {
        // The 8 s limit is wall-clock time. Each round moves the looper clock 20 ms, then sleeps
        // 20 ms so background threads can deliver before cond is checked again.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** Lets ms of real time pass, the main looper running (for pool work that pauses between steps). */
    public static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Built on waitFor, so a pause of 8000 ms or more ends in a failure rather than a return.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper run for ms of its time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on the middle of v sent through the window of a, as the screen sends it, at time t. */
    public static void tap(Activity a, View v, long t) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The coordinates are in window space because the events go through the activity's
        // dispatch, which hit-tests from the window root. The up event follows the down by 30 ms.
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void touch(View v, int action, float x, float y) {
        // Unlike tap, x and y are in v's own coordinates, and the event is recycled once
        // dispatched.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}

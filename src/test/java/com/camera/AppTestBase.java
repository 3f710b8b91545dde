/*
 * Base for Robolectric screen tests. It resets the simulated P2P library before each test. Its
 * helpers drive three kinds of asynchronous work together: P2PApi.flush runs the library's queued
 * callbacks, the main looper runs UI messages, and short real sleeps let thread-pool tasks
 * progress. store and manager register cameras through CameraManager with the app context, and
 * network fakes the phone's active connection.
 */
package com.camera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.wiseecamera.CamApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the screen tests: fresh simulated cameras per test, and waiting for work that
 * runs on the P2P library thread, the thread pool and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshCameras() {
        // Runs before each test, so no camera or queued library work carries over between tests.
        P2PApi.reset();
    }

    /** Lets queued work of every thread run until cond holds (at most 5 s). */
    protected static void waitFor(BooleanSupplier cond) {
        // A frame's time each round, so that views are laid out again.
        waitFor(cond, 5000, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)));
    }

    /** Runs the library's queued work, then mainLooper, until cond holds (at most ms). */
    protected static void waitFor(BooleanSupplier cond, long ms, Runnable mainLooper) {
        // Real-time deadline. The main-looper step advances only the simulated clock, so it cannot
        // be the timeout.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            P2PApi.flush();
            mainLooper.run();
            // cond is checked before the deadline, so a condition met on the last round still
            // passes.
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("condition not reached");
            }
            try {
                // Gives pool threads real time to run. Without the sleep, work they post would
                // reach the looper only by chance.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets queued work settle for a moment (for things that must not happen). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        // Runs for a fixed 300 ms of real time and checks nothing. A test that asserts something
        // stayed unchanged relies on this span having been long enough.
        while (System.currentTimeMillis() < end) {
            P2PApi.flush();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static CameraManager manager() {
        return CameraManager.getDeviceManager(CamApp.getContext());
    }

    /** Stores a camera as the app would, and connects it. */
    protected static BCamera store(String id, String user, String password, int type) {
        // The name comes from characters 4 to 9 of id, so id needs at least 10 characters. For
        // example, "ABCD123456" gives "cam 123456".
        return store(id, "cam " + id.substring(4, 10), user, password, type);
    }

    protected static BCamera store(String id, String name, String user, String password, int type) {
        CameraBean bean = new CameraBean();
        bean.setDevID(id);
        bean.setDevName(name);
        bean.setUsername(user);
        bean.setPassword(password);
        bean.setDeviceType(type);
        BCamera camera = new Camera();
        camera.setCameraBean(bean);
        manager().addCamera(camera);
        return camera;
    }

    /** The phone's network as activity sees it: Wi-Fi, or mobile data. */
    protected static void network(Activity activity, int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wraps type in a CONNECTED, available NetworkInfo and sets it as active, so code reading
        // the active network sees that type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}

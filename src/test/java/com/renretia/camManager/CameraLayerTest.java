/*
 * Drives the camera layer end to end against the simulated P2P library. Each test resets P2PApi,
 * initializes the manager of the application context and registers a Recorder. It then adds
 * cameras and calls P2PApi.flush() so that the queued connection and command work is delivered
 * before it checks what the listeners saw. Each event is turned into a string that carries the
 * camera handle, so one list can hold the results of several cameras. Managers are looked up per
 * application context, which is why the restart test builds a context that reports itself as the
 * application context.
 */
package com.renretia.camManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;

import com.camera.presenter.BasePresenter;
import com.p2p.sdk.P2PApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CameraLayerTest {

    /** Writes down every event it gets, with the handle. */
    static class Recorder extends CameraEvent {
        /**
         * CopyOnWriteArrayList lets callbacks on another thread add entries while the test thread
         * iterates, without a ConcurrentModificationException.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Only the latest snapshot is kept; each new one overwrites it.
         */
        byte[] snapshot;

        @Override
        public void onCameraStatusChangeEvent(long h, int status) {
            events.add("status " + h + " " + status);
        }

        @Override
        public void onGetParamsEvent(long h, long code, String result) {
            events.add("get " + h + " " + code + " " + result);
        }

        @Override
        public void onSetParamsEvent(long h, long code, int result) {
            events.add("set " + h + " " + code + " " + result);
        }

        @Override
        public void onCameraSnapShotEvent(long h, byte[] data, int len) {
            snapshot = data;
            events.add("snapshot " + h + " " + len);
        }

        /**
         * The String form carries a JSON alarm, for example from a 433 sensor. It and the int form
         * below both record "alarm h x", and the tests tell them apart by the "{" after the
         * handle.
         */
        @Override
        public void onAlarmEvent(long h, String msg) {
            events.add("alarm " + h + " " + msg);
        }

        @Override
        public void onAlarmEvent(long h, int type) {
            events.add("alarm " + h + " " + type);
        }
    }

    private Context app;
    private CameraManager manager;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // The reset runs before the manager is initialized, so initialization and the later adds
        // work on a reset simulator.
        P2PApi.reset();
        app = RuntimeEnvironment.getApplication();
        manager = CameraManager.getDeviceManager(app);
        manager.initialize();
        manager.registerEventListener(recorder);
    }

    /**
     * The user is always "admin". The connection result is set on the camera only when a later
     * P2PApi.flush() delivers it.
     */
    private BCamera add(String id, String password) {
        CameraBean bean = new CameraBean();
        bean.setDevID(id);
        bean.setUsername("admin");
        bean.setPassword(password);
        BCamera camera = new Camera();
        camera.setCameraBean(bean);
        manager.addCamera(camera);
        return camera;
    }

    @Test
    public void connectReportsOnlineWrongPasswordAndUnknownId() {
        BCamera ok = add("HOW-000001-AAAAA", "123456");
        BCamera wrong = add("HOW-000002-BBBBB", "000000");
        BCamera unknown = add("HOW-999999-ZZZZZ", "123456");
        // Before this flush no status has been delivered; after it the three cameras report 1, -23
        // and -4, the values for online, wrong password and unknown id.
        P2PApi.flush();

        assertEquals(1, ok.getStatus());
        assertEquals(-23, wrong.getStatus());
        assertEquals(-4, unknown.getStatus());
        assertTrue(recorder.events.contains("status " + ok.getCamHandler() + " 1"));
        assertTrue(recorder.events.contains("status " + wrong.getCamHandler() + " -23"));
        assertTrue(recorder.events.contains("status " + unknown.getCamHandler() + " -4"));
        // Online, the camera's own figures are read.
        assertEquals("48.53.64.83", ok.getCameraBean().getSysVer());
        // A camera that did not log in takes no commands.
        assertEquals(-1, wrong.GetCameraParam(24775));
    }

    @Test
    public void setThenGetRoundTripReachesEveryListenerWithTheHandle() throws Exception {
        Recorder second = new Recorder();
        manager.registerEventListener(second);
        BCamera camera = add("HOW-000001-AAAAA", "123456");
        P2PApi.flush();
        long h = camera.getCamHandler();

        // Each code is set once with a value the simulator accepts and once with one it rejects:
        // result 1 for language 3 and for 2, and result 0 for "x" and for 9.
        camera.SetCameraParam(24774, "{\"language\":3}");
        camera.SetCameraParam(24774, "{\"language\":\"x\"}");
        camera.SetCameraParam(14, 2);
        camera.SetCameraParam(14, 9);
        camera.GetCameraParam(24775);
        // 0x2025 is 8229 in decimal, the form in which the handler writes the code into the event
        // string.
        camera.GetCameraParam(0x2025);
        P2PApi.flush();

        assertTrue(recorder.events.contains("set " + h + " 24774 1"));
        assertTrue(recorder.events.contains("set " + h + " 24774 0"));
        assertTrue(recorder.events.contains("set " + h + " 14 1"));
        assertTrue(recorder.events.contains("set " + h + " 14 0"));
        String get = null;
        String image = null;
        // The events are read from the second listener to show that every registered listener gets
        // the handle and the result, not only the first one.
        for (String e : second.events) {
            if (e.startsWith("get " + h + " 24775 ")) get = e.substring(("get " + h + " 24775 ").length());
            if (e.startsWith("get " + h + " 8229 ")) image = e.substring(("get " + h + " 8229 ").length());
        }
        assertEquals(3, new JSONObject(get).getInt("language"));
        assertEquals(2, new JSONObject(image).getInt("ircut"));
    }

    @Test
    public void snapshotArrivesAsJpeg() {
        BCamera camera = add("HOW-000001-AAAAA", "123456");
        P2PApi.flush();
        // The snapshot answer comes through onCameraSnapShotEvent rather than onGetParamsEvent.
        camera.GetCameraParam(24597);
        P2PApi.flush();

        assertNotNull(recorder.snapshot);
        // FF D8 is the JPEG start-of-image marker, and the decoded width of 640 shows that the
        // whole image is usable.
        assertEquals((byte) 0xFF, recorder.snapshot[0]);
        assertEquals((byte) 0xD8, recorder.snapshot[1]);
        assertEquals(640, BitmapFactory.decodeByteArray(recorder.snapshot, 0, recorder.snapshot.length).getWidth());
    }

    @Test
    public void alarmsReachTheListenersInEachForm() throws Exception {
        BCamera camera = add("HOW-000003-CCCCC", "654321");
        P2PApi.flush();
        long h = camera.getCamHandler();

        // The 433 alarm reaches the listeners as the JSON string form and raiseAlarm as the int
        // form, so both overloads are exercised.
        P2PApi.raise433Alarm("HOW-000003-CCCCC", 85, "Hall PIR");
        P2PApi.raiseAlarm("HOW-000003-CCCCC", 2);
        P2PApi.flush();

        assertTrue(recorder.events.contains("alarm " + h + " 2"));
        String json = null;
        for (String e : recorder.events) {
            if (e.startsWith("alarm " + h + " {")) json = e.substring(("alarm " + h + " ").length());
        }
        JSONObject alarm = new JSONObject(json);
        assertEquals(9, alarm.getInt("alarmtype"));
        assertEquals("Garage", alarm.getString("devname"));
        // "param" holds JSON inside a string, so it has to be parsed a second time.
        JSONObject sensor = new JSONObject(alarm.getString("param"));
        assertEquals(85, sensor.getInt("alarm433type"));
        assertEquals("Hall PIR", sensor.getString("name"));
    }

    @Test
    public void boundPresenterGetsEventsUntilUnbound() {
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        BasePresenter<Object> presenter = new BasePresenter<Object>() {
            @Override
            public void onCameraStatusChangeEvent(long h, int status) {
                statuses.add(status);
            }
        };
        presenter.bindView(this, app);
        BCamera camera = add("HOW-000001-AAAAA", "123456");
        P2PApi.flush();
        // While the presenter is bound, adding the camera gives exactly two status events.
        assertEquals(2, statuses.size());
        assertEquals(this, presenter.getIView());

        presenter.unBindView();
        // Reconnecting after unBindView must not add to the count, which shows that the presenter
        // stopped receiving events.
        camera.connectCamera();
        P2PApi.flush();
        assertEquals(2, statuses.size());
        assertNull(presenter.getIView());
    }

    @Test
    public void storedCamerasSurviveARestart() {
        add("HOW-000001-AAAAA", "123456");
        P2PApi.flush();

        // A new process: another application context, so a new manager that reads the store.
        Context restarted = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // The new manager lists the stored camera and its password before initCameraManager.
        // Status 1 appears only after initCameraManager and a flush.
        CameraManager next = CameraManager.getDeviceManager(restarted);
        BCamera camera = next.getCamera("HOW-000001-AAAAA");
        assertEquals(1, next.getCameraList().size());
        assertEquals("123456", camera.getCameraBean().getPassword());
        next.initCameraManager();
        P2PApi.flush();
        assertEquals(1, camera.getStatus());

        // A second add of the same ID is refused.
        CameraBean again = new CameraBean();
        again.setDevID("HOW-000001-AAAAA");
        BCamera duplicate = new Camera();
        duplicate.setCameraBean(again);
        // addCamera reports the duplicate id through its boolean result.
        assertEquals(false, next.addCamera(duplicate));
        next.deleteCamera(camera);
        // The deletion made through next must also be seen by the manager of the original context,
        // since both read the same store.
        assertEquals(0, CameraManager.getDeviceManager(app).getCameraList().size());
    }
}

/*
 * Drives the 433 sensor screens against the simulated camera's 433 table, and reads the results
 * straight from that table through P2PApi.table433. Helpers open the list, type, pairing and
 * preset screens with GARAGE or with a JSON param built by pairing. They then poll with waitFor
 * until the simulated state or the views reach the expected values. Screens hand off to each other
 * through the next started activity's fragment_path and fragment_param extras, so each test checks
 * those extras and opens the following screen directly with the same param. Simulated state is set
 * up before online(GARAGE) brings the camera up.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.camera.bean.Contants;
import com.camera.camservice.CamService;
import com.p2p.sdk.P2PApi;
import com.p2p.sdk.SimCamera;
import com.renretia.camManager.CameraEvent;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The 433 MHz sensor screens with the simulated camera's 433 table. */
public class Alarm433ScreensTest extends SettingsTestBase {
    /**
     * The one simulated camera whose 433 table every helper here reads.
     */
    private static final String GARAGE = "HOW-000003-CCCCC";

    /**
     * Zones are zero based here, but the table's arrays are named from sit1, so zone 1 reads array
     * "sit2", and sit indexes into that array. It throws when the camera, the array or the entry
     * is missing.
     */
    private static JSONObject slot(int zone, int sit) throws Exception {
        return P2PApi.table433(P2PApi.getCamera(GARAGE)).getJSONArray("sit" + (zone + 1)).getJSONObject(sit);
    }

    /** A value of the slot's entry, for waiting on it (-1 when unreadable). */
    private static int slotInt(int zone, int sit, String key) {
        // Turning any failure into -1 lets waitFor keep polling while the table can't yet be read;
        // the waits here compare against 0, so -1 just keeps them waiting.
        try {
            return slot(zone, sit).optInt(key, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Null when the table can't be read, so the arming test's equals checks keep waiting instead
     * of throwing.
     */
    private static String zonestatus() {
        try {
            return P2PApi.table433(P2PApi.getCamera(GARAGE)).optString("zonestatus");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the param the pairing screen takes, with the same fields the type screen is checked
     * to pass on: type, camID, zone, sit and alarm433name.
     */
    private static String pairing(int type, int zone, int sit, String name) throws Exception {
        return new JSONObject().put("type", type).put("camID", GARAGE).put("zone", zone).put("sit", sit)
                .put("alarm433name", name).toString();
    }

    /** The list screen of GARAGE once its rows arrived (this also fills the free slots). */
    private Activity list(int rows) {
        // Opened with just the camID as its param.
        Activity a = open(Alarm433_DeviceListFragment.class, GARAGE);
        ListView list = a.findViewById(R.id.device_list_view);
        // Since && binds tighter than ||, this accepts two separate cases: exactly rows entries
        // with the add view hidden, or, for rows 0 only, the add view shown.
        waitFor(() -> list.getAdapter().getCount() == rows && !shown(a, R.id.main_camera_add_view) || rows == 0
                && shown(a, R.id.main_camera_add_view));
        return a;
    }

    /**
     * Builds a fresh row view from the adapter on every call, so each assertion sees the adapter's
     * current data and doesn't depend on the ListView having laid out its children.
     */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.device_list_view);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listShowsThePairedSensorsAndSoundSwitchAndDeleteChangeTheCamera() throws Exception {
        online(GARAGE);
        // The table starts with two paired entries: row 0 is labelled for type 81 and has no
        // preset button, and row 1 is labelled for type 85.
        Activity a = list(2);
        assertEquals(Contants.getAlarm433TypeLable(a, 81), text(row(a, 0), R.id.name_txt));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.preset_btn).getVisibility());
        assertEquals(Contants.getAlarm433TypeLable(a, 85), text(row(a, 1), R.id.name_txt));

        // Row 1 is zone 1 sit 0 in the table, so each tap is confirmed by polling that slot until
        // the camera holds 0.
        row(a, 1).findViewById(R.id.audio_btn).performClick();
        waitFor(() -> slotInt(1, 0, "alarmaudio") == 0);
        row(a, 1).findViewById(R.id.alarmswitch_btn).performClick();
        waitFor(() -> slotInt(1, 0, "alarmswitch") == 0);
        row(a, 1).findViewById(R.id.del_btn).performClick();
        // Delete first asks in a dialog; after ok the list drops to one row and the slot's
        // alarmcam goes back to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ListView list = a.findViewById(R.id.device_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, slot(1, 0).getInt("alarmcam"));
    }

    @Test
    public void anEmptyTableShowsTheAddViewAndAFullOneLeavesNothingToAdd() throws Exception {
        // With sensors433 removed before the camera comes online, the table starts empty, so
        // list(0) waits for the add view.
        P2PApi.getCamera(GARAGE).state.remove("sensors433");
        online(GARAGE);
        Activity empty = list(0);
        click(empty, R.id.add_btn);
        assertEquals(Alarm433_SelectTypeFragment.class.getName(), nextScreen(empty));

        // Marking every slot of all 8 zones with alarmcam 2 and type 85 fills the table; the list
        // then holds 8 * SLOTS433 rows and its add icon starts no screen.
        for (int zone = 0; zone < 8; zone++) {
            for (int sit = 0; sit < P2PApi.SLOTS433; sit++) {
                slot(zone, sit).put("alarmcam", 2).put("alarm433type", 85);
            }
        }
        Activity full = list(8 * P2PApi.SLOTS433);
        click(full, R.id.add_iv);
        assertNull(nextScreen(full));
    }

    /** What the type screen starts for a tap on view (the pairing screen's param). */
    private static JSONObject chosen(int view) throws Exception {
        // A fresh type screen for each call, so every choice reads the table as the camera holds
        // it at that moment.
        Activity types = open(Alarm433_SelectTypeFragment.class, GARAGE);
        click(types, view);
        // Only the pir view asks for a name: an ok with the field still empty just shows the alias
        // toast, and the second ok, after "Door" is typed, goes on.
        if (view == R.id.pir_view) {
            android.app.Dialog name = ShadowDialog.getLatestDialog();
            name.findViewById(R.id.ok_btn).performClick();
            assertEquals(string(R.string.alarm433_alias_lable), toast());
            ((EditText) name.findViewById(R.id.content_et)).setText("Door");
            name.findViewById(R.id.ok_btn).performClick();
        }
        // The type screen finishes itself and hands its choice to the pairing screen; that param
        // is returned here as JSON.
        assertTrue(types.isFinishing());
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(Alarm433_MatcheCodeFragment.class.getName(), next.getStringExtra("fragment_path"));
        return new JSONObject(next.getStringExtra("fragment_param"));
    }

    @Test
    public void eachTypeTakesItsSlot() throws Exception {
        online(GARAGE);
        // The list is opened and waited on before any type screen, and the slot choices asserted
        // below depend on the table it leaves.
        list(2);
        JSONObject cf = chosen(R.id.control_cf_view);
        // Type, zone and sit are joined into one string, so a wrong slot shows up in a single
        // message: cf takes zone 0 sit 1, and call takes zone 0 sit 2.
        assertEquals("0x52 0 1", "0x" + Integer.toHexString(cf.getInt("type")) + " " + cf.getInt("zone") + " " + cf.getInt("sit"));
        JSONObject call = chosen(R.id.control_call_view);
        assertEquals("0x54 0 2", "0x" + Integer.toHexString(call.getInt("type")) + " " + call.getInt("zone") + " " + call.getInt("sit"));
        // the arm key's slot is taken: the first free sensor slot
        JSONObject bf = chosen(R.id.control_bf_view);
        assertEquals("0x51 1 1", "0x" + Integer.toHexString(bf.getInt("type")) + " " + bf.getInt("zone") + " " + bf.getInt("sit"));
        // The pir sensor gets the same zone 1 sit 1 as bf, because chosen only reads the choice
        // and nothing is paired between calls.
        JSONObject pir = chosen(R.id.pir_view);
        assertEquals("0x55 1 1 Door", "0x" + Integer.toHexString(pir.getInt("type")) + " " + pir.getInt("zone")
                + " " + pir.getInt("sit") + " " + pir.getString("alarm433name"));
    }

    /**
     * Runs the pairing screen's clock, 1.2 s a step, until it closes; realMs of real time pass per
     * step (the camera's own clock).
     */
    private static void runUntilClosed(Activity a, int realMs) {
        // At most 40 steps, which is 48 s of screen time. Each step flushes P2PApi, advances the
        // main looper by 1.2 s, then sleeps realMs so the camera's real-time clock moves as well.
        for (int i = 0; i < 40 && !a.isFinishing(); i++) {
            P2PApi.flush();
            shadowOf(Looper.getMainLooper()).idleFor(1200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(realMs);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more flush after the loop, whether it ended by the screen closing or by the 40-step
        // cap.
        P2PApi.flush();
    }

    @Test
    public void pairingReachesSuccessAndThePresetScreen() throws Exception {
        online(GARAGE);
        String param = pairing(0x55, 1, 1, "Door");
        Activity a = open(Alarm433_MatcheCodeFragment.class, param);
        // At 1200 ms of real time per step, the camera's clock keeps pace with the screen's 1.2 s
        // steps.
        runUntilClosed(a, 1200);

        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Alarm433_PresetFragment.class.getName(), next.getStringExtra("fragment_path"));
        // The preset screen receives the very same param string, so the zone, sit and name carry
        // through unchanged.
        assertEquals(param, next.getStringExtra("fragment_param"));
        // On success, zone 1 sit 1 holds alarmcam 2 with the param's type and name.
        assertEquals(2, slot(1, 1).getInt("alarmcam"));
        assertEquals(0x55, slot(1, 1).getInt("alarm433type"));
        assertEquals("Door", slot(1, 1).getString("alarm433name"));
    }

    @Test
    public void noSensorAnsweringEndsOnTheFailScreenWhoseRetryStartsAgain() throws Exception {
        // Set before the camera comes online, so no sensor ever answers the pairing.
        P2PApi.getCamera(GARAGE).state.put("sensor433_nearby", false);
        online(GARAGE);
        String param = pairing(0x57, 1, 1, "Back door");
        Activity a = open(Alarm433_MatcheCodeFragment.class, param);
        // No answer comes however long the run takes, so 20 ms of real time per step only keeps
        // the run short while the screen's 1.2 s steps go by.
        runUntilClosed(a, 20);

        assertEquals(Alarm433_MatcheCodeFailFragment.class.getName(), nextScreen(a));
        // A failed pairing leaves the slot at alarmcam 0.
        assertEquals(0, slot(1, 1).getInt("alarmcam"));
        // The fail screen is opened directly with the same param; its done button retries by
        // starting the pairing screen again with that param.
        Activity fail = open(Alarm433_MatcheCodeFailFragment.class, param);
        click(fail, R.id.done_btn);
        assertTrue(fail.isFinishing());
        Intent retry = shadowOf(fail).getNextStartedActivity();
        assertEquals(Alarm433_MatcheCodeFragment.class.getName(), retry.getStringExtra("fragment_path"));
        assertEquals(param, retry.getStringExtra("fragment_param"));
    }

    private static void touch(View v, int action) {
        // A single pointer at (10, 10) with zero times; the event is recycled after dispatch
        // because obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void presetKeepsThePositionTheArrowsTurnedToAndTheSensorsAlarmTurnsBackThere() throws Exception {
        SimCamera sim = P2PApi.getCamera(GARAGE);
        online(GARAGE);
        List<String> alarms = new CopyOnWriteArrayList<>();
        // The listener only records messages, and the copy-on-write list lets waitFor read it
        // while events are being added.
        manager().registerEventListener(new CameraEvent() {
            @Override
            public void onAlarmEvent(long camHandler, String msg) {
                alarms.add(msg);
            }
        });
        Activity a = open(Alarm433_PresetFragment.class,
                new JSONObject().put("camID", GARAGE).put("zone", 1).put("sit", 0).put("type", 0x55).toString());
        View right = a.findViewById(R.id.right_view);
        // Holding right turns the camera until pan reaches at least 20; after release and settle,
        // that pan is the position the preset should keep.
        touch(right, MotionEvent.ACTION_DOWN);
        waitFor(() -> sim.state.optInt("pan") >= 20);
        touch(right, MotionEvent.ACTION_UP);
        settle();
        int pan = sim.state.getInt("pan");
        click(a, R.id.done_btn);
        waitFor(a::isFinishing);

        assertEquals(string(R.string.setting_set_suc), toast());
        assertEquals(1, slot(1, 0).getInt("alarmptz"));
        // Moving pan to -50 before triggering zone 1 sit 0 shows that the alarm turns the camera
        // back to the saved pan, not that it merely stayed there.
        sim.state.put("pan", -50);
        P2PApi.trigger433(GARAGE, 1, 0);
        waitFor(() -> alarms.size() == 1);
        assertEquals(pan, sim.state.getInt("pan"));
        JSONObject alarm = new JSONObject(alarms.get(0));
        assertEquals(9, alarm.getInt("alarmtype"));
        // The alarm's param field is itself a JSON string, so it is parsed a second time.
        assertEquals("Hall", new JSONObject(alarm.getString("param")).getString("name"));
    }

    @Test
    public void armingFromTheCameraListSwitchesTheCamerasArming() throws Exception {
        online(GARAGE);
        // MainActivity is built here because the arm button sits on the camera list's row, not on
        // a 433 screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cameras = main.findViewById(R.id.device_list_view);
        // Waits until the single row exists and its bf button is shown before tapping it.
        waitFor(() -> cameras.getChildCount() == 1 && cameras.getChildAt(0).findViewById(R.id.bf_btn).isShown());

        cameras.getChildAt(0).findViewById(R.id.bf_btn).performClick();
        // The first tap sets zonestatus to "0", and the second sets it back to "1".
        waitFor(() -> "0".equals(zonestatus()));
        cameras.getChildAt(0).findViewById(R.id.bf_btn).performClick();
        waitFor(() -> "1".equals(zonestatus()));
    }

    @Test
    public void aCancelledHoldStopsTurning() throws Exception {
        SimCamera sim = P2PApi.getCamera(GARAGE);
        online(GARAGE);
        Activity a = open(Alarm433_PresetFragment.class,
                new JSONObject().put("camID", GARAGE).put("zone", 1).put("sit", 0).put("type", 0x55).toString());
        View right = a.findViewById(R.id.right_view);
        touch(right, MotionEvent.ACTION_DOWN);
        waitFor(() -> sim.state.optInt("pan") >= 20);
        // ACTION_CANCEL rather than UP. The pan is read after settle, then 2.5 s of real time
        // pass, and it must not have moved.
        touch(right, MotionEvent.ACTION_CANCEL);
        settle();
        int pan = sim.state.getInt("pan");
        Thread.sleep(2500);
        settle();
        assertEquals(pan, sim.state.getInt("pan"));
    }
}

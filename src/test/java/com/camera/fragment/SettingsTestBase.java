/*
 * Base for Robolectric screen tests. The @Before step lets AppTestBase prepare its cameras and
 * then initializes the manager. online() stores a simulated camera and blocks until it is online,
 * and open() builds a screen for the helpers below to read and tap by id. None of the lookups
 * checks for null, so an id that is missing from the current screen throws a NullPointerException.
 */
package com.camera.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.camera.AppTestBase;
import com.camera.activity.CommonActivity;
import com.camera.component.TimeSetView;
import com.p2p.sdk.P2PApi;
import com.p2p.sdk.SimCamera;
import com.renretia.camManager.BCamera;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Base of the settings and 433 screen tests: fresh simulated cameras, one stored and online
 * camera, screens opened in CommonActivity as the app opens them, and waiting for the work of the
 * P2P library thread, the thread pool and the main looper.
 */
public abstract class SettingsTestBase extends AppTestBase {
    protected static final String CAM = "HOW-000001-AAAAA";
    protected BCamera camera;

    @Override
    @Before
    public void freshCameras() {
        super.freshCameras();
        manager().initialize();
    }

    /** Stores the simulated camera id with its data-file password and waits until it is online. */
    protected BCamera online(String id) {
        // Name, user, password and type all come from the simulated camera, so the stored copy
        // logs in with credentials that match.
        SimCamera sim = P2PApi.getCamera(id);
        camera = store(id, sim.getName(), sim.getUser(), sim.getPassword(), sim.getType());
        // Status 1 is the online value, the same one CameraLayerTest expects after a correct
        // password.
        waitFor(() -> camera.getStatus() == 1);
        return camera;
    }

    /** Opens fragment in CommonActivity with param, as BaseFragment.openActicity does. */
    protected static Activity open(Class<?> fragment, String param) {
        Intent intent = new Intent(CamApp.getContext(), CommonActivity.class);
        intent.putExtra("fragment_path", fragment.getName());
        intent.putExtra("fragment_param", param);
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** The screen the activity would start next (its fragment path), or null. */
    protected static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("fragment_path");
    }

    /** Lets queued work of every thread run until cond holds (at most 8 s). */
    protected static void waitFor(BooleanSupplier cond) {
        // Sets a limit of 8000 ms and idles the main looper on every check, so posted UI work runs
        // between tries.
        waitFor(cond, 8000, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /**
     * RecyclerView creates its row views only during layout. Measuring with spec 0 (unspecified)
     * and laying out in a 320 by 460 box gives getChildAt rows to return; a view that is not a
     * RecyclerView throws ClassCastException at the cast.
     */
    protected static RecyclerView laidOut(View list) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 460);
        return (RecyclerView) list;
    }

    /** The day rows of a schedule screen once the camera's week is shown, laid out. */
    protected static RecyclerView week(Activity a) {
        TimeSetView week = a.findViewById(R.id.time_set_layout);
        // There are seven entries, one per weekday, and until they arrive the list has no day rows
        // to tap.
        waitFor(() -> week.getTimeList().size() == 7);
        return laidOut(week.findViewById(R.id.time_set_list_view));
    }

    /** Taps day's row, types start and end (hour, minute, hour, minute) in the editor it opens and taps its Done. */
    protected static Dialog editDay(Activity a, int day, String... times) {
        // The child index equals the day only while the list is unscrolled and every row fits in
        // the 460 px box, so that day 0 is the first child.
        week(a).getChildAt(day).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        // The editor holds one row per day as well, so the same index picks the tapped day, but
        // its list needs its own layout pass before any rows exist.
        View row = laidOut(editor.findViewById(R.id.time_list_view)).getChildAt(day);
        // The field order matches the order of times, which must hold at least four entries or the
        // loop throws ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.start_hour, R.id.start_min, R.id.end_hour, R.id.end_min};
        for (int i = 0; i < 4; i++) {
            ((TextView) row.findViewById(fields[i])).setText(times[i]);
        }
        editor.findViewById(R.id.time_done_item).performClick();
        return editor;
    }

    protected static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static boolean shown(Activity activity, int id) {
        // Only the view's own flag is read: INVISIBLE and GONE give false, and a VISIBLE view
        // inside a hidden parent still gives true.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return CamApp.getContext().getString(id);
    }
}

/*
 * Drives the app's entry screens under Robolectric. The splash activity hands over to MainActivity
 * after a timed delay, and MainActivity starts CamService and shows the camera tab. The bottom
 * tabs swap both their content and their icons, and the back key only flags the service as running
 * in the background. The language picker stores a choice and restarts the main screen. Each test
 * builds its activities through Robolectric controllers and moves the main looper's clock by hand
 * with idleFor, so delayed posts run only when the test asks. The waitFor and shown helpers from
 * AppTestBase poll for changes that land asynchronously.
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
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.camera.AppTestBase;
import com.camera.activity.IndexActivity;
import com.camera.activity.LanguageSelectActivity;
import com.camera.camservice.CamService;
import com.renretia.util.PreferencesUtil;
import com.wiseecamera.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;

/** Start, tabs, back key and language. */
public class MainScreenTest extends AppTestBase {

    /**
     * Asks the drawable's Robolectric shadow which resource it was created from, so a tab's
     * pressed or normal icon can be compared with an R.mipmap id; the cast fails if the id is not
     * an ImageView.
     */
    private static int resId(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashOpensTheMainScreenAfterTwoSecondsWhichStartsCamService() {
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Idling 1900 ms and then another 100 ms brackets the splash delay: nothing may start
        // before 2000 ms, and the hand-off must have happened by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(index).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(index.isFinishing());

        // Building MainActivity from the splash's own intent replays the hand-off as the app would
        // run it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(CamService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.index_device_pressed, resId(main, R.id.camera_image));
    }

    @Test
    public void tabsSwitchScreensAndIcons() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        main.findViewById(R.id.about_layout).performClick();
        // The about screen's view may not exist right after the click, so the test polls for it
        // before checking the icons.
        waitFor(() -> main.findViewById(R.id.sys_set_view) != null);
        assertEquals(R.mipmap.index_about_pressed, resId(main, R.id.about_image));
        assertEquals(R.mipmap.index_device_normal, resId(main, R.id.camera_image));
        // Each switch also checks that the previous tab's content is hidden, not just that the new
        // one shows.
        assertFalse(main.findViewById(R.id.main_camera_add_view).isShown());

        main.findViewById(R.id.add_layout).performClick();
        waitFor(() -> main.findViewById(R.id.scan_layout) != null && shown(main.findViewById(R.id.scan_layout)));
        assertEquals(R.mipmap.index_add_pressed, resId(main, R.id.add_image));
        assertEquals(R.mipmap.index_about_normal, resId(main, R.id.about_image));
        assertFalse(main.findViewById(R.id.sys_set_view).isShown());

        main.findViewById(R.id.camera_layout).performClick();
        waitFor(() -> main.findViewById(R.id.main_camera_add_view).isShown());
        assertFalse(main.findViewById(R.id.scan_layout).isShown());
        assertEquals(R.mipmap.index_device_pressed, resId(main, R.id.camera_image));
    }

    @Test
    public void backKeyMovesTheAppToTheBackground() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // CamService.isBackground is a static flag shared by the whole process, and it starts out
        // false here.
        assertFalse(CamService.isBackground);
        // onKeyDown returns true, so the back key is consumed: the activity does not finish, and
        // only the service flag flips.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(CamService.isBackground);
        assertFalse(main.isFinishing());
        // Pausing and then resuming the activity is what clears the flag again.
        c.pause().resume();
        assertFalse(CamService.isBackground);
    }

    @Test
    public void languageChoiceIsStoredAppliedAndRestartsTheMainScreen() {
        Activity lan = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        ListView list = lan.findViewById(R.id.lan_view);
        assertEquals(13, list.getCount());
        // Row 4, the fifth of 13, is the one that maps to German in the asserts below.
        list.performItemClick(list.getChildAt(4), 4, 4);
        waitFor(() -> true);
        // The clicked row's index is what is stored under "language_set", and the resources'
        // locale switches at once.
        assertEquals(4, PreferencesUtil.getInt(lan, "language_set", 0));
        assertEquals("de", lan.getResources().getConfiguration().locale.getLanguage());
        assertEquals(R.mipmap.checkbox_on, resId(list.getChildAt(4), R.id.lan_select_iv));
        assertEquals(R.mipmap.checkbox_off, resId(list.getChildAt(0), R.id.lan_select_iv));

        // The restart is triggered by the header's back icon, not by the list click.
        lan.findViewById(R.id.header_bar).findViewById(R.id.back_iv).performClick();
        Intent restart = shadowOf(lan).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are exactly NEW_TASK | CLEAR_TASK, so the restarted MainActivity replaces the
        // existing task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(lan.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The freshly built MainActivity applies the stored choice by itself, with country DE as
        // well as language de.
        assertEquals(new Locale("de", "DE"), main.getResources().getConfiguration().locale);
    }

    /**
     * Same shadow lookup as the Activity overload, but scoped to a list row's view.
     */
    private static int resId(android.view.View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}

/*
 * Opens the 360-camera player on a simulated camera and checks how the view-mode, sound and
 * resolution buttons react. Each button is clicked through its view. The test then reads back
 * either the resource id of the icon now drawn or the simulated camera's state, after flushing or
 * waiting out the asynchronous library work.
 */
package com.camera.activity;

import static com.camera.activity.PlayerTestSupport.QJ;
import static com.camera.activity.PlayerTestSupport.add;
import static com.camera.activity.PlayerTestSupport.idle;
import static com.camera.activity.PlayerTestSupport.sim;
import static com.camera.activity.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.wiseecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Camera360PlayActivtityTest {

    private static int icon(View v) {
        // Identifies which icon is shown by the resource the drawable was created from, not by
        // comparing images.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void streamsAndSwitchesViewModesSoundAndResolution() {
        // The intent passes only the camera's handler, from which the activity finds the camera.
        BCamera camera = add(PlayerTestSupport.start(), QJ);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Camera360PlayActivtity.class)
                .putExtra("camHandler", camera.getCamHandler());
        Camera360PlayActivtity a = Robolectric.buildActivity(Camera360PlayActivtity.class, intent).setup().get();
        // Advances the player's timers before waiting for the surface view to appear.
        idle(700);
        waitFor(() -> a.findViewById(R.id.lands_surfaceview).getVisibility() == View.VISIBLE);

        // The bar must be shown before its mode buttons are clicked.
        a.findViewById(R.id.qj_hide_bar_iv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.qj_bar_view).getVisibility());
        a.findViewById(R.id.qj_side_iv).performClick();
        assertEquals(R.mipmap.qj_side_pressed, icon(a.findViewById(R.id.qj_side_iv)));
        // a shape is shown in top view: from the side view it switches back to top
        a.findViewById(R.id.qj_cylinder_iv).performClick();
        assertEquals(R.mipmap.qj_top_pressed, icon(a.findViewById(R.id.qj_top_iv)));
        assertEquals(R.mipmap.qj_cylinder_pressed, icon(a.findViewById(R.id.qj_cylinder_iv)));
        assertEquals(R.mipmap.qj_side_normal, icon(a.findViewById(R.id.qj_side_iv)));

        a.findViewById(R.id.qj_audio_iv).performClick();
        // The sound change goes through the library, so its queue is flushed before the state is
        // read.
        P2PApi.flush();
        assertEquals(true, sim(QJ).state.optBoolean("sound"));

        a.findViewById(R.id.qj_resolution_iv).performClick();
        // The stream change lands asynchronously, so the test waits. Stream 0 then matches the
        // qj_hd_normal icon checked next.
        waitFor(() -> sim(QJ).state.optInt("stream", -1) == 0);
        assertEquals(R.mipmap.qj_hd_normal, icon(a.findViewById(R.id.qj_resolution_iv)));
    }
}

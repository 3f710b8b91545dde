/*
 * Checks that CommonActivity builds the fragment named by FRAGMENT_PATH and passes FRAGMENT_PARAM
 * in its arguments. It must finish when the name is missing, unknown, or a class that is not a
 * fragment.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.camera.fragment.BaseFragment;
import com.wiseecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    /**
     * Every start passes the same parameter string; only the path differs.
     */
    private static CommonActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
        intent.putExtra(CommonActivity.FRAGMENT_PATH, path);
        intent.putExtra(CommonActivity.FRAGMENT_PARAM, "HOW-000001-AAAAA");
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    @Test
    public void hostsTheFragmentItsPathNamesWithTheParameter() {
        CommonActivity activity = start("com.camera.fragment.BaseFragment");
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.comment_frame);

        assertFalse(activity.isFinishing());
        assertTrue(fragment instanceof BaseFragment);
        assertEquals("HOW-000001-AAAAA", fragment.getArguments().getString(CommonActivity.FRAGMENT_PARAM));
    }

    @Test
    public void finishesOnABadPath() {
        assertTrue(start("com.camera.fragment.NoSuchFragment").isFinishing());
        // CommonActivity exists but is an activity, not a fragment, so it must be refused just
        // like an unknown name.
        assertTrue(start("com.camera.activity.CommonActivity").isFinishing());
        assertTrue(start(null).isFinishing());
    }
}

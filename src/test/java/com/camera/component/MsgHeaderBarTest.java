/*
 * Exercises MsgHeaderBar's switch between a normal header with a back button and an edit mode with
 * a select-all box and a delete button, recording each listener callback in order. The final list
 * pins down which clicks report and which state changes stay silent.
 */
package com.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.wiseecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgHeaderBarTest {

    @Test
    public void editModeSwapsBackForSelectAndDelete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsgHeaderBar bar = new MsgHeaderBar(activity);
        activity.setContentView(bar);
        final List<String> calls = new ArrayList<>();
        bar.setClickListener(new MsgHeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                calls.add("back");
            }

            @Override
            public void delete() {
                calls.add("delete");
            }

            @Override
            public void onCheckedChanged(boolean ischecked) {
                calls.add("checked " + ischecked);
            }
        });
        View back = bar.findViewById(R.id.back_iv);
        CheckBox all = (CheckBox) bar.findViewById(R.id.selected_cb);
        View delete = bar.findViewById(R.id.delete_btn);

        back.performClick();
        // Edit mode is entered by two calls, hideBack then showFunView; the back click before them
        // has already been recorded.
        bar.hideBack();
        bar.showFunView();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        all.performClick();
        delete.performClick();
        all.performClick();

        // leaving edit mode unticks the box without a callback and shows back again
        all.performClick();
        bar.hideFunView();
        assertFalse(all.isChecked());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.GONE, all.getVisibility());
        // Trace: back, tick on, delete, tick off, tick on. The untick done by hideFunView adds
        // nothing, so the list ends at checked true.
        assertEquals("[back, checked true, delete, checked false, checked true]", calls.toString());
    }
}

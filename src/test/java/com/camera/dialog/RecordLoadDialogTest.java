/*
 * Checks RecordLoadDialog's progress display and its result callback. It covers the percentage
 * text, the bar, the single report when progress reaches the end, and the report given when the
 * dialog is closed through its icon.
 */
package com.camera.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wiseecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordLoadDialogTest {

    @Test
    public void progressIsShownAndReportedAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set on the activity before the dialog is created from it.
        activity.setTheme(R.style.AppTheme);
        final List<Integer> results = new ArrayList<>();
        RecordLoadDialog dialog = new RecordLoadDialog(activity, "Downloading", "");
        dialog.progressBarInterface = new RecordLoadDialog.ProgressBarInterface() {
            @Override
            public void onProgressOnResult(int id) {
                results.add(id);
            }
        };
        dialog.show();
        // ShadowDialog gives the Dialog actually shown, whose views the checks read.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Downloading", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());

        dialog.showProgressBar(40);
        assertEquals("40%", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        // At 40 nothing is reported yet; a report comes only when progress reaches the end.
        assertTrue(results.isEmpty());
        // above 100 the text shows the raw value, the bar and the report are capped
        dialog.showProgressBar(120);
        assertEquals("120%", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.progressbar_id)).getProgress());
        assertEquals(1, results.size());
        // The report carries the capped 100, not 120.
        assertEquals(100, (int) results.get(0));

        // closing through the icon reports 0
        shown.findViewById(R.id.iv_icon).performClick();
        assertEquals(0, (int) results.get(1));
        assertFalse(shown.isShowing());
    }
}

/*
 * Wraps an AlertDialog around an inflated layout with a title, content text, a progress bar and a
 * clickable icon. Callers build it, optionally chain setters, then call show. Progress goes
 * through showProgressBar, which writes the percent as content text and fills the bar. When the
 * percent reaches 100 or more, or when the icon is tapped, the public progressBarInterface field
 * is notified. Callers assign that field directly and may leave it null.
 */
package com.camera.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wiseecamera.R;

public class RecordLoadDialog implements View.OnClickListener {

    private Context context;
    private AlertDialog dialog;
    private final TextView titleTv;
    private final ImageView iv_icon;
    private final TextView contentTv;
    private ProgressBar myProgressBar;

    /**
     * Null by default; both notifying paths check for null, so leaving it unset only silences the
     * callback.
     */
    public ProgressBarInterface progressBarInterface = null;

    public interface ProgressBarInterface {
        void onProgressOnResult(int progress);
    }

    public RecordLoadDialog(Context context, String title, String content) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_recordload, null);
        // Zero spacing on all four sides lets the inflated layout reach the dialog's edges.
        dialog.setView(view, 0, 0, 0, 0);
        // A touch outside the dialog does not close it, so the icon or a dismiss call must end it.
        dialog.setCanceledOnTouchOutside(false);
        titleTv = (TextView) view.findViewById(R.id.tv_title);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

        myProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_id);


        contentTv = (TextView) view.findViewById(R.id.tv_content);
        titleTv.setText(title);
        contentTv.setText(content);

        // Icon clicks go to this class's onClick until setOkClickListener replaces the listener.
        iv_icon.setOnClickListener(this);
        myProgressBar.setMax(100);
        myProgressBar.setProgress(0);
    }

    public RecordLoadDialog setTitle(int resId) {
        titleTv.setText(resId);
        return this;
    }

    public RecordLoadDialog setContent(int resId) {
        contentTv.setText(resId);
        return this;
    }

    public RecordLoadDialog setContent(String content) {
        contentTv.setText(content);
        return this;
    }

    public RecordLoadDialog setOkClickText(int resId) {
        return this;
    }

    public RecordLoadDialog setOkClickListener(View.OnClickListener listener) {
        // Replaces the dialog's own handler, so after this a tap on the icon neither sends the 0
        // callback nor dismisses unless the new listener does so.
        iv_icon.setOnClickListener(listener);
        return this;
    }

    public RecordLoadDialog setDimissListener(DialogInterface.OnDismissListener dismissListener) {
        dialog.setOnDismissListener(dismissListener);
        return this;
    }

    public void show() {
        // The guard stops a second show; the width is set after show() so the window exists and
        // the size set here applies: fixed dimension width, height wrapping the content.
        if (!dialog.isShowing()) {
            dialog.show();
            int width = context.getResources().getDimensionPixelSize(R.dimen.common_dialog_width_new);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The text shows percent raw, but ProgressBar clamps progress to the max. For
     * example, 120 shows "120%", fills the bar, and reports 100. Every call at 100 or more fires
     * the callback again.
     */
    public void showProgressBar(int percent) {
        if (myProgressBar != null) {
            myProgressBar.setMax(100);
            setContent(percent + "%");
            myProgressBar.setProgress(percent);
            if (percent >= 100) {
                if (progressBarInterface != null) {
                    progressBarInterface.onProgressOnResult(myProgressBar.getProgress());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener gets 0 on this path, unlike the clamped value (100) it gets on the
        // completion path, and the notification comes before dismiss.
        if (id == R.id.iv_icon) {
            if (progressBarInterface != null) {
                progressBarInterface.onProgressOnResult(0);
            }
            dismiss();
        }
    }
}

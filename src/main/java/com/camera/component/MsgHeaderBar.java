/*
 * A header bar that inflates its own layout and passes taps on its back icon, delete icon,
 * selection checkbox and two-button alarm toggle to two optional listeners. Each of the three
 * constructors stores the context and then calls init, which looks up the child views, registers
 * this bar as their click handler and marks the left alarm button as selected. The show and hide
 * methods switch between the plain title and the alarm toggle, and between a normal mode with the
 * back icon and an edit mode with the checkbox and delete icon. onClick dispatches by view id, and
 * the alarm buttons restyle both halves before notifying, so the highlighted half always matches
 * the last tap.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiseecamera.R;

public class MsgHeaderBar extends FrameLayout implements View.OnClickListener {
    private ImageView back_iv;
    private TextView title_txt;
    private CheckBox selected_cb;
    private ImageView delete_btn;
    private View alarm_msg_view;
    private TextView alarm_left_btn;
    private TextView alarm_right_btn;
    /**
     * Either listener may stay null; onClick then still restyles the alarm buttons but skips the
     * callback.
     */
    private OnHeaderBarClickListener clickListener;
    private OnAlarmBarClickListener alarmBarClickListener;
    private Context context;

    public interface OnAlarmBarClickListener {
        void onLeft();

        void onRigth();
    }

    public void setAlarmBarClickListener(OnAlarmBarClickListener alarmBarClickListener) {
        this.alarmBarClickListener = alarmBarClickListener;
    }

    public interface OnHeaderBarClickListener {
        void back();

        void delete();

        /**
         * Receives the checkbox state after the tap has already toggled it.
         */
        void onCheckedChanged(boolean ischecked);
    }

    public void setClickListener(OnHeaderBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MsgHeaderBar(@NonNull Context context) {
        super(context);
        // Must be set before init, which inflates the layout from this context.
        this.context = context;
        init();
    }

    public MsgHeaderBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MsgHeaderBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // With a null root, the layout_* attributes on the layout's root element are ignored and
        // addView gives it this FrameLayout's default parameters.
        View v = LayoutInflater.from(context).inflate(R.layout.msg_header_bar, null);
        addView(v);
        back_iv = (ImageView) v.findViewById(R.id.back_iv);
        title_txt = (TextView) v.findViewById(R.id.title_txt);
        selected_cb = (CheckBox) v.findViewById(R.id.selected_cb);
        delete_btn = (ImageView) v.findViewById(R.id.delete_btn);
        alarm_msg_view = v.findViewById(R.id.alarm_msg_view);
        alarm_left_btn = (TextView) v.findViewById(R.id.alarm_left_btn);
        alarm_right_btn = (TextView) v.findViewById(R.id.alarm_right_btn);

        back_iv.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        // A click listener is used instead of a checked-change listener, so setChecked calls made
        // in code, as in hideFunView, never reach onCheckedChanged.
        selected_cb.setOnClickListener(this);

        alarm_left_btn.setOnClickListener(this);
        alarm_right_btn.setOnClickListener(this);

        // Starts in the same styling that a tap on the left button produces, so the left half
        // reads as selected before any tap.
        alarm_left_btn.setBackgroundResource(R.drawable.alarm_left_pressed);
        alarm_left_btn.setTextColor(getResources().getColor(R.color.color_white));
        alarm_right_btn.setBackgroundResource(R.drawable.alarm_right_normal);
        alarm_right_btn.setTextColor(getResources().getColor(R.color.color_black));
    }

    public void showAlarmView() {
        title_txt.setVisibility(View.GONE);
        alarm_msg_view.setVisibility(View.VISIBLE);
    }

    public void hidAlarmView() {
        title_txt.setVisibility(View.VISIBLE);
        alarm_msg_view.setVisibility(View.GONE);
    }

    public void setTitleText(String title) {
        title_txt.setText(title);
    }

    public void hideBack() {
        back_iv.setVisibility(View.GONE);
    }

    /**
     * Enters edit mode; the back icon is hidden so it cannot be tapped while deleting.
     */
    public void showFunView() {
        selected_cb.setVisibility(View.VISIBLE);
        delete_btn.setVisibility(View.VISIBLE);
        back_iv.setVisibility(View.GONE);
    }

    public void hideFunView() {
        // Clears the selection quietly, so the next showFunView starts unchecked without calling
        // onCheckedChanged(false).
        selected_cb.setChecked(false);
        selected_cb.setVisibility(View.GONE);
        delete_btn.setVisibility(View.GONE);
        // Makes the back icon visible even if hideBack was called earlier.
        back_iv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {

            if (clickListener != null) {
                clickListener.back();
            }
        } else if (v.getId() == R.id.delete_btn) {
            if (clickListener != null) {
                clickListener.delete();
            }
        } else if (v.getId() == R.id.selected_cb) {

            if (clickListener != null) {
                // CheckBox toggles itself before calling click listeners, so after a tap on an
                // unchecked box this passes true.
                clickListener.onCheckedChanged(selected_cb.isChecked());
            }
        } else if (v.getId() == R.id.alarm_left_btn) {
            // Restyling happens before the callback, so the listener sees the left half already
            // highlighted.
            alarm_left_btn.setBackgroundResource(R.drawable.alarm_left_pressed);
            alarm_left_btn.setTextColor(getResources().getColor(R.color.color_white));
            alarm_right_btn.setBackgroundResource(R.drawable.alarm_right_normal);
            alarm_right_btn.setTextColor(getResources().getColor(R.color.color_black));
            if (alarmBarClickListener != null) {
                alarmBarClickListener.onLeft();
            }
        } else if (v.getId() == R.id.alarm_right_btn) {
            // Mirror of the left case: the right half becomes pressed with white text and the left
            // half reverts to normal with black text.
            alarm_left_btn.setBackgroundResource(R.drawable.alarm_left_normal);
            alarm_left_btn.setTextColor(getResources().getColor(R.color.color_black));
            alarm_right_btn.setBackgroundResource(R.drawable.alarm_right_pressed);
            alarm_right_btn.setTextColor(getResources().getColor(R.color.color_white));
            if (alarmBarClickListener != null) {
                alarmBarClickListener.onRigth();
            }
        }
    }
}

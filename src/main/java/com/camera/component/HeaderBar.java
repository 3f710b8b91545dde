/*
 * Each constructor inflates header_bar once, adds it as the only child and keeps references to the
 * back, title and done views. Both clickable views use this object as their listener, and onClick
 * tells them apart by id before forwarding to the listener stored for each. The setters only store
 * listeners or change view state, so they may be called in any order after construction.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiseecamera.R;

/**
 * Title bar of the screens: a back arrow, a title and a done button that shows only after
 * showDoneBtn. Clicks are ignored while the matching listener is null.
 */
public class HeaderBar extends FrameLayout implements View.OnClickListener {
    private ImageView back_iv;
    private TextView title_txt;
    private TextView header_done_btn;
    private OnHeaderBarClickListener clickListener;
    private OnDoneClickListener doneClickListener;

    public interface OnHeaderBarClickListener {
        void back();
    }

    public interface OnDoneClickListener {
        void done();
    }

    public HeaderBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HeaderBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root with attachToRoot false still applies the layout's size params for
        // a FrameLayout child; addView then attaches it.
        View v = LayoutInflater.from(context).inflate(R.layout.header_bar, this, false);
        addView(v);
        back_iv = (ImageView) v.findViewById(R.id.back_iv);
        title_txt = (TextView) v.findViewById(R.id.title_txt);
        header_done_btn = (TextView) v.findViewById(R.id.header_done_btn);
        back_iv.setOnClickListener(this);
        header_done_btn.setOnClickListener(this);
    }

    public void setClickListener(OnHeaderBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDoneClickListener(OnDoneClickListener doneClickListener) {
        this.doneClickListener = doneClickListener;
    }

    public void setTitleText(String title) {
        title_txt.setText(title);
    }

    public void hideBack() {
        back_iv.setVisibility(View.GONE);
    }

    /**
     * Sets the label and shows the button in one call; no method here hides it again.
     */
    public void showDoneBtn(String text) {
        header_done_btn.setText(text);
        header_done_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; the back arrow and the done button are the only views given
        // this listener.
        if (v.getId() == R.id.back_iv) {
            if (clickListener != null) {
                clickListener.back();
            }
        } else if (v.getId() == R.id.header_done_btn) {
            if (doneClickListener != null) {
                doneClickListener.done();
            }
        }
    }
}

/*
 * Shows recorded camera video through an OpenGL surface and hands playback logic to a
 * CameraPlayTfVideoPresenter. Each constructor calls init, which creates the presenter and binds
 * this view to it, then inflates the layout and builds a ShaderRender on the GLSurfaceView, with
 * this view registered as the renderer's listener. The presenter is bound before the renderer
 * exists, so initPresenter passes it the renderer later, together with the sn and time values.
 */
package com.camera.component;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;
import com.wiseecamera.R;

public class PlayRecordView extends LinearLayout implements ICameraPlayTfVideoView, ShaderRender.RenderListener {
    private Context context;
    private GLSurfaceView gls_view;
    private ShaderRender render;
    private TextView camera_status_txt;
    private SeekBar play_record_seekbar;
    private ImageView pause_btn;
    private CameraPlayTfVideoPresenter mPresenter;//监控录像回放逻辑事件处理类

    public PlayRecordView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PlayRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayRecordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPresenter = new CameraPlayTfVideoPresenter();
        // The presenter gets the application context, not the context this view was created with.
        mPresenter.bindView(this, context.getApplicationContext());
        this.context = context;
        // A null root means the root element's layout_* attributes are dropped and this
        // LinearLayout's default parameters apply instead.
        View v = LayoutInflater.from(context).inflate(R.layout.play_record_view, null);
        addView(v);
        initView(v);
    }

    private void initView(View v) {
        gls_view = (GLSurfaceView) v.findViewById(R.id.gls_view);
        // The renderer is built from the same surface it draws on, and setRenderer may be called
        // only once on a GLSurfaceView.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        // The view is not attached yet during construction, so the listener is in place before the
        // render thread can draw.
        render.setListener(this);
        camera_status_txt = (TextView) v.findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) v.findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) v.findViewById(R.id.pause_btn);

        pause_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Call only after construction, since render is created in initView and is passed here by
     * reference.
     */
    public void initPresenter(String sn, String time) {
        mPresenter.initPresenter(sn, render, time);
    }

    @Override
    public void cameraOnlinePlay(long msgId, String sn) {

    }

    @Override
    public void cameraOnLineStatusShow(String statusMsg) {

    }

    @Override
    public void hideOnlineStatusView() {

    }

    @Override
    public void playPos(int pos) {

    }

    @Override
    public void loadComplete(int videoWidth, int videoHeight, int duration) {

    }

    @Override
    public void takeImage(byte[] data, int w, int h) {

    }
}

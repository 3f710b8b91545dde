/*
 * Plays a recording file from a camera's card in a dialog-style screen, drawing frames through a
 * ShaderRender on a GLSurfaceView. onCreate reads camID, fileName and recordSize, builds the
 * views, hands the renderer to the presenter and starts a one-second refresh loop in freshHandler.
 * The presenter reports positions through playPos and the first frame through loadComplete. The
 * loop copies the shared progress field into the seek bar and stops playback at the end. isPause
 * gates both the loop and playPos, so pausing or dragging the bar keeps reported positions from
 * overwriting the user's position.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;
import com.wiseecamera.R;

/**
 * 播放记录
 */
public class PlayRecordDialogActivity extends MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter> implements ICameraPlayTfVideoView, ShaderRender.RenderListener {
    private TextView camera_status_txt;
    private SeekBar play_record_seekbar;
    private ImageView full_btn;
    private GLSurfaceView gls_view;
    private ImageView pause_btn;

    private ShaderRender render;
    /**
     * Set on the first frame report, so the reveal and audio start in loadComplete happen once.
     */
    private boolean isLoadComplete = false;
    /**
     * Playback position on the same scale as recordSize, the seek bar maximum. It is written by
     * playPos and by the end of a drag, and reset to 0 at the end of the record.
     */
    private int progress = 0;
    private String camID;
    private boolean isPause = false;
    /**
     * Comes from the "recordSize" extra and is 0 when that extra is absent; then the first tick
     * already meets progress >= recordSize and shows finish.
     */
    private int recordSize;

    private String fileName;
    /**
     * Set when leaving for full screen, so onDestroy skips removeWifiConfigActivity; the
     * full-screen player always makes that call itself.
     */
    private boolean isFull = false;

    /**
     * 定时刷新播放进度
     */
    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only an unpaused tick updates the bar and queues the next one a second later. A tick
            // that arrives while paused queues none; play and the end of a seek start it again.
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                // Reaching the end stops the presenter and rewinds progress to 0, but the loop
                // keeps ticking. The bar drops back to 0 on the next tick, and play then starts
                // from the beginning.
                if (progress >= recordSize) {
                    if (camera_status_txt != null) {
                        camera_status_txt.setVisibility(View.VISIBLE);
                        camera_status_txt.setText("finish");
                    }
                    mPresenter.stopTfRecord(fileName);
                    progress = 0;
                    pause_btn.setImageResource(R.mipmap.record_pause);
                }
                //降低每次刷新频率
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected CameraPlayTfVideoPresenter createPresenter() {
        return new CameraPlayTfVideoPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_record_view);
        camID = getIntent().getStringExtra("camID");
        fileName = getIntent().getStringExtra("fileName");
        recordSize = getIntent().getIntExtra("recordSize", 0);
        initView();
        // The renderer is created in initView, so initView must run before the presenter receives
        // it.
        mPresenter.initPresenter(camID, render, fileName);

        // The first tick comes one second after start-up.
        freshHandler.sendEmptyMessageDelayed(0, 1000);

        // A touch outside the dialog window finishes the activity.
        setFinishOnTouchOutside(true);
        addWifiConfigActvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped before the presenter is torn down, so no tick calls
        // stopTfRecord on it afterwards.
        freshHandler.removeCallbacksAndMessages(null);
        mPresenter.onDestory();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(headSetPlugListenner);
        if(!isFull){
            removeWifiConfigActivity();
        }
    }

    private void initView() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        //创建监听对象
        headSetPlugListenner = new HeadSetPlugListenner();
        //动态注册广播, 创建IntentFilter添加Action
        IntentFilter mFilter = new IntentFilter();
        //设置监听有线耳机动作，无论是否插入耳机都会触发该广播
        mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, mFilter);

        autoSetAudioVolumn(0.8f);

        gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        render.setListener(this);

        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);
        showStatusText();

        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the presenter. Resuming asks it to play from the stored progress
                // and restarts the loop, and removing any queued tick first keeps a single loop
                // running.
                if (!isPause) {
                    isPause = true;
                    mPresenter.stopTfRecord(fileName);
                    pause_btn.setImageResource(R.mipmap.record_pause);
                } else {
                    isPause = false;
                    mPresenter.playTfRecord(render, fileName, progress);
                    pause_btn.setImageResource(R.mipmap.record_play);
                    freshHandler.removeMessages(0);
                    freshHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While a drag is under way, isPause makes playPos drop reported positions and
                // stops the loop, so the bar follows the finger.
                isPause = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // progress here is the activity field, unlike the parameter of the same name in
                // onProgressChanged. The chosen value becomes the seek position and the restart
                // point for a later play.
                progress = seekBar.getProgress();
                mPresenter.playTfPos(fileName, progress);
                pause_btn.setImageResource(R.mipmap.record_play);
                isPause = false;
                freshHandler.removeMessages(0);
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        // The bar's maximum equals recordSize, so its value and the presenter's positions share
        // one scale.
        play_record_seekbar.setMax(recordSize);
        full_btn = (ImageView) findViewById(R.id.full_btn);
        full_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback and audio stop before the full-screen player starts. That player takes
                // over with the current progress, and this dialog finishes.
                isFull = true;
                mPresenter.stopTfRecord(fileName);
                mPresenter.stopPlayAudio();
                Intent intent = new Intent(PlayRecordDialogActivity.this, PlayRecordFullDialogActivity.class);
                intent.putExtra("camID", camID);
                intent.putExtra("fileName", fileName);
                intent.putExtra("recordSize", recordSize);
                intent.putExtra("progress", progress);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showStatusText() {
        camera_status_txt.setText(getTextString(R.string.camera_load_stream));
        camera_status_txt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOnlineStatusView() {
        // runOnUiThread lets callers on other threads hide the text; called from the UI thread it
        // runs at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                camera_status_txt.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void cameraOnLineStatusShow(String cameraStatus) {

    }

    @Override
    public void cameraOnlinePlay(long camHandler, String url) {

    }

    @Override
    public void takeImage(byte[] bys, int w, int h) {

    }

    @Override
    public void playPos(int pos) {
        // Positions that arrive during a pause or a drag are dropped.
        if (!isPause) {
            progress = pos;
        }
    }

    @Override
    public void loadComplete(int frame, int width, int height) {
        // Only the first frame report acts: it shows the surface, hides the loading text and turns
        // on audio. The frame and size arguments are not used.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isLoadComplete) {
                    isLoadComplete = true;
                    gls_view.setVisibility(View.VISIBLE);
                    hideOnlineStatusView();

                    mPresenter.setIsPlayAudio(true);
                }
            }
        });

    }

}

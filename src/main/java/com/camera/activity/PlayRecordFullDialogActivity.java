/*
 * Plays a card recording full screen in landscape, continuing from the position handed over in the
 * "progress" extra. ShaderRender draws on the GLSurfaceView, the presenter reports positions
 * through playPos and the first frame through loadComplete, and a one-second freshHandler loop
 * mirrors the shared progress field into the seek bar and stops at recordSize. initHandler defers
 * presenter start-up to one second after onCreate, and the first refresh tick comes a second after
 * that. isPause gates both the loop and playPos. Tapping the video toggles the back button and the
 * control bar.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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
public class PlayRecordFullDialogActivity extends MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter> implements ICameraPlayTfVideoView, ShaderRender.RenderListener {
    private TextView camera_status_txt;
    private SeekBar play_record_seekbar;
    private GLSurfaceView gls_view;
    private ImageView pause_btn;

    private ShaderRender render;
    /**
     * Set on the first frame report, so the reveal and audio start happen only once.
     */
    private boolean isLoadComplete = false;
    /**
     * Starts at the position passed in: with 30 of a recordSize of 120, both the bar and the
     * deferred presenter start begin at 30.
     */
    private int progress = 0;
    private String camID;
    private boolean isPause = false;
    /**
     * Comes from the "recordSize" extra and is 0 when that extra is absent, in which case the
     * first tick already meets progress >= recordSize.
     */
    private int recordSize;

    private String fileName;

    private View back_btn;
    private View record_view;

    /**
     * True while the back button and control bar are shown; each finger lift on the video flips
     * it.
     */
    private boolean isShowFun = true;

    @Override
    protected CameraPlayTfVideoPresenter createPresenter() {
        return new CameraPlayTfVideoPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //强制横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.play_record_full_view);
        camID = getIntent().getStringExtra("camID");
        fileName = getIntent().getStringExtra("fileName");
        recordSize = getIntent().getIntExtra("recordSize", 0);
        progress = getIntent().getIntExtra("progress", 0);
        initView();
        // The presenter starts 1 s after onCreate and the refresh loop's first tick comes 2 s
        // after, so the first bar update follows the request to play.
        initHandler.sendEmptyMessageDelayed(0, 1000);
        freshHandler.sendEmptyMessageDelayed(0, 2000);
        addWifiConfigActvity(this);
    }

    /**
     * 延迟初始presenter
     */
    private Handler initHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // progress is read when this message runs, so a drag finished within the first second
            // changes the start point.
            mPresenter.initPresenter(camID, render, fileName, progress);
            return true;
        }
    });

    /**
     * 定时刷新播放进度
     */
    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only an unpaused tick updates the bar and queues the next one. A tick while paused
            // queues none; play and the end of a seek start it again.
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                // At the end the presenter stops and progress rewinds to 0 while the loop goes on.
                // The next tick shows 0, and pressing play starts over.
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
    protected void onDestroy() {
        super.onDestroy();
        // A presenter start still pending and the refresh loop end with the screen.
        initHandler.removeCallbacksAndMessages(null);
        freshHandler.removeCallbacksAndMessages(null);
        // There is no isFull check here: this screen starts no other player, so
        // removeWifiConfigActivity is always called.
        mPresenter.onDestory();
        unregisterReceiver(headSetPlugListenner);
        removeWifiConfigActivity();
    }

    private void initView() {
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        //创建监听对象
        headSetPlugListenner = new HeadSetPlugListenner();
        //动态注册广播, 创建IntentFilter添加Action
        IntentFilter mFilter = new IntentFilter();
        //设置监听有线耳机动作，无论是否插入耳机都会触发该广播
        mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Unregistered in onDestroy.
        registerReceiver(headSetPlugListenner, mFilter);

        autoSetAudioVolumn(0.8f);

        record_view = findViewById(R.id.record_view);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
                // Pausing stops the presenter. Resuming plays from the stored progress and
                // restarts the loop, clearing any queued tick so only one loop runs.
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
                // While a drag is under way, playPos drops reported positions and the loop stops,
                // so the bar follows the finger.
                isPause = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This is the activity field, not the onProgressChanged parameter of the same
                // name. It becomes both the seek target and the restart point.
                progress = seekBar.getProgress();
                mPresenter.playTfPos(fileName, progress);
                pause_btn.setImageResource(R.mipmap.record_play);
                isPause = false;
                freshHandler.removeMessages(0);
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        play_record_seekbar.setMax(recordSize);
        // The bar shows the handed-over position at once instead of waiting two seconds for the
        // first tick.
        play_record_seekbar.setProgress(progress);

        gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift toggles, so each tap changes visibility once. Returning
                // false leaves the event unconsumed.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(isShowFun){
                        isShowFun = false;
                        back_btn.setVisibility(View.GONE);
                        record_view.setVisibility(View.GONE);
                    }else{
                        isShowFun = true;
                        back_btn.setVisibility(View.VISIBLE);
                        record_view.setVisibility(View.VISIBLE);
                    }
                }
                return false;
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
        // Positions reported during a pause or drag are ignored, so the user's chosen position
        // survives.
        if (!isPause) {
            progress = pos;
        }
    }

    @Override
    public void loadComplete(int frame, int width, int height) {
        // The first frame report reveals the surface, hides the loading text and enables audio.
        // Later reports change nothing, and their size arguments go unused.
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

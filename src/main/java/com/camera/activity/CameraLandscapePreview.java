/*
 * Shows the live landscape preview of one camera, chosen by a long handle passed in the launching
 * intent, and lets the user listen, talk, snapshot, record, mirror, change IR-cut and resolution,
 * and pan the camera by fling gestures. Frames are drawn into a GLSurfaceView by a ShaderRender,
 * whose listener reports the first frame and captured image bytes back to this activity. onCreate
 * wires views and registers a broadcast receiver and an event listener, onResume posts a delayed
 * CameraInit message that starts playback, and onPause stops the stream. The flags isRecorder,
 * isPlayAudio, isLoadComplete and isControlCamera are shared by buttons, touch handlers, handlers
 * and worker tasks, and decide which actions are allowed at a given moment. Work that blocks runs
 * on poolExecutor or an AsyncTask, while view changes are posted back through runOnUiThread or the
 * two Handlers.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.component.ShaderRender;
import com.camera.dialog.RecordLoadDialog;
import com.camera.event.Event;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraPlayView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

public class CameraLandscapePreview extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements ICameraPlayView, View.OnClickListener, RecordLoadDialog.ProgressBarInterface {

    /**
     * Rebuilt on every cameraLoadComplete without devices of type 2 or 3, and searched by handle
     * in cameraStatusChange; onDestroy sets it to null, so nothing may use it after destruction.
     */
    private List<BCamera> cameraList = new ArrayList<>();
    private Context context;

    /**
     * True from the moment recordVideo starts a recording until it is stopped or the start fails;
     * while true, the back button, the back key, the header back action, the snapshot button and
     * the resolution picker are refused.
     */
    private boolean isRecorder = false;
    /**
     * Tracks whether listening is meant to be on; talking switches it off and releasing talk
     * switches it back on, and it decides whether audio is restarted after a status change or a
     * resolution change.
     */
    private boolean isPlayAudio = false;
    /**
     * Becomes true on the first frame reported by the renderer and is reset on resume, on replay
     * and on a resolution change; until then touches on the preview are not consumed.
     */
    private boolean isLoadComplete = false;
    /**
     * Last IR-cut value reported by cameraIRcutComplete, or picked in the IR-cut picker for
     * cameras whose type is not 8; used there to skip picking the current value again.
     */
    private int ir_cut;

    /**
     * 是否左右翻转（镜像）.
     */
    private boolean m_bLeftRightMirror;
    /**
     * 是否上下翻转（镜像）.
     */
    private boolean m_bUpDownMirror;

    private TextView camera_status_txt;
    private TextView record_timeer_txt;
    private GLSurfaceView gls_view;
    private ImageView talk_iv;
    private ImageView audio_iv;

    private LinearLayout audio_btn;
    private LinearLayout talk_btn;
    private LinearLayout takeimg_btn;
    private LinearLayout record_btn;
    private LinearLayout resolution_btn;
    private LinearLayout back_btn;
    private LinearLayout up_down_btn;
    private LinearLayout left_rigth_btn;

    private LinearLayout full_screen_btn;


    private MediaPlayer mediaPlayer;
    private NotificationManager mCustomMgr;
    /**
     * Handle read from the intent under the key camHandler; the default of -1 means none was
     * passed and the activity finishes at once.
     */
    private long camHandler;
    private TextView txt_data_time_id, txt_record_size_time;
    private TextView txt_record_type;
    private LinearLayout relative_record_id, layout_play_bk;
    private LinearLayout layout_video_menu_id;
    private RelativeLayout layout_no_record_data;
    private GestureDetector mGesture;


    private TextView control_item;
    private PopupWindow controlWindow;
    private RecordLoadDialog recordLoadDialog = null;
    /**
     * Set while a ControlCameraTask is in progress so that further flings and single taps are
     * ignored until its two commands are sent.
     */
    private boolean isControlCamera = false;
    private List<OptionBean> optionList = new ArrayList<>();
    private OptionsPickerView optionsView;
    /**
     * Picker index of the current resolution; it starts at 1, so the first picker opens on the
     * second entry, and choosing the same index again does nothing.
     */
    private int resolution = 1;

    private ShaderRender render;
    /**
     * Filled on a worker thread by startRecord and handed to stopRecord when recording ends; an
     * empty result means the start failed.
     */
    private String recordPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_landscape_preview);
        mCustomMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Missing extra yields -1, which ends the activity before any view or receiver is set up.
        camHandler = getIntent().getLongExtra("camHandler", -1);
        if (camHandler == -1) {
            finish();
            return;
        }

        // initView must run first because it also calls mPresenter.initCamera, which precedes the
        // check on the presenter's view below.
        initView();

        if (mPresenter.getIView() == null) {
            finish();
            return;
        }
        // Paired with releasePower in onDestroy.
        acquirePower();
        // The event listener registered here receives alarm messages and is unregistered in
        // onDestroy.
        if (eventManager != null) {
            eventManager.registerEventListener(event);
        }
        // Applies the language index stored under language_set, with 0 when none is stored.
        setLan(PreferencesUtil.getInt(this, "language_set", 0));
    }

    private void initView() {
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mFilter.addAction("com.wiseecamera.network_speed_action");
        // Receives headset plug changes and the network speed action; onDestroy unregisters it, so
        // the two calls must stay paired.
        this.registerReceiver(headSetPlugListenner, mFilter);
        back_btn = (LinearLayout) this.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        audio_btn = (LinearLayout) this.findViewById(R.id.audio_btn);
        audio_btn.setOnClickListener(this);
        talk_btn = (LinearLayout) this.findViewById(R.id.talk_btn);
        talk_btn.setOnClickListener(this);
        takeimg_btn = (LinearLayout) this.findViewById(R.id.takeimg_btn);
        takeimg_btn.setOnClickListener(this);
        record_btn = (LinearLayout) this.findViewById(R.id.record_btn);
        record_btn.setOnClickListener(this);
        full_screen_btn = (LinearLayout) findViewById(R.id.layout_fullscreen_id);
        full_screen_btn.setOnClickListener(this);
        findViewById(R.id.ircut_btn).setOnClickListener(this);
        left_rigth_btn = (LinearLayout) this.findViewById(R.id.left_rigth_btn);
        left_rigth_btn.setOnClickListener(this);
        up_down_btn = (LinearLayout) this.findViewById(R.id.up_down_btn);
        up_down_btn.setOnClickListener(this);

        resolution_btn = (LinearLayout) this.findViewById(R.id.resolution_btn);
        resolution_btn.setOnClickListener(this);

        camera_status_txt = (TextView) this.findViewById(R.id.camera_status_txt);
        camera_status_txt.setOnClickListener(this);
        record_timeer_txt = (TextView) this.findViewById(R.id.record_timeer_txt);
        talk_iv = (ImageView) this.findViewById(R.id.talk_iv);
        audio_iv = (ImageView) this.findViewById(R.id.audio_iv);
        gls_view = (GLSurfaceView) findViewById(R.id.lands_surfaceview);
        // The renderer gets the surface view it draws into and is then installed as that view's
        // renderer.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        gls_view.getHolder().setFormat(PixelFormat.RGBX_8888);

        txt_record_type = (TextView) this.findViewById(R.id.txt_record_type);
        txt_record_size_time = (TextView) this.findViewById(R.id.txt_record_size_time);
        txt_data_time_id = (TextView) this.findViewById(R.id.txt_data_time_id);
        layout_video_menu_id = (LinearLayout) this.findViewById(R.id.layout_video_menu_id);
        layout_no_record_data = (RelativeLayout) this.findViewById(R.id.layout_no_record_data);
        relative_record_id = (LinearLayout) this.findViewById(R.id.relative_record_id);
        layout_play_bk = (LinearLayout) this.findViewById(R.id.layout_play_bk);

        setOnTouchListener();
        // The activity itself is the gesture listener, so onSingleTapUp and onFling below receive
        // what the preview's touch listener feeds in.
        mGesture = new GestureDetector(this);

        setRenderListener();
        initShowControlWindow();
        // Camera is initialised before checkVerRight is asked; the talk controls are shown only
        // when that check passes.
        mPresenter.initCamera(camHandler);
        if (mPresenter.checkVerRight()) {
            findViewById(R.id.layout_talk_id).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_talk_id).setVisibility(View.GONE);
        }
    }

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }


    private void setRenderListener() {
        render.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                // Called for frames from the renderer; the flag makes only the first one reveal
                // the preview and hide the status text, posted to the UI thread because it changes
                // views.
                if (!isLoadComplete) {
                    isLoadComplete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gls_view.setVisibility(View.VISIBLE);
                            hideOnlineStatusView(0);
                        }
                    });
                }
            }

            @Override
            public void takeImage(final byte[] imgByte, final int width, final int height) {
                // Image bytes are saved on a pool thread so the caller is not held up by file
                // writing.
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.savePicture(imgByte, width, height);
                    }
                });
            }
        });
    }

    private void setOnTouchListener() {
        gls_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false before the first frame lets the touch fall through instead of
                // driving zoom or gestures.
                if (!isLoadComplete) {
                    return false;
                }

                // Each event goes both to the renderer, for its own move and zoom handling, and to
                // the gesture detector for taps and flings.
                render.moveTouchEvent(event);
                mGesture.onTouchEvent(event);
                return true;
            }
        });

        talk_iv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Push-to-talk: pressing stops listening and opens talk; releasing closes talk
                // and, after a one second pause on a pool thread, starts listening again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    isPlayAudio = false;
                    audio_iv.setImageResource(R.mipmap.play_audio_close);
                    talk_iv.setImageResource(R.mipmap.db_talk2);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isPlayAudio = true;
                    audio_iv.setImageResource(R.mipmap.play_audio_open);
                    talk_iv.setImageResource(R.mipmap.db_talk_normal);
                    mPresenter.closeTalk();
                    poolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The pause runs on the pool thread, so the UI thread is not held
                                // while talk closes before audio playback resumes.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mPresenter.playAudio();
                        }
                    });

                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts 600 ms after resuming through the CameraInit case of Msghandler, and
        // touches stay ignored until the next first frame.
        Msghandler.sendEmptyMessageDelayed(CameraInit, 600);
        isLoadComplete = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stream is stopped on every pause and started again by the delayed message in onResume.
        mPresenter.stopPlayStream();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Leaving is refused with a toast while recording, the same rule used by the back
                // key and the header back action.
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                    return;
                }
                finish();
                break;

            case R.id.audio_btn:
                openAudio();
                break;
            case R.id.talk_btn:
                openTalk();
                break;

            case R.id.takeimg_btn:
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                    return;
                }
                takePicture();
                break;
            case R.id.record_takeimg_btn:
                takePicture();
                break;
            // While recording, the resolution button is ignored without any message.
            case R.id.resolution_btn:
                if (isRecorder) {
                    return;
                }
                setResolution();
                break;
            case R.id.ircut_btn:
                setIRCut();
                break;

            case R.id.left_rigth_btn:
                setLefgRightFlip();
                break;
            case R.id.up_down_btn:
                setUpDownFlip();
                break;
            case R.id.record_btn:
                recordVideo();
                break;
            case R.id.camera_status_txt: {
                // Tapping the offline status text asks the presenter to connect the same camera
                // again.
                mPresenter.connectCamera(camHandler);
            }
            break;
            case R.id.layout_fullscreen_id:
                // Full screen opens another activity for the same handle; this one stays
                // underneath.
                Intent intent = new Intent(this, CameraPlayActivity.class);
                intent.putExtra("camHandler", camHandler);
                this.startActivity(intent);
                break;
        }
    }

    @Override
    public void cameraStatusChange(long camHandler, int status) {
        // Linear search by handle; only the first matching camera is updated.
        for (BCamera bCamera : cameraList) {
            if (bCamera.getCamHandler() != camHandler) {
                continue;
            }
            bCamera.setStatus(status);
            // When listening is on and the new status is 1, message 4 restarts audio on a pool
            // thread.
            if (isPlayAudio) {
                if (status == 1) {
                    Msghandler.sendEmptyMessage(4);
                }
            }
            break;
        }
    }


    @Override
    public void cameraLoadComplete(List<BCamera> cameras) {
        // The list is replaced, not merged, each time cameras are loaded.
        cameraList.clear();
        for (BCamera camera : cameras) {
            if (camera.getCameraBean().getDeviceType() == 2 ||
                    camera.getCameraBean().getDeviceType() == 3) {
                continue;
            }
            cameraList.add(camera);
        }
    }

    @Override
    public void cameraOnLineStatusShow(final String onLineMsg, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position == 0) {
                    // The status text is shown only for position 0, and never during TF playback.
                    if (!mPresenter.isTfPlayBack()) {
                        camera_status_txt.setText(onLineMsg);
                        camera_status_txt.setVisibility(View.VISIBLE);
                        // A status message arriving while recording calls recordVideo, which, with
                        // isRecorder true, stops the recording.
                        if (isRecorder) {
                            recordVideo();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void hideOnlineStatusView(int position) {
        // Only position 0 is handled; the first-frame callback passes 0 to hide the status text
        // and the playback background.
        if (position == 0) {
            camera_status_txt.setVisibility(View.GONE);
            layout_play_bk.setVisibility(View.GONE);
        }
    }

    @Override
    public void cameraOnlinePlay(long camHandler, int position) {
        if (position == 0) {
            // Reset so the next first frame shows the preview again before playback restarts with
            // the same renderer.
            isLoadComplete = false;
            mPresenter.playCamera(camHandler, 0, render);
        }
    }

    @Override
    public void cameraIRcutComplete(int ircut, final int flip) {
        // Stored before the UI post; flip 0 clears both mirrors, 1 sets up-down only, 2 sets
        // left-right only, 3 sets both, and any other value leaves flags and buttons as they were.
        this.ir_cut = ircut;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flip == 0) {
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = false;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                } else if (flip == 1) {
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = false;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                } else if (flip == 2) {
                    m_bUpDownMirror = false;
                    m_bLeftRightMirror = true;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                } else if (flip == 3) {
                    m_bUpDownMirror = true;
                    m_bLeftRightMirror = true;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                }
            }
        });

    }

    @Override
    public void isExistCamera(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position is inserted into the localised format string before the toast is
                // shown.
                String hint = String.format(getTextString(R.string.camera_play_exist_lable), position);
                showToast(hint);
            }
        });
    }

    @Override
    public void onGetParamResult(long paramType, String paramValue) {
        if (paramType == 10000L) {// 获取参数成功返回
            // parseInt throws NumberFormatException unless paramValue is a decimal integer; the
            // value travels in arg1 of the posted message.
            int value = Integer.parseInt(paramValue);
            Message message = new Message();
            message.what = GET_CAMEAR_PARAM_SUC;
            message.arg1 = value;
            Msghandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraList.clear();
        // Nulling the list after clearing it means any later use throws NullPointerException, so
        // callbacks must stop first.
        cameraList = null;
        releasePower();
        unregisterReceiver(headSetPlugListenner);
        if (eventManager != null) {
            eventManager.unRegisterEventListener(event);
        }
        // The playback presenter is torn down only when it exists.
        if (mPresenter.getTFPresenter() != null) {
            mPresenter.onTfVideoPresenterDestroy();
        }
        // Dismissing a popup while the window is going away can throw, so the exception is
        // swallowed and the field cleared either way.
        if (controlWindow != null && controlWindow.isShowing()) {
            try {
                controlWindow.dismiss();
            } catch (Exception e) {
            }
        }
        controlWindow = null;
    }

    private void recordVideo() {
        // Starting resets the counters and sends tick 0 at once, so the timer runs while
        // startRecord is still working on a pool thread; an empty path then posts 1, which resets
        // everything.
        if (!isRecorder) {
            isRecorder = true;
            record_timeer_txt.setText("");
            secTimer = 0;
            minTime = 0;
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    recordPath = mPresenter.startRecord(0,0);
                    if (TextUtils.isEmpty(recordPath)) {
                        recordTimer.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            // Stopping clears the counters and pending ticks first, then passes the stored path to
            // stopRecord only when a start produced one.
            secTimer = 0;
            minTime = 0;
            isRecorder = false;
            recordTimer.removeMessages(0);
            if (recordPath != null) {
                mPresenter.stopRecord(recordPath);
            }
            record_timeer_txt.setVisibility(View.GONE);
            record_timeer_txt.setText("");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While recording, the back key is consumed with a toast; otherwise finish is called
        // before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Alarm text is shown in the record timer view and cleared four seconds later by message 1 of
     * Msghandler, which also cancels notification 1000.
     */
    private Event event = new Event() {

        @Override
        public void alarmEvent(BCamera camera, final String alramMsg, final int alramType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    record_timeer_txt.setText(alramMsg);
                    record_timeer_txt.setVisibility(View.VISIBLE);
                    Msghandler.sendEmptyMessageDelayed(1, 4000);
                }
            });
        }
    };

    // -----------------------------◎----------分割线-------------------------

    private void openAudio() {
        // Toggle: turning on starts playback on a pool thread, turning off stops it through a post
        // to the UI thread; the icon changes at once either way.
        if (!isPlayAudio) {
            isPlayAudio = true;
            audio_iv.setImageResource(R.mipmap.play_audio_open);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mPresenter.playAudio();
                }
            });
        } else {
            isPlayAudio = false;
            audio_iv.setImageResource(R.mipmap.play_audio_close);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.stopPlayAudio();
                }
            });
        }
    }

    private void openTalk() {
        // Reuses isPlayAudio as the toggle: when listening is on it starts talk and marks
        // listening off; otherwise it closes talk and marks listening on without restarting
        // playback.
        if (isPlayAudio) {
            virbate();
            isPlayAudio = false;
            talk_iv.setImageResource(R.mipmap.db_talk2);
            mPresenter.openTalk();
        } else {
            isPlayAudio = true;
            talk_iv.setImageResource(R.mipmap.db_talk_normal);
            mPresenter.closeTalk();
        }
    }

    private void takePicture() {
        // Rapid repeated taps are dropped by the fast-click check.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (FileUtil.isSDCardMounted()) {
            // Only sets the renderer's capture flag; the saving happens in the takeImage callback
            // registered in setRenderListener.
            render.setTakeImage(true);
            try {
                mediaPlayer = MediaPlayer.create(this, R.raw.photoshutter);
                mediaPlayer.start();
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer player) {
                                // Each shutter sound creates a new player, released when it
                                // finishes playing.
                                player.stop();
                                player.release();

                            }
                        });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Success toast is shown right after the request, before the image has been saved.
            showToast(getResources().getString(R.string.camera_play_takeimg_suc));
        } else {
            showToast(getResources().getString(R.string.camera_play_no_sd));
        }
    }

    @Override
    public void onRecordLoading(long camHandler, long param) {

    }

    @Override
    public void loadAlarmImgComplete(MessageBean bdEvent) {
    }

    @Override
    public void downLoadPosUpdate(int progress, int position) {
    }

    @Override
    public void downLoadComplete(int status) {

    }

    @Override
    public void loadDataComplete(List<MessageBean> dataList, int type) {

    }

    // --------------------------------------分------------------割-----------------线-----------------------------------------

    private int secTimer = 0;
    /**
     * Elapsed recording time as minutes and seconds; reset on every start, stop and failed start.
     */
    private int minTime = 0;
    private Handler recordTimer = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Once recording stops, a tick that is already queued ends here and is not
                // rescheduled.
                if (!isRecorder) {
                    return;
                }

                secTimer++;

                // Seconds roll over into minutes; after 75 ticks minTime is 1 and secTimer is 15,
                // shown as 01:15.
                if (secTimer == 60) {
                    minTime++;
                    secTimer = 0;
                }

                String strMin;
                String strScond;
                // Values under 10 get a leading zero; minutes past 99 simply show three digits.
                if (minTime >= 10) {
                    strMin = minTime + "";
                } else {
                    strMin = "0" + String.valueOf(minTime);
                }
                if (secTimer >= 10) {
                    strScond = secTimer + "";
                } else {
                    strScond = "0" + String.valueOf(secTimer);
                }

                record_timeer_txt.setText(strMin + ":" + strScond);
                record_timeer_txt.setVisibility(View.VISIBLE);
                // The tick reschedules itself 1000 ms later for as long as isRecorder stays true.
                // The check at the top ends the chain once recording stops.
                recordTimer.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Any message other than 0, such as 1 after a failed start, resets the counters
                // and hides the timer.
                secTimer = 0;
                minTime = 0;
                isRecorder = false;
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
            }
        }

        ;
    };

    private static final int CameraInit = 3;
    private static final int GET_CAMEAR_PARAM_SUC = 7;

    private Handler Msghandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Posted four seconds after an alarm, this clears the alarm text and cancels
                // notification 1000.
                case 1:
                    record_timeer_txt.setText("");
                    record_timeer_txt.setVisibility(View.GONE);
                    mCustomMgr.cancel(1000);
                    break;
                case 2:
                    mCustomMgr.cancel(1000);
                    int result = msg.arg1;
                    break;
                // Starts playback into the renderer, then sets the header title to the camera name
                // and gives the header back action the same recording guard as the back button.
                case CameraInit:
                    mPresenter.initCameraPlay(camHandler, render);
                    header_bar = (HeaderBar) findViewById(R.id.header_bar);
                    header_bar.setTitleText(mPresenter.getCameraName());
                    header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {

                        @Override
                        public void back() {
                            if (isRecorder) {
                                showToast(getTextString(R.string.camera_record_show));
                                return;
                            }
                            finish();
                        }
                    });
                    break;
                // Posted by cameraStatusChange; audio is restarted on a pool thread.
                case 4:
                    poolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.playAudio();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void loadingProgress() {
        // The dialog reports back through onProgressOnResult because this activity is set as its
        // progressBarInterface.
        recordLoadDialog = new RecordLoadDialog(this, getTextString(R.string.record_loading_other_openrate), "");
        recordLoadDialog.progressBarInterface = this;
        this.setProgressBarIndeterminateVisibility(true);
        recordLoadDialog.show();
    }

    @Override
    public void onProgressOnResult(int progress) {
        // Whatever the progress value, the resolution is switched to index 0 on a pool thread.
        poolExecutor.execute(new Runnable() {
            public void run() {
                mPresenter.changeResolution(render, 0);
            }

        });
    }

    private void changePlayOrPlayBack() {
        // Shows the video menu and hides the playback background, then switches to resolution
        // index 0 off the UI thread.
        layout_video_menu_id.setVisibility(View.VISIBLE);
        layout_play_bk.setVisibility(View.GONE);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.changeResolution(render, 0);
            }
        });
    }

    //-------------------------------------------分------割------线-------------------------------------------

    public void initShowControlWindow() {
        // Builds the popup once; ControlCameraTask shows it over the preview while a camera move
        // is in progress and hides it afterwards.
        View popup = LayoutInflater.from(this).inflate(R.layout.control_camear_window, null);
        control_item = (TextView) popup.findViewById(R.id.textView1_play);
        controlWindow = new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, is set so the window gets outside
        // touches.
        controlWindow.setBackgroundDrawable(new ColorDrawable(0));

        controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                controlWindow.dismiss();
            }
        });
        controlWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup close it; returning false lets the event carry on.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    controlWindow.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            // Blocks the calling thread for 100 ms before checking zoom and the move flag.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // While the renderer is zoomed, or a camera move is in progress, the tap is not handled.
        if (render.isZoom()) {
            return false;
        }
        if (isControlCamera) {
            return false;
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Zoomed images are panned by the renderer, so flings do not move the camera then.
        if (render.isZoom()) {
            return false;
        }

        if (null == e1 || null == e2) {
            return false;
        }
        float start_X = e1.getX();
        float end_X = e2.getX();
        float end_Y = e2.getY();
        float start_Y = e1.getY();
        // Absolute distances between the start and end points decide the axis.
        float dx = start_X > end_X ? (start_X - end_X) : (end_X - start_X);
        float dy = start_Y > end_Y ? (start_Y - end_Y) : (end_Y - start_Y);
        // The larger axis wins and the move must exceed 100 pixels; for a fling from (500,300) to
        // (350,320), dx is 150 and dy is 20, a leftward move that starts task 6.
        if (dx > dy) {
            if (start_X > end_X && dx > 100) {
                if (!isControlCamera) {
                    new ControlCameraTask(6).execute();
                }
            } else if (start_X < end_X && dx > 100) {
                if (!isControlCamera) {
                    new ControlCameraTask(4).execute();
                }
            }
        } else if (start_Y > end_Y && dy > 100) {
            if (!isControlCamera) {
                new ControlCameraTask(2).execute();
            }
        } else if (start_Y < end_Y && dy > 100) {
            if (!isControlCamera) {
                new ControlCameraTask(0).execute();
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    // 控制摄像机移动的异步类
    private class ControlCameraTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Gesture code chosen in onFling: 6, 4, 2 or 0.
         */
        private int type;

        public ControlCameraTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so a second fling arriving
            // in between is rejected.
            isControlCamera = true;
            // Only codes other than 6, 4, 0 and 2 clear the popup label; those four leave it
            // unchanged.
            if (type == 6) {
            } else if (type == 4) {
            } else if (type == 0) {
            } else if (type == 2) {
            } else {
                control_item.setText("");
            }
            // A popup still showing from an earlier move is closed first, so the screen location
            // is read freshly below.
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
            int[] location = new int[2];
            if (controlWindow != null && !controlWindow.isShowing()) {
                gls_view.getLocationOnScreen(location);
            }
            // Shown at the top of the preview at its screen x, raised by half the popup height.
            controlWindow.showAtLocation(gls_view, Gravity.TOP, location[0], -controlWindow.getHeight() / 2);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            isControlCamera = true;
            // Each known code sends its command, waits one second, then sends the next one: 6 then
            // 7, 4 then 5, 0 then 1, 2 then 3.
            if (type == 6) {
                mPresenter.ControlCameraPTZ(6);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.ControlCameraPTZ(7);
            } else if (type == 4) {
                mPresenter.ControlCameraPTZ(4);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.ControlCameraPTZ(5);
            } else if (type == 0) {
                mPresenter.ControlCameraPTZ(0);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.ControlCameraPTZ(1);
            } else if (type == 2) {
                mPresenter.ControlCameraPTZ(2);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.ControlCameraPTZ(3);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the UI thread after both commands, so new flings are accepted again and the
            // popup is closed.
            isControlCamera = false;
            if (controlWindow != null && controlWindow.isShowing()) {
                try {
                    controlWindow.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Any message restarts audio; setResolution sends one two seconds after a change when
     * listening was on.
     */
    private Handler setResolutionHander = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mPresenter.playAudio();
        }
    };

    // 设置清晰度
    private void setResolution() {
        // The list holds two entries, both created with id 0, so the picked index, not the id, is
        // what gets stored and sent.
        optionList.clear();
        OptionBean highBean = new OptionBean(0, getTextString(R.string.camera_play_recolution_high));
        optionList.add(highBean);
        OptionBean midBean = new OptionBean(0, getTextString(R.string.camera_play_recolution_mid));
        optionList.add(midBean);
        optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Picking the current index does nothing; otherwise the preview waits for a new
                // first frame.
                if (options1 == resolution) {
                    return;
                }
                isLoadComplete = false;
                resolution = options1;
                // changeResolution closes the stream before the new start; audio, if it was on,
                // is opened again 2 seconds later through setResolutionHander.
                mPresenter.changeResolution(render, resolution);
                optionsView.dismiss();
                if (isPlayAudio) {
                    setResolutionHander.sendEmptyMessageDelayed(0, 2000);
                }
            }
        }).setLayoutRes(R.layout.play_setparam_dialog, new CustomListener() {
            @Override
            public void customLayout(View v) {
                v.findViewById(R.id.btn_view).setVisibility(View.GONE);
                TextView titleTv = (TextView) v.findViewById(R.id.title_tv);
                titleTv.setText(getTextString(R.string.camera_play_recolution_title));
            }
        })
                .setSelectOptions(resolution)
                .isDialog(true)
                .build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    // 设置镜像
    private void setUpDownFlip() {
        // The button shows the new state, while the presenter receives the flags before the
        // toggle; with both false, the button turns pressed and setUpDownFlip gets false, false,
        // then the up-down flag becomes true.
        if (m_bUpDownMirror) {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        mPresenter.setUpDownFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bUpDownMirror = !m_bUpDownMirror;
    }

    private void setLefgRightFlip() {
        // Same order as setUpDownFlip: background set for the new state, presenter called with the
        // old flags, then the left-right flag flipped.
        if (m_bLeftRightMirror) {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        mPresenter.setLefgRightFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bLeftRightMirror = !m_bLeftRightMirror;
    }

    private void setIRCut() {

        // Cameras of type 8 are offered close, night colour and night black-and-white; other types
        // are offered close, auto and open.
        if (mPresenter.getCameraType() == 8) {
            // 有色黑白
            optionList.clear();
            OptionBean closeBean = new OptionBean(0, getTextString(R.string.close_lable));
            optionList.add(closeBean);
            OptionBean colorBean = new OptionBean(1, getTextString(R.string.night_color_lable));
            optionList.add(colorBean);
            OptionBean blackWhiteBean = new OptionBean(2, getTextString(R.string.night_black_white_lable));
            optionList.add(blackWhiteBean);
        } else {
            // 有滤片
            optionList.clear();
            OptionBean closeBean = new OptionBean(0, getTextString(R.string.close_lable));
            optionList.add(closeBean);
            OptionBean autoBean = new OptionBean(1, getTextString(R.string.auto_lable));
            optionList.add(autoBean);
            OptionBean openBean = new OptionBean(2, getTextString(R.string.open_lable));
            optionList.add(openBean);
        }
        optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (mPresenter.getCameraType() == 8) {
                    // The picked index is compared with the presenter's current IR-cut, then
                    // mapped: 0 stays 0, 1 is sent as 3 and 2 as 1.
                    if (mPresenter.getIRCut() == options1) {
                        return;
                    }
                    switch (options1) {
                        case 0:
                            mPresenter.setIRCut(0);
                            break;
                        case 1:
                            mPresenter.setIRCut(3);
                            break;
                        case 2:
                            mPresenter.setIRCut(1);
                            break;
                    }
                } else {
                    // For other types the index is sent as is and cached in ir_cut, so choosing
                    // the cached value again does nothing.
                    if (ir_cut == options1) {
                        return;
                    }
                    ir_cut = options1;
                    LogUtil.printLog("ir_cut == " + ir_cut);
                    mPresenter.setIRCut(ir_cut);
                }
                optionsView.dismiss();
            }
        }).setLayoutRes(R.layout.play_setparam_dialog, new CustomListener() {
            @Override
            public void customLayout(View v) {
                v.findViewById(R.id.btn_view).setVisibility(View.GONE);
                TextView titleTv = (TextView) v.findViewById(R.id.title_tv);
                titleTv.setText(getTextString(R.string.camera_play_ircut_title));
            }
        })
                .setSelectOptions(mPresenter.getIRCut())
                .isDialog(true)
                .build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }
}

/*
 * Plays one recording from a camera's TF card full screen, with controls for audio, push-to-talk,
 * snapshots, local recording, seeking, moving between days and swipe-driven pan/tilt. onCreate
 * reads the camera handle, recording path, size, duration and start position from the intent, and
 * finishes if any is missing. It then builds the views and posts message 3 to Msghandler, which
 * initializes the camera through the presenter and then sends message 4 to start playback at the
 * given position. Blocking presenter work runs on poolExecutor, and presenter and renderer
 * callbacks return to the UI thread through runOnUiThread or Msghandler. Shared flags such as
 * isLoadComplete, isRecorder, isPlayAudio and isControlCamera gate touch handling, back navigation
 * and the gesture-driven camera control.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.component.ShaderRender;
import com.camera.component.TFCalendarLayout;
import com.camera.dialog.RecordLoadDialog;
import com.camera.event.Event;
import com.camera.fragment.MainActivity;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraPlayView;
import com.wiseecamera.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 全屏录像播放
 */
public class CameraRecordFull extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements ICameraPlayView,
        View.OnClickListener, TFCalendarLayout.OnSelectedDateListener,
        RecordLoadDialog.ProgressBarInterface, SeekBar.OnSeekBarChangeListener {

    private Context context;
    /**
     * Filled by cameraLoadComplete with every reported camera whose device type is neither 2 nor
     * 3, and updated in place by cameraStatusChange; onDestroy clears it and sets it to null.
     */
    private List<BCamera> cameraList = new ArrayList<>();
    /**
     * Set and cleared by recordVideo. While true, the back button, back key and snapshot button
     * show a toast instead of acting, and recordTimer stops counting once it turns false.
     */
    private boolean isRecorder = false;        //是否开始录像
    /**
     * Shared by the audio and talk controls: opening talk sets it false and closing talk sets it
     * true, so it also decides which branch openTalk takes next.
     */
    private boolean isPlayAudio = false; //是否播放声音
    private LinearLayout back_btn;  //返回按钮
    private GLSurfaceView gls_view;
    private TextView record_timeer_txt;
    private TextView camera_status_txt;

    ImageButton reconnect_bnt;
    private LinearLayout full_screen_btn;
    private RelativeLayout relativelayout_record_tool;
    private ImageView talk_iv;
    private ImageView audio_iv;
    private ShaderRender render;
    private SeekBar seekBar_playback;
    private TextView txt_playback_starttime;
    private TextView txt_playback_endtime;
    private LinearLayout layout_seek_bar_id;
    private LinearLayout layout_video_menu_id;
    private ImageView img_play;
    private TFCalendarLayout tf_calendar_ly;
    /**
     * Reset to false in onResume and at each playTFRecord, and set true by the renderer's first
     * loadComplete; until then, touches on the video surface reach neither the renderer nor the
     * gesture detector.
     */
    private boolean isLoadComplete = false;
    /**
     * Path returned by startRecord on a worker thread; recordVideo's stop branch hands it to
     * stopRecord.
     */
    private String recordPath;
    private LinearLayout relative_record_id;
    private GestureDetector mGesture;
    /**
     * Running total of the sizes reported by onRecordLoading, compared against record_size to get
     * a percentage and reset to 0 once it reaches that size.
     */
    private long tfRecordLoaded = 0;
    private RelativeLayout layout_no_record_data;
    /**
     * Created on the UI thread by message 10 and updated by message 5, so it stays null until a
     * load has started.
     */
    private RecordLoadDialog recordLoadDialog = null;
    private TextView txt_data_id;
    private NotificationManager mCustomMgr;
    private LinearLayout layout_play_record;
    private PopupWindow controlWindow;
    /**
     * True while a ControlCameraTask runs; onFling starts no new task and onSingleTapUp returns
     * false while it is set.
     */
    private boolean isControlCamera = false;
    private TextView control_item;

    private MediaPlayer mediaPlayer;
    /**
     * Intent extra; -1 means it was missing and makes onCreate finish.
     */
    private long camHandler;
    /**
     * Recording path from the intent; playTFRecord and recordLoad both require it to be non-null.
     */
    private String record_paht;
    /**
     * Recording size from the intent; it becomes the seek bar maximum and the divisor for the load
     * percentage.
     */
    private long record_size;
    /**
     * Recording length in seconds; getSeekBarTimePos scales the seek bar ratio by it and
     * showEndPlaybackTime formats it as mm:ss.
     */
    private int record_time;
    /**
     * Starting seek bar progress, in the same units as record_size; defaults to 0 when absent.
     */
    private long playback_pos;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_record_full);
        mCustomMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Extras default to -1 so that absent values can be told apart from real ones in the
        // checks below.
        camHandler = getIntent().getLongExtra("camHandler", -1);
        record_paht = getIntent().getStringExtra("record_path");
        record_size = getIntent().getLongExtra("record_size", -1);
        record_time = getIntent().getIntExtra("record_time", -1);
        playback_pos = getIntent().getLongExtra("playback_pos", 0);
        if (camHandler == -1) {
            finish();
            return;
        }
        // Playback needs the path, size and duration together, so missing any one of them ends the
        // activity before any view is built.
        if (record_paht == null || record_size == -1 || record_time == -1) {
            finish();
            return;
        }
        initView();
        // Checked after initView so the views exist; without an attached view the presenter
        // callbacks would have no target, so the activity finishes.
        if (mPresenter.getIView() == null) {
            finish();
            return;
        }
        acquirePower();
        setLan(PreferencesUtil.getInt(this, "language_set", 0));
        seekBar_playback.setProgress(0);
        // Making the maximum equal to record_size keeps progress values, playback_pos and the
        // loaded-size counters in the same units.
        seekBar_playback.setMax((int) record_size);
        // The 10 ms delay runs camera initialization after onCreate returns, and message 3 then
        // chains to message 4 to start playback.
        Msghandler.sendEmptyMessageDelayed(3, 10l);
    }

    /**
     * Created on the thread that constructs the activity, so every message here updates views on
     * the UI thread. Message 2 only cancels notification 1000; messages 8 and 9 switch between the
     * no-data panel and the recording area.
     */
    private Handler Msghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    record_timeer_txt.setText("");
                    record_timeer_txt.setVisibility(View.GONE);
                    mCustomMgr.cancel(1000);
                    break;
                case 2:
                    mCustomMgr.cancel(1000);
                    int a = msg.arg1;
                    break;
                case 3:
                    // Initializes the camera on the UI thread, then queues message 4 so playback
                    // starts only after the initialization call has returned.
                    mPresenter.initCamera(camHandler);
                    Msghandler.sendEmptyMessage(4);
                    break;
                case 4:
                    seekBar_playback.setProgress((int) playback_pos);
                    // Starts playback at playback_pos when the presenter reports none running; if
                    // one is running, the same call stops it instead.
                    changePlayOrPlayBack(playback_pos);
                    break;
                case 5:
                    if (recordLoadDialog != null)
                        recordLoadDialog.showProgressBar(msg.arg1);
                    break;
                case 7:
                    int pos = msg.arg1;
                    if (seekBar_playback != null) {
                        int seek_pos = seekBar_playback.getProgress();
                        // Advances the seek bar by the amount reported in onGetParamResult; for
                        // example, progress 500 with arg1 20 becomes 520.
                        seekBar_playback.setProgress(seek_pos + pos);
                        int pos_time = getSeekBarTimePos(seekBar_playback);
                        // Splits seconds into minutes and seconds; for example, 125 seconds gives
                        // 2 and 5, shown as "02:05".
                        int playmin_time = pos_time / 60;
                        int playS_time = pos_time % 60;
                        String play_time_min = String.format("%02d:%02d", playmin_time,
                                playS_time);
                        txt_playback_starttime.setText(play_time_min);
                        layout_seek_bar_id.setVisibility(View.VISIBLE);
                    }
                    break;
                case 8:
                    //输入的时间点没有录像数据
                    relativelayout_record_tool.setVisibility(View.GONE);
                    relative_record_id.setVisibility(View.GONE);
                    layout_no_record_data.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    relative_record_id.setVisibility(View.VISIBLE);
                    relativelayout_record_tool.setVisibility(View.GONE);
                    layout_no_record_data.setVisibility(View.GONE);
                    break;
                case 10:
                    loadingProgress();
                    break;
            }
        }
    };

    private void initView() {
        // Loaded before the reconnect button is looked up, because showCameraStatusAnim starts
        // this animation on that button.
        refrenshVideoAnim = AnimationUtils.loadAnimation(context, R.anim.refrensh);
        reconnect_bnt = (ImageButton) findViewById(R.id.reconnect_bnt);

        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        full_screen_btn = (LinearLayout) findViewById(R.id.layout_fullscreen_id);
        full_screen_btn.setOnClickListener(this);
        findViewById(R.id.layout_left_move).setOnClickListener(this);
        findViewById(R.id.layout_right_move).setOnClickListener(this);
        relativelayout_record_tool = (RelativeLayout) findViewById(R.id.relativelayout_record_tool);
        relativelayout_record_tool.setVisibility(View.GONE);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);

        talk_iv = (ImageView) findViewById(R.id.talk_iv);
        audio_iv = (ImageView) findViewById(R.id.audio_iv);

        gls_view = (GLSurfaceView) findViewById(R.id.recordsurfaceview);
        // The same render instance is later passed to the presenter in playTFRecord, so decoded
        // frames are drawn into gls_view.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        // A tap on the video toggles the play overlay; the touch listener set later returns false,
        // so this click listener still receives taps.
        gls_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout_play_record.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_play_record).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layout_play_record).setVisibility(View.VISIBLE);
                }
            }
        });
        gls_view.getHolder().setFormat(PixelFormat.RGBX_8888);

        tf_calendar_ly = (TFCalendarLayout) findViewById(R.id.tf_calendar_ly);
        tf_calendar_ly.setOnSelectedDateListener(this);
        tf_calendar_ly.setVisibility(View.GONE);

        txt_data_id = (TextView) findViewById(R.id.txt_data_id);
        txt_data_id.setOnClickListener(this);

        seekBar_playback = (SeekBar) findViewById(R.id.seekBar_playback);
        seekBar_playback.setOnSeekBarChangeListener(this);

        txt_playback_starttime = (TextView) findViewById(R.id.txt_playback_starttime);
        txt_playback_endtime = (TextView) findViewById(R.id.txt_playback_endtime);

        layout_seek_bar_id = (LinearLayout) findViewById(R.id.layout_seek_bar_id);
        layout_video_menu_id = (LinearLayout) findViewById(R.id.layout_video_menu_id);
        img_play = (ImageView) findViewById(R.id.img_play);
        layout_no_record_data = (RelativeLayout) findViewById(R.id.layout_no_record_data);

        relative_record_id = (LinearLayout) findViewById(R.id.relative_record_id);

        layout_play_record = (LinearLayout) findViewById(R.id.layout_play_record);
        layout_play_record.setOnClickListener(this);
        layout_play_record.setFocusable(true);
        findViewById(R.id.layout_full_record_id).setOnClickListener(this);

        // The activity itself is the gesture listener, so its onSingleTapUp and onFling overrides
        // receive the events that gls_view's touch listener forwards.
        mGesture = new GestureDetector(this);// 该类用于处理触屏时间
        // Called after render and talk_iv exist, since both listeners are attached to them.
        setRenderListener();
        setOnTouchListener();
        initShowControlWindow();
    }

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    private void setRenderListener() {
        // loadComplete acts only on the first frame after isLoadComplete has been reset, so the
        // surface is made visible and the reconnect animation hidden once per playback start.
        render.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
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
            public void takeImage(final byte[] buf, final int width, final int height) {
                // The frame bytes are saved on poolExecutor so that encoding and writing the
                // picture does not run on the thread that delivered the frame.
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.savePicture(buf, width, height);
                    }
                });
            }
        });
    }

    private void setOnTouchListener() {
        gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches pass on to the view's click listener. Once the first frame has loaded
                // the render also gets them for moving, and the gesture detector for taps and
                // flings.
                if (!isLoadComplete)
                    return false;
                // The renderer gets every touch first for moving the image, then the gesture
                // detector checks for taps and flings; both see the same event.
                render.moveTouchEvent(motionEvent);
                mGesture.onTouchEvent(motionEvent);
                return false;
            }
        });

        // Push-to-talk: pressing stops audio playback and opens talk, and releasing closes talk
        // and restarts audio. Returning true on ACTION_DOWN is what makes the view receive the
        // matching ACTION_UP.
        talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    isPlayAudio = false;
                    audio_iv.setImageResource(R.mipmap.play_audio_close);
                    talk_iv.setImageResource(R.mipmap.play_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isPlayAudio = true;
                    audio_iv.setImageResource(R.mipmap.play_audio_open);
                    talk_iv.setImageResource(R.mipmap.play_talk_normal);
                    mPresenter.closeTalk();
                    poolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Audio restarts one second after talk closes; the sleep runs on a
                                // pool thread so the UI thread is not held.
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
        // Touches on the video are ignored again until the next first frame sets this flag.
        isLoadComplete = false;
        //注册
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter headSetPlugFilter = new IntentFilter();
        headSetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Registered on every resume and unregistered in onPause, so the receiver is only active
        // while the activity is in the foreground.
        registerReceiver(headSetPlugListenner, headSetPlugFilter);


        if (eventManager != null) {
            eventManager.registerEventListener(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //注销
        unregisterReceiver(headSetPlugListenner);
        if (eventManager != null) {
            eventManager.unRegisterEventListener(event);
        }

        // Playback stops whenever the activity leaves the foreground; it is not restarted by
        // onResume.
        if (mPresenter.isTfPlayBack()) {
            mPresenter.stopTFRecord();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:            //返回主界面
                // Leaving is refused while a local recording runs, so a recording is never
                // abandoned by this button.
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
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
                } else {
                    takePicture();
                }
                break;
            case R.id.record_load_btn:
                recordLoad();
                break;
            case R.id.record_takeimg_btn:
                takePicture();
                break;
            case R.id.record_audio_btn:
                openAudio();
                break;
            case R.id.record_btn: {
                recordVideo();
                break;
            }
            case R.id.layout_fullscreen_id:
            case R.id.layout_full_record_id: {
                // Playback is stopped before switching to the preview screen, which receives only
                // camHandler.
                if (mPresenter.isTfPlayBack()) {
                    mPresenter.stopTFRecord();
                }
                gotoNotFullSceen();
                break;
            }
            case R.id.txt_data_id:
                tf_calendar_ly.setVisibility(View.VISIBLE);
                tf_calendar_ly.showCalendarView2();
                break;
            case R.id.camera_status_txt:
                mPresenter.connectCamera(camHandler);
                break;
            case R.id.layout_play_record:
                // Position 0 means that starting from the overlay plays the recording from its
                // beginning, while a running playback is stopped instead.
                changePlayOrPlayBack(0);
                break;
            case R.id.layout_left_move: {
                moveDataLeft();
                break;
            }
            case R.id.layout_right_move: {
                moveDataRight();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Day offset from today, 0 or negative. moveDataLeft decrements it and moveDataRight
     * increments it, but never above 0.
     */
    int curMoveDay = 0;

    //左移时间
    private void moveDataLeft() {
        curMoveDay--;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The calendar starts at today and is shifted by the offset; for an offset of -2, both the
        // label and the load use the day two days before today.
        calendar.add(Calendar.DATE, curMoveDay);
        String dateToString = dateFormat.format(calendar.getTime());
        txt_data_id.setText(dateToString);
        int tyear = calendar.get(Calendar.YEAR);
        int tmonth = calendar.get(Calendar.MONTH);
        int tday = calendar.get(Calendar.DAY_OF_MONTH);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Calendar.MONTH is zero-based, so 1 is added to give the presenter a month from 1
                // to 12.
                mPresenter.loadTfVideo(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        });
    }

    //右移时间
    private void moveDataRight() {
        curMoveDay++;
        // At offset 0, a right move would reach 1, which is a future day; the offset is put back
        // to 0 and nothing is loaded. From -1, it moves to 0 and loads today.
        if (curMoveDay >= 1) {
            curMoveDay = 0;
            return;
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar.add(Calendar.DATE, curMoveDay);
        String dateToString = dateFormat.format(calendar.getTime());
        txt_data_id.setText(dateToString);
        final int tyear = calendar.get(Calendar.YEAR);
        final int tmonth = calendar.get(Calendar.MONTH);
        final int tday = calendar.get(Calendar.DAY_OF_MONTH);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.loadTfVideo(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        });
    }


    /**
     * Hands only camHandler to the preview activity and closes this one, so the recording path and
     * position are not carried over.
     */
    public void gotoNotFullSceen() {
        Intent intent = new Intent(this, CameraRecordPreview.class);
        intent.putExtra("camHandler", camHandler);
        startActivity(intent);
        finish();
    }


    @Override
    public void cameraStatusChange(long camHandler, int loginStatus) {
        // Updates only the first camera whose handle matches, then stops searching.
        for (BCamera camera : cameraList) {
            if (camera.getCamHandler() == camHandler) {
                camera.setStatus(loginStatus);
                break;
            }
        }
    }

    @Override
    public void cameraLoadComplete(List<BCamera> cameras) {
        // The list is rebuilt from scratch on each load, so cameras from an earlier load do not
        // remain.
        cameraList.clear();
        for (BCamera camera : cameras) {
            if (camera.getCameraBean().getDeviceType() != 2 && camera.getCameraBean().getDeviceType() !=
                    3) {
                cameraList.add(camera);
            }
        }
    }

    @Override
    public void cameraOnLineStatusShow(String onLineMsg, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Position 0 while no playback runs: a running recording is stopped, because
                // recordVideo toggles it off, and the reconnect animation is shown.
                if (position == 0 && !mPresenter.isTfPlayBack()) {
                    if (isRecorder) {
                        recordVideo();
                    }
                    // The reconnect animation stays visible until hideOnlineStatusView(0), the
                    // first rendered frame or stopTFRecord hides it.
                    showCameraStatusAnim(true);
                }
            }
        });
    }

    @Override
    public void hideOnlineStatusView(int position) {
        // Only position 0 is this screen's video, so other positions are ignored.
        if (position == 0)
            showCameraStatusAnim(false);
    }

    @Override
    public void cameraIRcutComplete(int ircut, int flip) {
    }

    @Override
    public void cameraOnlinePlay(long camHandler, int position) {
        // Position 0 during playback restarts it from the current seek bar position.
        if (position == 0) {
            //在线回放
            if (mPresenter.isTfPlayBack()) {
                // The current seek bar progress is reused, so playback resumes near where it was
                // rather than at the start.
                stopTFRecord();
                playTFRecord(seekBar_playback.getProgress());
            }
        }
    }


    @Override
    public void loadDataComplete(List<MessageBean> data, int type) {
    }

    private Event event = new Event() {
        @Override
        public void alarmEvent(BCamera camera, final String msg,
                               final int alarmType) {
            // Shows the alarm text for four seconds; message 1 then hides it and cancels
            // notification 1000.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The alarm text reuses the recording-timer label, so while recording, the
                    // next timer tick overwrites it.
                    record_timeer_txt.setText(msg);
                    record_timeer_txt.setVisibility(View.VISIBLE);
                    Msghandler.sendEmptyMessageDelayed(1, 4000);
                }
            });
        }
    };

    @Override
    public void downLoadComplete(int status) {
    }

    @Override
    public void downLoadPosUpdate(int progress, int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraList.clear();
        cameraList = null;
        // Releases the lock taken by acquirePower in onCreate.
        releasePower();//释放掉锁
        // The TF playback presenter exists only once playTFRecord has created it, so it is
        // destroyed only in that case.
        if (mPresenter.getTFPresenter() != null) {
            mPresenter.onTfVideoPresenterDestroy();
        }

        // A popup still on screen is dismissed so it does not outlive the activity's window; any
        // exception from dismiss is swallowed.
        if (controlWindow != null && controlWindow.isShowing()) {
            try {
                controlWindow.dismiss();
            } catch (Exception e) {
            }
        }
        controlWindow = null;

    }

    //记录录像的时间
    private int secTimer = 0;
    private int minTime = 0;
    /**
     * Counts recording time. Each message 0 adds one second and re-arms itself 1000 ms later, and
     * the count stops once isRecorder is false. Any other message resets the counters and the
     * flag; recordVideo sends 1 when startRecord returns an empty path. For example, minTime 3 and
     * secTimer 7 show "03:07".
     */
    private Handler recordTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (!isRecorder)
                    return;
                // When seconds reach 60 they roll into minutes; for example, minTime 2 and
                // secTimer 59 becomes 3 and 0 on the next tick.
                secTimer++;
                if (secTimer == 60) {
                    minTime = minTime + 1;
                    secTimer = 0;
                }

                String mins = "";
                String secd = "";
                // Values under 10 get a leading zero; minutes of 100 or more print in full, such
                // as "100:05".
                if (minTime >= 10)
                    mins += minTime;
                else
                    mins = "0" + String.valueOf(minTime);
                if (secTimer >= 10)
                    secd += secTimer;
                else
                    secd = "0" + String.valueOf(secTimer);

                record_timeer_txt.setText(mins + ":" + secd);
                record_timeer_txt.setVisibility(View.VISIBLE);

                // Each tick schedules the next one, so the count continues until isRecorder turns
                // false or message 1 arrives.
                recordTimer.sendEmptyMessageDelayed(0, 1000);
            } else {
                secTimer = 0;
                minTime = 0;
                isRecorder = false;

                // Removing pending ticks ensures that no tick already queued runs after the reset.
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
            }
        }
    };

    /*****
     * 开始录像
     */
    private void recordVideo() {
        // isRecorder is set before the first tick is sent, because the tick handler returns early
        // when it is false. That first tick shows "00:01" at once.
        if (!isRecorder) {
            isRecorder = true;
            record_timeer_txt.setText("");
            secTimer = 0;
            minTime = 0;
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    // startRecord runs off the UI thread; an empty or null path posts message 1,
                    // which resets the timer and clears isRecorder, so the screen stops showing a
                    // recording.
                    recordPath = mPresenter.startRecord(0, 0);
                    if (TextUtils.isEmpty(recordPath)) {
                        recordTimer.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            secTimer = 0;
            minTime = 0;
            isRecorder = false;
            recordTimer.removeMessages(0);
            // Stopping passes the path from the start branch. If the start call has not returned
            // yet, recordPath still holds its previous value.
            mPresenter.stopRecord(recordPath);
            record_timeer_txt.setVisibility(View.GONE);
            record_timeer_txt.setText("");
            stopLoadingProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While recording, the back key is consumed and nothing closes.
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return true;
            }
            // finish is called, and the key is also passed on to super.onKeyDown.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    //*************************************************************
    //打开音频
    private void openAudio() {
        if (!isPlayAudio) {
            isPlayAudio = true;
            audio_iv.setImageResource(R.mipmap.play_audio_open);
            // Audio is started on a pool thread, while stopping runs through runOnUiThread, which
            // executes at once when called from the UI thread.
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

    //打开talk
    private void openTalk() {
        // isPlayAudio decides the branch: if audio is playing, talk opens and audio is marked off;
        // otherwise talk closes and audio is marked on. audio_iv is not changed here.
        if (isPlayAudio) {
            virbate();
            isPlayAudio = false;
            talk_iv.setImageResource(R.mipmap.play_talk_pressed);
            mPresenter.openTalk();
        } else {
            isPlayAudio = true;
            talk_iv.setImageResource(R.mipmap.play_talk_normal);
            mPresenter.closeTalk();
        }
    }


    //照相
    private void takePicture() {
        // Repeated quick taps are dropped by CommonUtils.isFastClick before anything is captured.
        if (CommonUtils.isFastClick())
            return;
        if (FileUtil.isSDCardMounted()) {
            // Only sets the renderer's capture flag; the success toast below is shown right after
            // the request, before any picture is saved.
            render.setTakeImage(true);
            try {
                mediaPlayer = MediaPlayer.create(this, R.raw.photoshutter);
                mediaPlayer.start();

                // The player stops and releases itself when the shutter sound finishes playing.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            showToast(getResources().getString(R.string.camera_play_takeimg_suc));
        } else {
            showToast(getResources().getString(R.string.camera_play_no_sd));
        }
    }

    //加载录像数据
    private void recordLoad() {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread: any playback is stopped, then message 10 creates the
                // progress dialog on the UI thread before loading begins with the known size.
                if (record_paht != null) {
                    if (mPresenter.isTfPlayBack()) {
                        mPresenter.stopTFRecord();
                    }
                    Msghandler.sendEmptyMessage(10);
                    mPresenter.setbRecordLoading(true, record_size);
                    mPresenter.startLoadRecord(record_paht);
                }
            }
        });
    }

    //加载进度
    private void loadingProgress() {
        recordLoadDialog = new RecordLoadDialog(CameraRecordFull.this, getTextString(R.string
                .record_loading_other_openrate), "");
        // Registering this activity routes the dialog's result to onProgressOnResult.
        recordLoadDialog.progressBarInterface = this;
        //设置无限加载的进度条
        setProgressBarIndeterminateVisibility(true);
        recordLoadDialog.show();
    }

    //停止加载进度
    public void stopLoadingProgress() {
        if (recordLoadDialog != null)
            recordLoadDialog.dismiss();
    }

    @Override
    public void onProgressOnResult(int progress) {
        // Ends the load for record_paht, hides the seek bar area, shows the paused icon and stops
        // playback on a pool thread.
        mPresenter.stopLoadRecord(record_paht, null);
        layout_seek_bar_id.setVisibility(View.GONE);
        img_play.setBackgroundResource(R.mipmap.record_pause);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //加载完成后,停止回放;
                mPresenter.stopTFRecord();
            }
        });
    }


    /*********
     * 播放或者暂停录像播放
     */
    private void changePlayOrPlayBack(long playpos) {
        // Toggles playback: with none running it starts at playpos, otherwise it stops and playpos
        // is ignored.
        if (!mPresenter.isTfPlayBack()) {
            //播放
            playTFRecord(playpos);
        } else {
            //暂停
            stopTFRecord();
        }
    }

    /******
     * 播放tf卡录像
     */
    public void playTFRecord(final long playpos) {
        if (record_paht != null) {
            // Cleared so that the next first frame shows the surface again and touches wait for
            // it.
            isLoadComplete = false;
            // The first call creates the TF playback presenter at the position. Later calls stop
            // and replay inside one runnable, so the stop always finishes before the new play
            // begins.
            if (mPresenter.getTFPresenter() == null) {
                //播放
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.createTFPresenter(render, record_paht, (int) playpos);
                    }
                });
            } else {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.stopTFRecord();
                        mPresenter.playTFRecord(render, record_paht, (int) playpos);
                    }
                });
            }
            img_play.setBackgroundResource(R.mipmap.record_play);
            // The start label comes from the seek bar's current progress, not from playpos, so
            // callers set the progress first, as message 4 does.
            showStartPlaybackTime();
            showEndPlaybackTime();
            findViewById(R.id.layout_play_record).setVisibility(View.GONE);
        } else {
            // Without a path, any playback is stopped and the user is told there is no recording
            // data.
            if (mPresenter.isTfPlayBack()) {
                stopTFRecord();
            }
            Toast.makeText(this, getResources().getText(R.string.msg_load_no_record_data).toString
                    (), Toast.LENGTH_SHORT).show();
        }
    }

    //停止TF卡播放录像
    public void stopTFRecord() {
        // The paused icon changes at once, while the presenter stop runs later on a pool thread.
        img_play.setBackgroundResource(R.mipmap.record_pause);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.stopTFRecord();
            }
        });
        // Hiding the reconnect animation here keeps a stopped playback from still showing a
        // reconnect state.
        showCameraStatusAnim(false);
    }

    Animation refrenshVideoAnim;

    /**
     * Shows the rotating reconnect button or clears its animation and hides it; the button is
     * hidden again by the first frame, hideOnlineStatusView(0) or stopTFRecord.
     */
    public void showCameraStatusAnim(boolean isShow) {
        if (isShow) {
            reconnect_bnt.startAnimation(refrenshVideoAnim);
            reconnect_bnt.setVisibility(View.VISIBLE);
        } else {
            reconnect_bnt.clearAnimation();
            reconnect_bnt.setVisibility(View.GONE);
        }
    }

    //显示开始回放时间
    private void showStartPlaybackTime() {
        int pos_time = getSeekBarTimePos(seekBar_playback);
        int playmin_time = pos_time / 60;
        int playS_time = pos_time % 60;
        String play_time_min = String.format("%02d:%02d", playmin_time, playS_time);
        txt_playback_starttime.setText(play_time_min);
    }

    //显示长度
    private void showEndPlaybackTime() {
        // Shows the total length; for example, record_time 605 is shown as "10:05".
        int pos_time = record_time;
        int playmin_time = pos_time / 60;
        int playS_time = pos_time % 60;
        String play_time_min = String.format("%02d:%02d", playmin_time, playS_time);
        txt_playback_endtime.setText(play_time_min);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb restarts playback from the chosen progress, because playTFRecord
        // stops and replays once a presenter exists.
        int pos = seekBar.getProgress();
        int pos_time = getSeekBarTimePos(seekBar);
        int playmin_time = pos_time / 60;
        int playS_time = pos_time % 60;
        String play_time_min = String.format("%02d:%02d", playmin_time, playS_time);
        txt_playback_starttime.setText(play_time_min);
        playTFRecord(pos);
    }

    /**
     * 拖动进度条时，获得seekBar的百分比对应的时间秒数
     */
    public int getSeekBarTimePos(SeekBar seekBar) {
        // The ratio of progress to maximum is rounded to six decimals and scaled by record_time.
        // For example, progress 250 of 1000 with record_time 600 gives 0.25 and 150 seconds, shown
        // as "02:30". With a maximum of 0, the ratio is NaN, and the BigDecimal constructor throws
        // NumberFormatException for it.
        double pos = seekBar.getProgress() * 1.0 / seekBar.getMax() * 1.0;
        BigDecimal decimal = new BigDecimal(pos);
        double rounded = decimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        return (int) (rounded * record_time);
    }

    @Override
    public void onSelectedDate(int yaer, int month, int day) {
    }

    @Override
    public void isExistCamera(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String hint = String.format(CameraRecordFull.this.getTextString(R.string.camera_play_exist_lable), position);
                showToast(hint);
            }
        });
    }

    //播放录像位置
    @Override
    public void onGetParamResult(long type, String json) {
        // Only type 10000 is handled. The json text must be a plain integer, or parseInt throws
        // NumberFormatException; the value is passed to message 7, which advances the seek bar.
        if (type == 10000L) {
            int pos = Integer.parseInt(json);
            Message msg = new Message();
            msg.what = 7;
            msg.arg1 = pos;
            Msghandler.sendMessage(msg);
        }
    }

    //加载录像进度
    @Override
    public void onRecordLoading(long rHandle, final long loadedsize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The total is kept on the UI thread. For example, with record_size 2000 and 500
                // loaded so far, the dialog gets 25; at 2000 or more, the total goes back to 0 for
                // the next load.
                tfRecordLoaded += loadedsize;
                Message msg = new Message();
                msg.what = 5;
                // The multiplication is done in long before dividing, so large byte counts do not
                // overflow int arithmetic.
                msg.arg1 = (int) (tfRecordLoaded * 100 / record_size);
                Msghandler.sendMessage(msg);
                if (tfRecordLoaded >= record_size) {
                    tfRecordLoaded = 0;
                }
            }
        });
    }

    @Override
    public void loadAlarmImgComplete(MessageBean messageBean) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            // Gesture callbacks run on the UI thread, so this 100 ms sleep briefly holds it before
            // the tap is handled.
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Taps are not handled while the image is zoomed or a camera move is in progress.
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
        // Swipes are ignored while the image is zoomed, so dragging a zoomed image cannot move the
        // camera.
        if (render.isZoom()) {
            return false;
        }
        if (e1 != null && e2 != null) {
            float oneX = e1.getX();
            float twX = e2.getX();
            float oneY = e1.getY();
            float twY = e2.getY();

            // Absolute horizontal and vertical distances between the swipe's start and end points.
            float leftLong;
            if (oneX > twX) {
                leftLong = oneX - twX;
            } else {
                leftLong = twX - oneX;
            }
            float topLong;
            if (oneY > twY) {
                topLong = oneY - twY;
            } else {
                topLong = twY - oneY;
            }


            // The larger distance picks the axis, and it must exceed 100 pixels. For example, x
            // from 400 to 250 with y changing by 30 gives 150 against 30: a left swipe, which
            // passes 6.
            if (leftLong > topLong) {//向左 左移

                if (oneX > twX && leftLong > 100) {
                    //向左
                    if (!isControlCamera)
                        new ControlCameraTask(6).execute();
                } else if (oneX < twX && leftLong > 100) {
                    //向右
                    if (!isControlCamera)
                        new ControlCameraTask(4).execute();
                }
            } else {
                if (oneY > twY && topLong > 100) {
                    //向上
                    if (!isControlCamera)
                        new ControlCameraTask(2).execute();
                } else if (oneY < twY && topLong > 100) {
                    //向下
                    if (!isControlCamera)
                        new ControlCameraTask(0).execute();
                }
            }

            // Only events with both points reach the parent's onFling; when either point is null,
            // this returns false.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        return false;
    }

    public void initShowControlWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.control_camear_window, null);
        control_item = (TextView) contentView.findViewById(R.id.textView1_play);
        // The popup wraps its content, and control_item is its text line, which ControlCameraTask
        // clears for codes other than the four swipe codes.
        controlWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the popup can react to touches outside its bounds.
        controlWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明
        controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                controlWindow.dismiss();
            }
        });
        // 添加触摸监听器
        controlWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 如果点击位置在视图外侧则销毁
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    controlWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 云台控制转动摄像头
     */
    private class ControlCameraTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Swipe code passed by onFling: 6 for left, 4 for right, 2 for up, 0 for down.
         */
        private int type = 0;

        public ControlCameraTask(int swipDirection) {
            type = swipDirection;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so a second fling arriving
            // meanwhile is refused.
            isControlCamera = true;
            if (type == 6 || type == 4 || type == 0 || type == 2) {

            } else {
                control_item.setText("");
            }
            // A popup already showing is closed first, so the location is read and the popup
            // reopened.
            if (controlWindow != null && controlWindow.isShowing())
                controlWindow.dismiss();
            int[] location = new int[2];
            if (controlWindow != null && !controlWindow.isShowing()) {
                gls_view.getLocationOnScreen(location);
            }

            // PopupWindow.getHeight returns the height given to the constructor, WRAP_CONTENT
            // (-2), so the y offset here works out to 1.
            controlWindow.showAtLocation(gls_view, Gravity.TOP, location[0], (-controlWindow
                    .getHeight()) / 2);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            isControlCamera = true;


            // Each direction sends its code, waits one second on the background thread, then sends
            // the code one higher: 6 then 7, 4 then 5, 0 then 1, 2 then 3. Any other type sends
            // nothing.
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
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Cleared on the UI thread once both codes have been sent, allowing the next swipe;
            // the popup is then closed, with any exception from dismiss swallowed.
            isControlCamera = false;

            if (controlWindow != null && controlWindow.isShowing()) {
                try {
                    controlWindow.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }
}

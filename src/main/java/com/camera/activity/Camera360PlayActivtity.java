/*
 * Shows a live 360-degree fisheye camera stream and maps the user's buttons, taps, drags and
 * pinches onto NativeFisheye view commands. ShaderRender draws the video on a GLSurfaceView, and
 * CameraPlayPresenter does the camera work: starting playback, audio, talk, recording, resolution
 * changes and saving pictures. The activity keeps the UI state in flags (isRecorder, isPlayAudio,
 * isCruise, topSlidTag, mClickType) and mirrors each one in a button image. onCreate reads the
 * camHandler extra and builds views and listeners, onStart looks up the sensors, and onResume
 * posts the delayed playback start and registers for sensor events. Three main-thread Handlers
 * drive the clock, the recording timer and the status-text timeout, while blocking presenter calls
 * run on poolExecutor.
 */
package com.camera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.component.QJShareRender;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraPlayView;
import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.wiseecamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 播放360度屏
 */
public class Camera360PlayActivtity extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter>
        implements View.OnTouchListener, QJShareRender.QJRenderListener,
        View.OnClickListener, ICameraPlayView, TextureView.SurfaceTextureListener, SensorEventListener {

    /**
     * Touch modes stored in mTouchType. SCALE is set when a second finger goes down and switches
     * ACTION_MOVE to pinch handling; the other values used (0, 11 to 14, 24) are passed straight
     * to the native layer.
     */
    private final int DRAG = 1;
    private final int SCALE = 2;

    private GLSurfaceView gls_view;
    /**
     * Collects the motion events of one gesture. It is recycled and set to null on ACTION_UP and
     * ACTION_POINTER_UP, so the next event obtains a fresh tracker.
     */
    private VelocityTracker mVelocityTracker;
    private FrameLayout qj_view;
    private SensorManager sensorManager;
    /**
     * Native camera handle taken from the intent extra "camHandler". The value -1 means the extra
     * was absent, and onCreate finishes the activity in that case.
     */
    private long camHandler;
    private Sensor mySensorAccelerometer;
    private Sensor mySensorMagneticField;
    private SensorEventListener sensorEventListener;
    private ShaderRender render;
    /**
     * Guards playVideo so that initCameraPlay and the clock start only once. onPause clears it
     * when videoRenderer exists, which lets the next surface-available callback start playback
     * again.
     */
    private boolean isInit = false;
    //缩放比例
    private float ratio;
    //触摸开始
    private float mTouchDownX;
    /**
     * With mTouchDownX, holds the last touch position. Each ACTION_MOVE measures dx/dy from it and
     * then overwrites it, so the deltas sent to native are per event, not measured from where the
     * gesture began.
     */
    private float mTouchDownY;
    //计数和时间
    private int mCount = 0;
    /**
     * firTouch and secTouch are the timestamps of the first and second single-finger downs, and
     * mCount counts those downs for double-tap detection.
     */
    private long firTouch = 0;
    private long secTouch = 0;
    /**
     * Largest gap in ms between two single-finger downs that still counts as a double tap. For
     * example, downs at 1000 and 1200 ms differ by 200, which is under 240, so type 24 is sent.
     */
    private final int interval = 240;


    private BCamera camera;
    private float[] accelerometerFloatXYZ = new float[0];
    private float xValueAccel = 0, yValueAccel = 0, zValueAccel = 0;
    private float xValueMagneticField = 0, yValueMagneticField = 0, zValueMagneticField = 0;
    /**
     * Frames that ImageAnim cycles on the talk button, 200 ms each, while the button is held.
     */
    private int[] imgResId = {R.mipmap.db_talk1, R.mipmap.db_talk2, R.mipmap.db_talk3, R.mipmap.db_talk4};
    private ImageAnim anim;
    private Surface surface;
    private TextureSurfaceRenderer videoRenderer;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Pattern for the clock label that timeHandler rewrites every second.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private boolean isPlayAudio = false;
    private boolean isRecorder = false;
    private boolean isCruise = false;
    /**
     * Tracks whether qj_bar_view is shown. It starts false to match initView, which hides the bar.
     */
    private boolean isShowQjBar = false;
    /**
     * Starts at 1. Each setResolution call flips it to 0 or back to 1 and hands the new value to
     * the presenter.
     */
    private int resolution = 1;
    private TextView camera_status_txt;
    private TextView record_timeer_txt;
    private TextView cur_time_item;
    private ImageView qj_record_iv;
    private ImageView qj_audio_iv;
    private ImageView qj_takeimg_iv;
    private ImageView qj_resolution_iv;
    private ImageView qj_cruise_iv;
    private ImageView qj_hide_bar_iv;
    private View qj_bar_view;

    private ImageView qj_top_iv;
    private ImageView qj_side_iv;

    private ImageView qj_ball_iv;
    private ImageView qj_cylinder_iv;
    private ImageView qj_bowl_iv;
    private ImageView qj_four_iv;
    private ImageView qj_tow_iv;
    private ImageView qj_talk_iv;
    //8:顶部    9:侧面       1.球形    2.圆柱形      5.碗形    4.四分割    3.对开面
    private int topSlidTag = 0;
    /**
     * Last shape mode sent to native (1 ball, 2 cylinder, 3 split, 4 four-way, 5 bowl).
     * showClickTpeyImage reads it together with topSlidTag to pick the highlighted buttons.
     */
    private int mClickType;
    private MediaPlayer mediaPlayer;
    /**
     * Path returned by presenter.startRecord on the worker thread. The same value is handed back
     * to stopRecord when recording ends.
     */
    private String recordPath;
    /**
     * Message 3 is posted 600 ms after every onResume. It initializes playback with camHandler and
     * render, then wires the header bar back button. While recording, that button shows a toast
     * instead of finishing.
     */
    private Handler Msghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                mPresenter.initCameraPlay(camHandler, render);
                header_bar = (HeaderBar) findViewById(R.id.header_bar);
                header_bar.setTitleText(mPresenter.getCameraName());
                header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
                    @Override
                    public void back() {
                        if (isRecorder) {
                            showToast(getTextString(R.string.camera_record_show));
                        } else {
                            finish();
                        }
                    }
                });
            }
        }
    };

    /**
     * The clock loop keeps rescheduling only while this is true. onDestroy sets it to false, so
     * the next pending message returns without posting another and the loop ends.
     */
    private boolean isStopTimeUpdate = true;
    /**
     * playVideo starts this loop with message 0. Each handled message writes the current time to
     * cur_time_item and posts the next message 1000 ms later.
     */
    private Handler timeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isStopTimeUpdate) {
                return false;
            }
            String time = format.format(new Date(System.currentTimeMillis()));
            cur_time_item.setText(time);
            timeHandler.sendEmptyMessageDelayed(0, 1000);
            return true;
        }
    });

    /**
     * Set on the first loadComplete from the renderer, so the GL view is made visible once, not on
     * every frame.
     */
    private boolean isLoadComplete = false;
    /**
     * secTimer and minTime are the elapsed recording time shown as mm:ss. recordVideo resets both
     * when recording starts or stops.
     */
    private int secTimer = 0;
    private int minTime = 0;
    /**
     * Message 0 is the recording tick, and any other what ends the recording display. Each tick
     * adds one second and reschedules itself 1000 ms later.
     */
    private Handler recordTimer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (isRecorder) {
                    secTimer += 1;
                    // Carries seconds into minutes. At 00:59 the next tick makes secTimer 60, so
                    // the display becomes 01:00.
                    if (secTimer == 60) {
                        minTime += 1;
                        secTimer = 0;
                    }

                    String secStr = "";
                    String minStr = "";

                    // Pads each field to two digits: minTime 3 and secTimer 7 give "03:07". Values
                    // of 10 or more are used as they are.
                    if (minTime >= 10) {
                        minStr = minStr + minTime;
                    } else {
                        minStr = "0" + String.valueOf(minTime);
                    }

                    if (secTimer >= 10) {
                        secStr = secStr + secTimer;
                    } else {
                        secStr = "0" + String.valueOf(secTimer);
                    }

                    record_timeer_txt.setText(minStr + ":" + secStr);
                    record_timeer_txt.setVisibility(View.VISIBLE);
                    recordTimer.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // When recording has already stopped, a leftover tick returns false without
                    // rescheduling. Handler.handleMessage is not overridden here, so the tick has
                    // no effect.
                    return false;
                }
            } else {
                // Any other what, such as the 1 posted when startRecord returns an empty path,
                // rolls the UI back to the not-recording state without calling stopRecord.
                secTimer = 0;
                minTime = 0;
                isRecorder = false;
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
                qj_record_iv.setImageResource(R.drawable.qj_record_selector);
            }
            return true;
        }
    });

    /**
     * Message 0 is posted 10 s after the surface texture becomes available, and it hides the
     * camera status text.
     */
    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                camera_status_txt.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_360_play_screen);
        // A missing extra yields -1, which the check below treats as "no camera".
        camHandler = getIntent().getLongExtra("camHandler", -1);
        LogUtil.printLog("CameraPlayActivity0 camHandler == " + camHandler);
        // Returning here skips initView, setRenderListener and the receiver registration.
        if (camHandler == -1) {
            finish();
            return;
        }
        // Order matters: initView creates render and sensorManager, setRenderListener then uses
        // render, and onStart later uses sensorManager.
        initView();
        acquirePower();
        setRenderListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looks up the default accelerometer and magnetometer on each start; onResume registers
        // this activity for both of them.
        mySensorAccelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mySensorMagneticField = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        List<Sensor> sensor_accelerometer = sensorManager
                .getSensorList(Sensor.TYPE_ACCELEROMETER);
        List<Sensor> sensor_magnetic = sensorManager
                .getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback setup and header wiring run 600 ms after resume, through message 3 of
        // Msghandler.
        Msghandler.sendEmptyMessageDelayed(3, 600);
        // Sensor updates arrive at game rate and only between onResume and onPause, since onPause
        // unregisters this listener.
        sensorManager.registerListener(this, mySensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, mySensorMagneticField, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video renderer and clears isInit so that the next surface-available callback
        // initializes playback again.
        if (null != videoRenderer) {
            isInit = false;
            videoRenderer.onPause();
        }
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != camera) {
            camera.setPlaying(false);
        }
        mPresenter.onDestory();
        releasePower();
        // Unregisters the headset receiver that initView registered.
        if (headSetPlugListenner != null) {
            unregisterReceiver(headSetPlugListenner);
        }
        // Stops the clock loop on its next message; see isStopTimeUpdate.
        isStopTimeUpdate = false;
    }

    /**
     * 开始动画
     */
    private void startAnimation() {
        // Each press creates a new ImageAnim that steps through imgResId every 200 ms on the talk
        // button.
        if (qj_talk_iv == null) {
            return;
        }
        anim = new ImageAnim();
        anim.startAnim(qj_talk_iv, imgResId, 200);
    }

    /**
     * 结束动画
     */
    private void stopAnimation() {
        if (anim != null) {
            anim.stopAnim();
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // Registers headSetPlugListenner for ACTION_HEADSET_PLUG broadcasts, and onDestroy
        // unregisters it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, filter);
        autoSetAudioVolumn(0.8f);

        gls_view = (GLSurfaceView) findViewById(R.id.lands_surfaceview);
        // The same render object is later passed to initCameraPlay and changeResolution, and it
        // reports first frames and captured images through setRenderListener.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);

        ViewConfiguration configuration = ViewConfiguration.get(this);
        // The system's maximum fling velocity caps the velocity that onTouch computes for drags.
        mMaxVelocity = configuration.getMaximumFlingVelocity();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);
        cur_time_item = (TextView) findViewById(R.id.cur_time_item);

        qj_audio_iv = (ImageView) findViewById(R.id.qj_audio_iv);
        qj_takeimg_iv = (ImageView) findViewById(R.id.qj_takeimg_iv);
        qj_record_iv = (ImageView) findViewById(R.id.qj_record_iv);
        qj_resolution_iv = (ImageView) findViewById(R.id.qj_resolution_iv);
        qj_cruise_iv = (ImageView) findViewById(R.id.qj_cruise_iv);
        qj_hide_bar_iv = (ImageView) findViewById(R.id.qj_hide_bar_iv);

        qj_top_iv = (ImageView) findViewById(R.id.qj_top_iv);
        qj_side_iv = (ImageView) findViewById(R.id.qj_side_iv);

        qj_ball_iv = (ImageView) findViewById(R.id.qj_ball_iv);
        qj_cylinder_iv = (ImageView) findViewById(R.id.qj_cylinder_iv);
        qj_bowl_iv = (ImageView) findViewById(R.id.qj_bowl_iv);
        qj_four_iv = (ImageView) findViewById(R.id.qj_four_iv);
        qj_tow_iv = (ImageView) findViewById(R.id.qj_tow_iv);
        qj_talk_iv = (ImageView) findViewById(R.id.qj_talk_iv);

        qj_bar_view = findViewById(R.id.qj_bar_view);

        // The bar starts hidden with the switch icon in its normal state, matching isShowQjBar
        // being false.
        qj_hide_bar_iv.setImageResource(R.mipmap.qj_switch_normal);
        qj_bar_view.setVisibility(View.GONE);

        qj_audio_iv.setOnClickListener(this);
        qj_takeimg_iv.setOnClickListener(this);
        qj_record_iv.setOnClickListener(this);
        qj_resolution_iv.setOnClickListener(this);
        qj_cruise_iv.setOnClickListener(this);
        qj_hide_bar_iv.setOnClickListener(this);

        qj_top_iv.setOnClickListener(this);
        qj_side_iv.setOnClickListener(this);

        qj_ball_iv.setOnClickListener(this);
        qj_cylinder_iv.setOnClickListener(this);
        qj_bowl_iv.setOnClickListener(this);
        qj_four_iv.setOnClickListener(this);
        qj_tow_iv.setOnClickListener(this);

        // Press-to-talk control. On press it vibrates, mutes playback, opens talk and animates the
        // button. On release it closes talk, then waits 1 s on poolExecutor before restarting
        // playback, so the main thread does not block. Returning true keeps the ACTION_UP events
        // coming. Release sets isPlayAudio to true whether or not audio was playing before the
        // press.
        qj_talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    isPlayAudio = false;
                    qj_audio_iv.setImageResource(R.mipmap.qj_audio_close);
                    qj_talk_iv.setImageResource(R.mipmap.db_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                    startAnimation();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isPlayAudio = true;
                    stopAnimation();
                    qj_audio_iv.setImageResource(R.mipmap.qj_audio_open);
                    qj_talk_iv.setImageResource(R.mipmap.db_talk_normal);
                    mPresenter.closeTalk();
                    poolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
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

    /**
     * Called from onSurfaceTextureAvailable. It starts playback and the clock once, guarded by
     * isInit.
     */
    private void playVideo() {
        if (!isInit) {
            isInit = true;
            mPresenter.initCameraPlay(camHandler, render);
            timeHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View v) {

        // The view-mode buttons send numeric codes to NativeFisheye.nativeGetClickButtonType, then
        // refresh the button images with showClickTpeyImage.
        switch (v.getId()) {
            case R.id.qj_audio_iv:
                openAudio();
                break;

            case R.id.qj_takeimg_iv:
                takePicture();
                break;

            case R.id.qj_record_iv:
                recordVideo();
                break;

            case R.id.qj_resolution_iv:
                setResolution();
                break;

            case R.id.qj_cruise_iv:
                setCruise();
                break;

            // Toggles the control bar and the switch icon together, keeping isShowQjBar in step
            // with the bar's visibility.
            case R.id.qj_hide_bar_iv:
                if (isShowQjBar) {
                    isShowQjBar = false;
                    qj_bar_view.setVisibility(View.GONE);
                    qj_hide_bar_iv.setImageResource(R.mipmap.qj_switch_normal);
                } else {
                    isShowQjBar = true;
                    qj_bar_view.setVisibility(View.VISIBLE);
                    qj_hide_bar_iv.setImageResource(R.mipmap.qj_switch_pressed);
                }
                break;

            // Code 8 selects the top view and code 9 selects the side view. topSlidTag keeps the
            // choice for the highlight logic.
            case R.id.qj_top_iv:
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
                showClickTpeyImage();
                break;

            case R.id.qj_side_iv:
                topSlidTag = 9;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
                showClickTpeyImage();
                break;

            case R.id.qj_ball_iv:
                // Shape modes apply in the top view. If the side view (9) is active, native is
                // first switched back to 8 and then sent the shape code; for example, a bowl tap
                // in side view sends 8 and then 5.
                if (topSlidTag == 9) {
                    topSlidTag = 8;
                    NativeFisheye.nativeGetClickButtonType(topSlidTag);
                }

                mClickType = 1;
                NativeFisheye.nativeGetClickButtonType(mClickType);
                showClickTpeyImage();
                break;

            case R.id.qj_cylinder_iv:
                if (topSlidTag == 9) {
                    topSlidTag = 8;
                    NativeFisheye.nativeGetClickButtonType(topSlidTag);
                }

                mClickType = 2;
                NativeFisheye.nativeGetClickButtonType(mClickType);
                showClickTpeyImage();
                break;

            case R.id.qj_bowl_iv:
                if (topSlidTag == 9) {
                    topSlidTag = 8;
                    NativeFisheye.nativeGetClickButtonType(topSlidTag);
                }

                mClickType = 5;
                NativeFisheye.nativeGetClickButtonType(mClickType);
                showClickTpeyImage();
                break;

            case R.id.qj_four_iv:
                if (topSlidTag == 9) {
                    topSlidTag = 8;
                    NativeFisheye.nativeGetClickButtonType(topSlidTag);
                }

                mClickType = 4;
                NativeFisheye.nativeGetClickButtonType(mClickType);
                showClickTpeyImage();
                break;

            case R.id.qj_tow_iv:
                if (topSlidTag == 9) {
                    topSlidTag = 8;
                    NativeFisheye.nativeGetClickButtonType(topSlidTag);
                }

                mClickType = 3;
                NativeFisheye.nativeGetClickButtonType(mClickType);
                showClickTpeyImage();
                break;
        }
    }

    /**
     * Cruise on sends native code 6 and cruise off sends code 7. isCruise and the icon flip with
     * each call.
     */
    private void setCruise() {
        if (!isCruise) {
            isCruise = true;
            NativeFisheye.nativeGetClickButtonType(6);
            qj_cruise_iv.setImageResource(R.mipmap.qj_cruise_on);
        } else {
            isCruise = false;
            NativeFisheye.nativeGetClickButtonType(7);
            qj_cruise_iv.setImageResource(R.mipmap.qj_cruise_off);
        }
    }

    /**
     * Flips resolution between 1 and 0, updates the icon, and asks the presenter to apply the new
     * value through render.
     */
    private void setResolution() {
        if (resolution == 1) {
            resolution = 0;
            qj_resolution_iv.setImageResource(R.mipmap.qj_hd_normal);
        } else {
            resolution = 1;
            qj_resolution_iv.setImageResource(R.mipmap.qj_sd_normal);
        }
        mPresenter.changeResolution(render, resolution);
    }


    /**
     * loadComplete posts its view changes with runOnUiThread, so they run on the UI thread
     * whatever thread the renderer calls from. takeImage passes the captured pixels to the
     * presenter on poolExecutor.
     */
    private void setRenderListener() {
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
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.savePicture(buf, width, height);
                    }
                });
            }
        });
    }

    /**
     * On start, the first tick is sent at once and immediately adds a second, so the label reads
     * "00:01" straight away. startRecord runs on a worker thread with the surface size, which
     * stays 0 until onSurfaceTextureAvailable has stored it. An empty path posts message 1 to undo
     * the recording UI. On stop, pending ticks are removed and stopRecord gets the saved path.
     */
    private void recordVideo() {
        if (!isRecorder) {
            secTimer = 0;
            minTime = 0;
            isRecorder = true;
            qj_record_iv.setImageResource(R.mipmap.qj_record_pressed);
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    recordPath = mPresenter.startRecord(surfaceWidth, surfaceHeight);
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
            mPresenter.stopRecord(recordPath);
            record_timeer_txt.setVisibility(View.GONE);
            qj_record_iv.setImageResource(R.drawable.qj_record_selector);
        }
    }

    /**
     * Toggles live audio playback and the speaker icon together, keeping isPlayAudio matched to
     * the last presenter call.
     */
    private void openAudio() {
        if (!isPlayAudio) {
            isPlayAudio = true;
            qj_audio_iv.setImageResource(R.mipmap.qj_audio_open);
            mPresenter.playAudio();
        } else {
            isPlayAudio = false;
            qj_audio_iv.setImageResource(R.mipmap.qj_audio_close);
            mPresenter.stopPlayAudio();
        }
    }

    /**
     * isFastClick drops rapid repeat taps. setTakeImage(true) asks the renderer to capture a
     * frame, which comes back through the takeImage callback and is saved off the main thread. The
     * shutter sound's player is stopped and released when it completes. The success toast appears
     * as soon as the capture is requested, not when saving finishes.
     */
    private void takePicture() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (FileUtil.isSDCardMounted()) {
            render.setTakeImage(true);
            try {
                mediaPlayer = MediaPlayer.create(this,
                        R.raw.photoshutter);
                mediaPlayer.start();
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@SuppressLint("NewApi")
																						@Override
                            public void onCompletion(MediaPlayer player) {
                                player.stop();
                                player.release();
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


    /**
     * Resets every mode button to its normal image and then highlights according to the current
     * state. In the top view the top button and the current shape are pressed; in the side view
     * only the side button is.
     */
    private void showClickTpeyImage() {
        qj_four_iv.setImageResource(R.mipmap.qj_four_normal);
        qj_tow_iv.setImageResource(R.mipmap.qj_tow_normal);
        qj_bowl_iv.setImageResource(R.mipmap.qj_bowl_normal);
        qj_cylinder_iv.setImageResource(R.mipmap.qj_cylinder_normal);
        qj_ball_iv.setImageResource(R.mipmap.qj_ball_normal);
        qj_top_iv.setImageResource(R.mipmap.qj_top_normal);
        qj_side_iv.setImageResource(R.mipmap.qj_side_normal);

        if (topSlidTag == 8) {
            qj_top_iv.setImageResource(R.mipmap.qj_top_pressed);

            // The bowl check sits outside the else-if chain, but mClickType holds one value, so at
            // most one shape button is highlighted.
            if (mClickType == 5) {
                qj_bowl_iv.setImageResource(R.mipmap.qj_bowl_pressed);
            }

            if (mClickType == 4) {
                qj_four_iv.setImageResource(R.mipmap.qj_four_pressed);
            } else if (mClickType == 3) {
                qj_tow_iv.setImageResource(R.mipmap.qj_tow_pressed);
            } else if (mClickType == 2) {
                qj_cylinder_iv.setImageResource(R.mipmap.qj_cylinder_pressed);
            } else if (mClickType == 1) {
                qj_ball_iv.setImageResource(R.mipmap.qj_ball_pressed);
            }

        } else if (topSlidTag == 9) {
            qj_side_iv.setImageResource(R.mipmap.qj_side_pressed);
        }
    }

    private float oldDist;

    // 两个触点之间的距离
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Clears and recycles the tracker, then nulls the field so that acquireVelocityTracker obtains
     * a new one for the next gesture.
     */
    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int mMaxVelocity;
    private int mPointerId;

    /**
     * Lazily obtains a tracker and feeds it every event that onTouch receives, including the down
     * event, so velocities cover the whole gesture.
     */
    private void acquireVelocityTracker(final MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private int mTouchType;

    /**
     * Consumes every event by returning true. A single finger drags or double-taps, two fingers
     * pinch, and each result is reported to NativeFisheye as a touch type with deltas, velocity or
     * scale ratio.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        acquireVelocityTracker(event);
        final VelocityTracker vt = mVelocityTracker;

        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Records the down position and sends it to native, then counts single-finger downs.
            // The second down within interval ms of the first sends type 24 and resets the count.
            // A slower second down becomes the new first tap and sets DRAG.
            case MotionEvent.ACTION_DOWN:
                mPointerId = event.getPointerId(0);
                // Remember where we started
                mTouchDownX = x;
                mTouchDownY = y;
                NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);
                if (event.getPointerCount() == 1) {
                    mCount++;
                    if (mCount == 1) {
                        firTouch = System.currentTimeMillis();
                    } else if (mCount == 2) {
                        secTouch = System.currentTimeMillis();
                        // 双击
                        if (secTouch - firTouch < interval) {
                            mTouchType = 24;
                            NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                            mCount = 0;
                            firTouch = 0;
                        } else {
                            firTouch = secTouch;
                            mCount = 1;
                            mTouchType = DRAG;
                        }
                        secTouch = 0;
                    }
                }
                break;
            // Lifting one of two fingers ends the pinch: type 0 and ratio 1.0 are sent to native,
            // and the tracker is released.
            case MotionEvent.ACTION_POINTER_UP:
                mTouchType = 0;
                ratio = 1.0f;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag direction comes from the angle of (dx, dy). dy is down minus current y, so
                // upward finger motion is positive. Moving right by 10 px gives angle 0 and type
                // 14; moving right and up by 10 px each gives 45 and type 11. The four ranges
                // cover every angle from -180 to 180, so one of 11 to 14 is always chosen.
                if (mTouchType != SCALE) {
                    // There is only one active pointer. Drag the object.
                    // Calculate the distance moved

                    final float dx = x - mTouchDownX;
                    final float dy = mTouchDownY - y;
                    if (Math.abs(dx) < 2.0f && Math.abs(dy) < 2.0f) {
                        mTouchType = 0;
                    }
                    final double angle = Math.atan2(dy, dx) * 180 / Math.PI;
                    if (angle >= -45 && angle < 45) {
                        mTouchType = 14;
                    } else if (angle >= 45 && angle < 135) {
                        mTouchType = 11;
                    } else if (angle >= -135 && angle < -45) {
                        mTouchType = 12;
                    } else if ((angle >= 135 && angle <= 180)
                            || (angle >= -180 && angle < -135)) {
                        mTouchType = 13;
                    }

                    // Units of 1 give velocity in pixels per millisecond, capped at mMaxVelocity,
                    // for the pointer id saved at ACTION_DOWN.
                    vt.computeCurrentVelocity(1, mMaxVelocity);
                    final float xV = vt.getXVelocity(mPointerId);
                    final float yV = vt.getYVelocity(mPointerId);

                    // Move the frame
                    NativeFisheye.nativeGetTouchcoor(mTouchType, dx, dy, xV,
                            yV, mTouchDownX, mTouchDownY);

                    // Remember this touch position for the next move event
                    mTouchDownX = x;
                    mTouchDownY = y;
                } else {
                    // The ratio is relative to the previous move, not to the pinch start. Going
                    // from 200 px to 220 px apart gives 1.1, after which oldDist becomes 220.
                    ratio = spacing(event) / oldDist;
                    oldDist = spacing(event);
                    NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);

                }
                break;
            // Records the starting finger distance for the first pinch ratio and switches later
            // moves to SCALE handling.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                mTouchType = SCALE;
                break;
            // The end of the gesture resets native to type 0 with ratio 1.0 and releases the
            // tracker.
            case MotionEvent.ACTION_UP:
                mTouchType = 0;
                ratio = 1.0f;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    @Override
    public void loadComplete(int width, int height, int type) {

    }

    /**
     * Logs the length of the captured buffer, then saves the picture on poolExecutor, the same way
     * the ShaderRender listener does.
     */
    @Override
    public void takeImage(final byte[] buf, final int width, final int height) {
        LogUtil.printLog("++++++++++++++++++buf len ==" + buf.length);
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.savePicture(buf, width, height);
            }
        });
    }

    @Override
    public void loadAlarmImgComplete(MessageBean messageBean) {

    }

    @Override
    public void loadDataComplete(List<MessageBean> data, int type) {

    }

    @Override
    public void downLoadComplete(int status) {

    }

    @Override
    public void downLoadPosUpdate(int progress, int position) {

    }

    @Override
    public void onRecordLoading(long camHandler, long param) {

    }

    @Override
    public void isExistCamera(int position) {

    }

    @Override
    public void cameraOnlinePlay(long cameraHandle, int position) {

    }

    @Override
    public void cameraStatusChange(long cameraHandle, int status) {

    }

    @Override
    public void hideOnlineStatusView(int position) {

    }

    @Override
    public void cameraLoadComplete(List<BCamera> bCameras) {

    }

    @Override
    public void cameraIRcutComplete(int ircut, int flip) {

    }

    @Override
    public void cameraOnLineStatusShow(String onLineMsg, int position) {

    }

    /**
     * For the accelerometer, the change since the previous reading is divided by the elapsed ms
     * and scaled by 10000. A change of magnitude 0.5 over 20 ms gives 0.5 / 20 * 10000 = 250,
     * below the 2000 threshold. Because lastUpdateTime starts at 0, the first interval is the
     * whole epoch time and the speed is near 0. Two readings in the same ms divide by zero and
     * give infinity.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:// 传感器类型值为1时，会执行该段代码
                long cur_time_long = System.currentTimeMillis();
                long timeInterval = cur_time_long - lastUpdateTime;
                lastUpdateTime = cur_time_long;

                xValueAccel = event.values[SensorManager.DATA_X];// 获取x轴的重力加速度
                yValueAccel = event.values[SensorManager.DATA_Y];// 获取y轴的重力加速度
                zValueAccel = event.values[SensorManager.DATA_Z];// 获取z轴的重力加速度

                float deltaX = xValueAccel - lastX;
                float deltaY = yValueAccel - lastY;
                float deltaZ = zValueAccel - lastZ;

                lastX = xValueAccel;
                lastY = yValueAccel;
                lastZ = zValueAccel;

                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
                float y = yValueAccel;

                if (speed >= SPEED_SHRESHOLD) {
                    y = Math.abs(y);
                }
                int record = y > -4 ? 1: y < -4 ? -1: 0;
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:// 传感器类型值为2时，会执行该段代码
                // Magnetometer readings are scaled to a unit vector. For example, (30, 40, 0) has
                // magnitude 50 and becomes (0.6, 0.8, 0).
                float X_lateral = event.values[SensorManager.DATA_X];// 获取x轴的磁场
                float Y_longitudinal = event.values[SensorManager.DATA_Y];// 获取y轴的磁场
                float Z_vertical = event.values[SensorManager.DATA_Z];// 获取z轴的磁场
                double magneticField_Total = Math.sqrt(X_lateral * X_lateral + Y_longitudinal * Y_longitudinal + Z_vertical * Z_vertical);
                xValueMagneticField = X_lateral / (float) Math.abs(magneticField_Total);
                yValueMagneticField = Y_longitudinal / (float) Math.abs(magneticField_Total);
                zValueMagneticField = Z_vertical / (float) Math.abs(magneticField_Total);
                break;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stores the surface size for recording and starts playback. It then resets native to cruise
     * off (7), the top view (8) and the ball shape (1), refreshes the button images, and schedules
     * the status text to hide 10 s later.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        playVideo();
        NativeFisheye.nativeGetClickButtonType(7);
        topSlidTag = 8;
        NativeFisheye.nativeGetClickButtonType(topSlidTag);
        mClickType = 1;
        NativeFisheye.nativeGetClickButtonType(mClickType);
        showClickTpeyImage();

        freshHandler.sendEmptyMessageDelayed(0, 10000);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        System.out.println("width==" + width);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Sets AudioManager's wired-headset flag when the base class reports a plug-in; headPlugOut
     * clears it again.
     */
    @Override
    protected void headPlugIn() {
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(true);
        }
    }

    @Override
    protected void headPlugOut() {
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(false);
        }
    }

    @Override
    public void onGetParamResult(long paramType, String value) {

    }

    /**
     * Previous accelerometer axis values, used to compute the change in each new reading.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * Timestamp of the previous accelerometer event, used as the time base for the speed.
     */
    private long lastUpdateTime;
    private static final int UPTATE_INTERVAL_TIME = 70;
    /**
     * onSensorChanged compares the computed speed against this limit. At or above it, the y
     * acceleration is replaced by its absolute value.
     */
    private static final int SPEED_SHRESHOLD = 2000;
}

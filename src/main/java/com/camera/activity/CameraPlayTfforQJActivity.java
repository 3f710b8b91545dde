/*
 * Plays a recorded panoramic video file from a camera's card through a native fisheye renderer,
 * and lets the user change the projection and viewpoint by touch and by buttons. Once the
 * TextureView's surface exists, playVideo builds the renderer chain once and hands it to the
 * presenter with the camera id and file name from the intent. onPause clears isInit, so the next
 * resume or surface callback builds the chain again. Touches become drag, pinch and double-tap
 * codes sent to NativeFisheye, and the view buttons send mode codes. The presenter reports the
 * play position through playPos, and a one-second handler loop copies it into the seek bar; the
 * pause button, the seek bar and that loop all share the isPause flag.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.bean.RecordBean;
import com.camera.component.HeaderBar;
import com.camera.component.QJShareRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;
import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.jzfish.VideoTextureSurfaceRenderer;
import com.wiseecamera.R;

public class CameraPlayTfforQJActivity extends MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter>
        implements ICameraPlayTfVideoView, SensorEventListener, TextureView.OnTouchListener, View.OnClickListener, TextureView.SurfaceTextureListener {
    private RecordBean recordBean;
    /**
     * Shake threshold compared with the scaled accelerometer change computed in onSensorChanged.
     */
    private static final int SPEED_SHRESHOLD = 2000;
    private static final int UPTATE_INTERVAL_TIME = 70;
    //定义传感器类型
    private Sensor mySensorAccelerometer;
    private Sensor mySensorMagneticField;
    //定义传感器管理器
    private SensorManager sensorManager;
    private long lastUpdateTime;

    private float lastX;
    private float lastY;
    private float lastZ;
    private ImageView qj_top_iv;
    private ImageView qj_side_iv;
    private ImageView qj_ball_iv;
    private ImageView qj_cylinder_iv;
    private ImageView qj_bowl_iv;
    private ImageView qj_four_iv;
    private ImageView qj_tow_iv;
    private SensorEventListener sensorEventListener;
    private TextView camera_status_txt;
    private QJShareRender render;
    private TextureSurfaceRenderer videoRenderer;
    private int surfaceWidth;
    private int surfaceHeight;
    private VelocityTracker mVelocityTracker;
    private int mMaxVelocity;
    private int mPointerId;
    private int mTouchType;
    private float ratio;
    private TextureView textureView;
    private final int DRAG = 1;

    private final int SCALE = 2;

    private float oldDist;
    private boolean isInit = false;
    private int mCount = 0;
    private long firTouch = 0;
    private long secTouch = 0;
    /**
     * Longest gap, in milliseconds, between two single-finger downs for them to count as a double
     * tap.
     */
    private final int interval = 240;
    private int mClickType;
    private float mTouchDownY;
    private float mTouchDownX;
    private String camID;
    /**
     * Any message, whatever its content, hides the status text; playVideo hands this handler to
     * the renderer wrapper.
     */
    private float[] accelerometerFloatXYZ = new float[0];
    private float xValueAccel = 0;
    private float yValueAccel = 0;
    private float zValueAccel = 0;
    private float xValueMagneticField = 0;
    private float yValueMagneticField = 0;
    private float zValueMagneticField = 0;
    private int topSlidTag = 0;
    private SeekBar play_record_seekbar;
    private int progress = 0;
    private ImageView pause_btn;
    private boolean isPause = false;
    /**
     * Any message, whatever its content, hides the status text; playVideo hands this handler to
     * the renderer wrapper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            camera_status_txt.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tf_for_qj_screen);
        camID = getIntent().getStringExtra("camID");
        recordBean = (RecordBean) getIntent().getSerializableExtra("recordBean");
        // Starts the progress tick loop. The freshHandler field initializer has already run by the
        // time onCreate is called, so the handler exists here.
        freshHandler.sendEmptyMessageDelayed(0, 1000);
        initView();
        // initView must run before onStart, because it is where sensorManager is assigned.
        setLan(PreferencesUtil.getInt(this, "language_set", 0));
    }

    /**
     * Guarded by isInit, so repeated calls from onResume and onSurfaceTextureAvailable build the
     * renderer, surface and presenter link only once per resume. Requires surfaceWidth and
     * surfaceHeight to be set first, so the only callers are the surface callback or onResume
     * after isAvailable returns true.
     */
    private void playVideo() {
        if (!isInit) {
            isInit = true;
            videoRenderer = new VideoTextureSurfaceRenderer(this, textureView.getSurfaceTexture(), surfaceWidth, surfaceHeight);
            surface = new Surface(videoRenderer.getSurfaceTexture());
            render = new QJShareRender(videoRenderer);
            render.setFleshHandler(mHandler);
            mPresenter.initQJPresenter(camID, render, recordBean.getFileName());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取加速传感器
        mySensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //获取MagneticField传感器
        mySensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the surface is usually not ready yet, so playback starts from
        // onSurfaceTextureAvailable instead; after a pause, an existing surface restarts it here.
        if (textureView.isAvailable()) {
            playVideo();
        }
        //注册监听器
        sensorManager.registerListener(CameraPlayTfforQJActivity.this, mySensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(CameraPlayTfforQJActivity.this, mySensorMagneticField, SensorManager.SENSOR_DELAY_GAME);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (videoRenderer != null) {
            videoRenderer.onPause();
        }

        sensorManager.unregisterListener(this);
        // Cleared so that the next onResume rebuilds the renderer chain from scratch.
        isInit = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInit = false;
        // Drops pending progress ticks so the handler does not touch views or the presenter after
        // destruction.
        freshHandler.removeCallbacksAndMessages(null);
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(headSetPlugListenner);
        mPresenter.onDestory();
    }

    @Override
    protected CameraPlayTfVideoPresenter createPresenter() {
        return new CameraPlayTfVideoPresenter();
    }


    //当耳机插入时
    @Override
    protected void headPlugIn() {
        // audioManager is assigned in initView; the null check covers a broadcast that arrives
        // before that.
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(true);
        }
    }

    //当耳机拔出时
    @Override
    protected void headPlugOut() {
        if (audioManager != null) {
            audioManager.setWiredHeadsetOn(false);
        }
    }


    private void initView() {

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter headsetplugIntentFilter = new IntentFilter();
        headsetplugIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, headsetplugIntentFilter);
        // Registered before any view lookup, so headset events are delivered while the screen is
        // still being built.
        autoSetAudioVolumn(0.8f);

        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_tf_video_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        textureView = (TextureView) findViewById(R.id.id_textureview);
        textureView.setOnTouchListener(this);
        textureView.setSurfaceTextureListener(this);


        final ViewConfiguration configuration = ViewConfiguration.get(this);
        mMaxVelocity = configuration.getMaximumFlingVelocity();
        // 获取 SensorManager 负责管理传感器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        qj_view = findViewById(R.id.qj_view);
        qj_top_iv = (ImageView) findViewById(R.id.qj_top_iv);
        qj_side_iv = (ImageView) findViewById(R.id.qj_side_iv);
        qj_ball_iv = (ImageView) findViewById(R.id.qj_ball_iv);
        qj_cylinder_iv = (ImageView) findViewById(R.id.qj_cylinder_iv);
        qj_bowl_iv = (ImageView) findViewById(R.id.qj_bowl_iv);
        qj_four_iv = (ImageView) findViewById(R.id.qj_four_iv);
        qj_tow_iv = (ImageView) findViewById(R.id.qj_tow_iv);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);
        // The seek bar uses the record's size as its maximum, so progress, playPos values and size
        // all share one unit.
        play_record_seekbar.setMax(recordBean.getSize());
        qj_top_iv.setOnClickListener(this);
        qj_side_iv.setOnClickListener(this);
        qj_ball_iv.setOnClickListener(this);
        qj_cylinder_iv.setOnClickListener(this);
        qj_bowl_iv.setOnClickListener(this);
        qj_four_iv.setOnClickListener(this);
        qj_tow_iv.setOnClickListener(this);
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops the record on the presenter side. Resuming replays it from the
                // last known progress and restarts the tick loop; removeMessages stops a second
                // loop from running beside a pending tick.
                if (!isPause) {
                    isPause = true;
                    mPresenter.stopTfRecord(recordBean.getFileName());
                    pause_btn.setImageResource(R.mipmap.record_play);
                } else {
                    isPause = false;
                    mPresenter.playTfRecord(render, recordBean.getFileName(), progress);
                    pause_btn.setImageResource(R.mipmap.record_pause);
                    freshHandler.removeMessages(0);
                    freshHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Setting isPause while dragging makes playPos ignore presenter updates and makes
                // the next tick end the loop, so the thumb is not pulled back under the finger.
                isPause = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After the drag ends, seek to the chosen position, then resume ticking with a
                // single loop.
                progress = seekBar.getProgress();
                mPresenter.playTfPos(recordBean.getFileName(), progress);
                pause_btn.setImageResource(R.mipmap.record_pause);
                isPause = false;
                freshHandler.removeMessages(0);
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });
    }

    /**
     * One-second progress tick. It reposts itself only while not paused, so a tick that arrives
     * while paused ends the loop until play or the end of a seek starts it again.
     */
    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While not paused, the tick mirrors progress into the seek bar and reposts itself.
            // Example: with size 120, a tick that sees progress 120 shows the finish toast, stops
            // the record, resets progress to 0 and keeps the loop running.
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                int size = recordBean.getSize();
                if (progress >= size) {
                    showToast("finish");
                    mPresenter.stopTfRecord(recordBean.getFileName());
                    progress = 0;
                    pause_btn.setImageResource(R.mipmap.record_play);
                }
                freshHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Distance between the first two pointers, for example (0,0) and (3,4) give 5. Call it only
     * when at least two pointers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Called at the top of every onTouch, so after a release on UP or POINTER_UP the next event
     * obtains a fresh tracker before MOVE reads it.
     */
    private void acquireVelocityTracker(MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //使用VelocityTracker来获取手指在视图上移动的速度。
        acquireVelocityTracker(event);
        // Returning true at the end consumes every event, so the view keeps receiving the MOVE and
        // UP events of the same gesture.
        final VelocityTracker verTracker = mVelocityTracker;
        final int action = event.getAction();
        float dx = 0;
        float dy = 0;
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPointerId = event.getPointerId(0);
                mTouchDownX = x;
                mTouchDownY = y;
                NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);
                // 单指按下时统计点击次数，用于识别双击
                if (1 == event.getPointerCount()) {
                    mCount++;
                    if (1 == mCount) {
                        firTouch = System.currentTimeMillis();
                    } else if (2 == mCount) {
                        secTouch = System.currentTimeMillis();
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

            case MotionEvent.ACTION_MOVE:
                if (mTouchType == SCALE) {
                    float newDist = spacing(event);
                    // Ratio is relative to the previous MOVE, not to the pinch start, because
                    // oldDist is updated on every event. For example, a distance going from 200 to
                    // 220 sends 1.1.
                    ratio = newDist / oldDist;
                    oldDist = newDist;
                    NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                } else {
                    // dy is inverted so that a finger moving up the screen gives a positive value
                    // for atan2.
                    dx = x - mTouchDownX;
                    dy = mTouchDownY - y;
                    // 通过得到的起始和抬起的的位置坐标算出滑动角度
                    if (dx < 2 && dx > -2 && dy < 2 && dy > -2) {
                        mTouchType = 0;
                    }
                    // Converts the move vector to degrees in [-180, 180] and picks one of four
                    // 90-degree bands. For example, dx=10 and dy=0 gives 0 degrees, and dx=0 and
                    // dy=10 gives 90 degrees.
                    double angle = Math.atan2(dy, dx);
                    angle = angle * 180 / Math.PI;
                    if (angle >= -45 && angle < 45) {
                        mTouchType = 0x0E;      //向右移动
                    } else if (angle >= 45 && angle < 135) {
                        mTouchType = 0x0B;        //向下移动
                    } else if (angle >= -135 && angle < -45) {
                        mTouchType = 0x0C;        //向上移动
                    } else if ((angle >= 135 && angle <= 180) || (angle >= -180 && angle < -135)) {
                        mTouchType = 0x0d;      //向左移动
                    }
                    // With a unit of 1, velocities are in pixels per millisecond, capped by the
                    // system's maximum fling velocity.
                    verTracker.computeCurrentVelocity(1, mMaxVelocity);
                    float veX = verTracker.getXVelocity(mPointerId);
                    float veY = verTracker.getYVelocity(mPointerId);
                    NativeFisheye.nativeGetTouchcoor(mTouchType, dx, dy, veX, veY, mTouchDownX, mTouchDownY);

                    // Moving the reference point to the current position makes dx and dy per-event
                    // deltas rather than totals since the down.
                    mTouchDownX = x;
                    mTouchDownY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                mTouchType = 0;
                // Both finger-up paths send type 0 with ratio 1 to end the gesture natively, and
                // release the tracker.
                ratio = 1;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger switches to pinch mode and records the starting distance used
                // by the first SCALE move.
                oldDist = spacing(event);
                mTouchType = SCALE;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mTouchType = 0;
                ratio = 1;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;

            default:
                break;
        }
        return true;
    }

    private View qj_view;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Top and side set topSlidTag to 8 or 9. Each projection button first sends 8 if side (9)
        // was active, then sends its own mClickType, so a projection choice always leaves top
        // selected.
        if (id == R.id.qj_top_iv) {
            topSlidTag = 8;
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
            showClickTpeyImage();
        } else if (id == R.id.qj_side_iv) {
            topSlidTag = 9;
            NativeFisheye.nativeGetClickButtonType(topSlidTag);
            showClickTpeyImage();
        } else if (id == R.id.qj_ball_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 1;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_cylinder_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 2;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_bowl_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 5;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_four_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 4;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        } else if (id == R.id.qj_tow_iv) {
            if (topSlidTag == 9) {
                topSlidTag = 8;
                NativeFisheye.nativeGetClickButtonType(topSlidTag);
            }
            mClickType = 3;
            NativeFisheye.nativeGetClickButtonType(mClickType);
            showClickTpeyImage();
        }
    }

    /**
     * Resets every button to its normal image, then highlights the selected ones. Under top, bowl
     * is checked separately from the 4/3/2/1 chain, and under side only the side button is
     * highlighted.
     */
    private void showClickTpeyImage() {
        qj_four_iv.setImageResource(R.mipmap.qj_four_normal);
        qj_tow_iv.setImageResource(R.mipmap.qj_tow_normal);
        qj_bowl_iv.setImageResource(R.mipmap.qj_bowl_normal);
        qj_cylinder_iv.setImageResource(R.mipmap.qj_cylinder_normal);
        qj_ball_iv.setImageResource(R.mipmap.qj_ball_normal);
        qj_top_iv.setImageResource(R.mipmap.qj_top_normal);
        qj_side_iv.setImageResource(R.mipmap.qj_side_normal);
        if (topSlidTag == 8) {//show top
            qj_top_iv.setImageResource(R.mipmap.qj_top_pressed);
            if (mClickType == 5) {
                qj_bowl_iv.setImageResource(R.mipmap.qj_bowl_pressed);
            }
            if (mClickType == 4) {
                qj_four_iv.setImageResource(R.mipmap.qj_four_pressed);
            } else if (mClickType == 3) {
                qj_tow_iv.setImageResource(R.mipmap.qj_tow_pressed);
            } else if (mClickType == 2) {
                qj_cylinder_iv.setImageResource((R.mipmap.qj_cylinder_pressed));
            } else if (mClickType == 1) {
                qj_ball_iv.setImageResource(R.mipmap.qj_ball_pressed);
            }
        } else if (topSlidTag == 9) {
            qj_side_iv.setImageResource(R.mipmap.qj_side_pressed);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Records the size for playVideo, then sends the initial mode sequence 7, 8 and 1 in that
     * order and syncs the button images to it.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        playVideo();
        NativeFisheye.nativeGetClickButtonType(7);//BUTTON_TOP_VIDEO
        topSlidTag = 8;
        NativeFisheye.nativeGetClickButtonType(topSlidTag);//show top
        mClickType = 1;
        NativeFisheye.nativeGetClickButtonType(mClickType);//ball
        showClickTpeyImage();
    }

    private Surface surface;

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {//判断卑传感器类型

            case Sensor.TYPE_ACCELEROMETER:
                long currentUpdateTime = System.currentTimeMillis();
                // timeInterval is the gap since the previous accelerometer event; the first event
                // measures against 0.
                long timeInterval = currentUpdateTime - lastUpdateTime;
                lastUpdateTime = currentUpdateTime;
                xValueAccel = event.values[0];
                yValueAccel = event.values[1];
                zValueAccel = event.values[2];
                float deltaX = xValueAccel - lastX;
                float deltaY = yValueAccel - lastY;
                float deltaZ = zValueAccel - lastZ;
                lastX = xValueAccel;
                lastY = yValueAccel;
                lastZ = zValueAccel;
                // The change in acceleration is divided by the milliseconds elapsed and scaled by
                // 10000. For example, a change of (3,4,0) over 50 ms gives 5/50*10000 = 1000,
                // below the 2000 threshold.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
                if (speed >= SPEED_SHRESHOLD) {
                    //加速度方向上的移动
                    float accelerometerY = Math.abs(yValueAccel);
                }
                // 方向
                float efYValueAccel = yValueAccel;
                int symbolYValueAccel = efYValueAccel < -4 ? -1 : efYValueAccel == -4 ? 0 : 1;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                float[] values = event.values;
                // Divides each axis by the vector's length to store a unit-length field direction.
                double module = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
                xValueMagneticField = values[0] / (float) Math.abs(module);
                yValueMagneticField = values[1] / (float) Math.abs(module);
                zValueMagneticField = values[2] / (float) Math.abs(module);
                break;
            default:
        }
    }

    @Override
    public void cameraOnLineStatusShow(String msg) {

    }

    @Override
    public void cameraOnlinePlay(long camHandler, String url) {

    }

    @Override
    public void hideOnlineStatusView() {

    }

    /**
     * Presenter callback for the play position; ignored while paused or dragging so it cannot
     * override the user's seek target.
     */
    @Override
    public void playPos(int pos) {
        if (!isPause) {
            LogUtil.printLog("pos =====" + pos);
            progress = pos;
        }
    }
}

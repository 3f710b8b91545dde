/*
 * Displays one still picture through the fisheye renderer. Once the TextureView's surface is
 * ready, playVideo builds a VideoTextureSurfaceRenderer and starts a thread that decodes the file
 * from the "path" extra, converts it to planar YUV and keeps pushing that frame to the renderer
 * while running is true. Touch gestures and the seven mode buttons are forwarded to NativeFisheye
 * as type codes, offsets, velocities and zoom ratios. onPause clears running, joins the thread and
 * clears isInit, so the next playVideo builds a new renderer. Sensor listeners are registered in
 * onResume and removed in onPause.
 */
package com.camera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.component.HeaderBar;
import com.jzfish.NativeFisheye;
import com.jzfish.TextureSurfaceRenderer;
import com.jzfish.VideoTextureSurfaceRenderer;
import com.wiseecamera.R;

import java.io.File;

public class PictureViewforQJActivity extends BaseActivity implements Runnable, SensorEventListener, View.OnTouchListener, View.OnClickListener, TextureView.SurfaceTextureListener {

    private final static int UPTATE_INTERVAL_TIME = 70;
    private TextureView textureView;
    private String picturePath;
    private Surface surface;
    private Thread videoThread;
    private final int DRAG = 1;// 单指
    private final int SCALE = 2;// 多指放大
    /**
     * Holds DRAG, SCALE, 0, or one of the codes 11 to 14 or 24 that are sent to NativeFisheye.
     */
    private int mTouchType;
    private int surfaceWidth;
    private int surfaceHeight;
    private VelocityTracker mVelocityTracker;
    private int mMaxVelocity;
    private boolean isInit = false;
    /**
     * mCount, firTouch and secTouch detect a double tap: two single-pointer downs less than
     * interval (240 ms) apart.
     */
    private int mCount = 0;
    private long firTouch = 0;
    private long secTouch = 0;
    private final int interval = 240;
    private int mPointerId;
    private float mTouchDownX;
    private float mTouchDownY;
    private View qj_view;
    private ImageView qj_four_iv, qj_tow_iv, qj_bowl_iv, qj_cylinder_iv, qj_ball_iv, qj_top_iv, qj_side_iv;
    private SensorManager sensorManager;
    private float oldDist;
    private float[] accelerometerFloatXYZ = new float[]{};
    private SensorEventListener sensorEventListener;
    private float xValueAccel;
    private float yValueAccel;
    private float zValueAccel;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private float xValueMagneticField = 0.0f;
    private float yValueMagneticField = 0.0f;
    private float zValueMagneticField = 0.0f;
    private int topSlidTag = 0;
    /**
     * Planar output buffers, allocated in run() from the decoded bitmap's size and reused on every
     * pass.
     */
    private byte[] src_ydata, src_udata, src_vdata;
    int[] rgb_data;
    /**
     * Volatile because the UI thread writes it and the frame thread reads it in its loop
     * condition.
     */
    private volatile boolean running = false;
    /**
     * Stay -1 until run() decodes the bitmap.
     */
    private int mVideoWidth = -1, mVideoHight = -1;
    /**
     * Last pinch step ratio; reset to 1.0 when a finger lifts.
     */
    private float ratio;
    private static final int SPEED_SHRESHOLD = 2000;
    /**
     * mClickType holds the last projection button code (1 to 5); topSlidTag holds the top/side
     * mode, 8 or 9.
     */
    private int mClickType;
    private Sensor mySensorAccelerometer, mySensorMagneticField;
    private TextView camera_status_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_view_for_qj_screen);
        initView();
        picturePath = getIntent().getStringExtra("path");
    }


    /**
     * Fills src_ydata/src_udata/src_vdata from ARGB pixels with integer BT.601 coefficients,
     * ignoring alpha. Buffers must be sized first by run(): width*height for Y and one byte per
     * 2x2 block, a part block at an odd edge included, for U and V. U comes from even rows and V
     * from odd rows, both from even columns. A 4x2 image gives 8 Y bytes, 2 U from row 0 and 2 V
     * from row 1.
     */
    void convert_rgb_to_yuv(Bitmap bmap, int width, int height) {
        // rgb_data must already hold width*height ints; the stride equals width, so the rows are
        // packed with no padding.
        bmap.getPixels(rgb_data, 0, width, 0, 0, width, height);
        int linesize_y = width;

        int count = 0, indexU = 0, indexV = 0;
        for (int jHeight = 0; jHeight < height; jHeight++) {
            for (int jWidth = 0; jWidth < width; jWidth++) {
                count = jHeight * linesize_y + jWidth;

                int rTmp = 0;
                int gTmp = 0;
                int bTmp = 0;
                int y = 0;
                int u = 0;
                int v = 0;
                rTmp = (rgb_data[count] & 0x00ff0000) >> 16;
                gTmp = (rgb_data[count] & 0x0000ff00) >> 8;
                bTmp = rgb_data[count] & 0x000000ff;

                // White (255,255,255) gives 220*255+128=56228, >>8 = 219, +16 = 235; black gives
                // 0+16 = 16, so Y stays in 16..235 before clamping.
                y = ((66 * rTmp + 129 * gTmp + 25 * bTmp + 128) >> 8) + 16;
                src_ydata[jHeight * linesize_y + jWidth] = (byte) Math.min(255,
                        Math.max(0, y));


                if (jHeight % 2 == 0) {
                    if (jWidth % 2 == 0) {
                        // For any gray pixel the coefficients sum to zero, so u is (128>>8)+128 =
                        // 128, the neutral chroma value; the same holds for v.
                        u = ((-38 * rTmp - 74 * gTmp + 112 * bTmp + 128) >> 8) + 128;
                        if (u > 255) {
                            u = 255;
                        }
                        if (u < 0) {
                            u = 0;
                        }

                        src_udata[indexU++] = (byte) u;
                    }
                } else {
                    if ((jWidth % 2) == 0) {
                        v = ((112 * rTmp - 94 * gTmp - 18 * bTmp + 128) >> 8) + 128;
                        if (v > 255) {
                            v = 255;
                        }
                        if (v < 0) {
                            v = 0;
                        }
                        src_vdata[indexV++] = (byte) v;
                    }
                }

            }
        }
    }


    @Override
    public void run() {
        new File(picturePath);
        // The file is decoded once per thread start; if decoding returns null, the thread ends
        // without sending a frame.
        Bitmap bmp = BitmapFactory.decodeFile(picturePath);
        if (bmp == null) {
            return;
        }
        mVideoWidth = bmp.getWidth();
        mVideoHight = bmp.getHeight();
        int pixelCount = mVideoWidth * mVideoHight;
        rgb_data = new int[pixelCount];
        src_ydata = new byte[pixelCount];
        // One chroma sample per 2x2 block, a part block at an odd edge included.
        src_udata = new byte[((mVideoWidth + 1) / 2) * ((mVideoHight + 1) / 2)];
        src_vdata = new byte[((mVideoWidth + 1) / 2) * ((mVideoHight + 1) / 2)];


        // Each pass converts the same bitmap again and hands it to the renderer, with no delay
        // between passes. The loop ends only when onPause, onDestroy or surface destruction clears
        // running.
        while (running) {

            convert_rgb_to_yuv(bmp, bmp.getWidth(), bmp.getHeight());
            videoRenderer.updateNewData(src_ydata, src_udata, src_vdata, mVideoWidth, mVideoHight);
        }


    }

    private TextureSurfaceRenderer videoRenderer;

    /**
     * isInit makes sure the renderer and its Surface are created only once between pauses. Every
     * call still starts a new frame thread.
     */
    private void playVideo() {
        if (!isInit) {
            isInit = true;
            videoRenderer = new VideoTextureSurfaceRenderer(PictureViewforQJActivity.this, textureView.getSurfaceTexture(), surfaceWidth, surfaceHeight);
            surface = new Surface(videoRenderer.getSurfaceTexture());
        }
        //设置标志位，用于上传帧数据
        running = true;
        videoThread = new Thread(this);
        videoThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mySensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mySensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the surface is not ready yet, and onSurfaceTextureAvailable starts
        // playback instead. After a pause, a TextureView that is still available restarts playback
        // here.
        if (textureView.isAvailable()) {
            playVideo();
        }
        sensorManager.registerListener(this, mySensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, mySensorMagneticField, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoRenderer != null) {
            // The renderer is paused before running is cleared and the frame thread is joined.
            videoRenderer.onPause();
        }
        sensorManager.unregisterListener(this);
        running = false;
        // The frame thread ends before a resume can start the next one.
        if (videoThread != null) {
            try {
                videoThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Forces playVideo to build a new renderer on the next resume.
        isInit = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike onPause, this does not wait for the frame thread to finish.
        running = false;
        isInit = false;
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });

        textureView = (TextureView) findViewById(R.id.id_textureview);
        textureView.setOnTouchListener(this);
        textureView.setSurfaceTextureListener(this);
        ViewConfiguration.get(this);
        // Upper bound passed to computeCurrentVelocity in onTouch.
        mMaxVelocity = ViewConfiguration.getMaximumFlingVelocity();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        qj_view = findViewById(R.id.qj_view);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Half the screen height plus 300 pixels; a 1920-pixel-high display gives 1260.
        int height = metric.heightPixels / 2 + 300;
        LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        qj_view.setLayoutParams(mLayoutParam);
        qj_top_iv = (ImageView) findViewById(R.id.qj_top_iv);
        qj_side_iv = (ImageView) findViewById(R.id.qj_side_iv);
        qj_ball_iv = (ImageView) findViewById(R.id.qj_ball_iv);
        qj_cylinder_iv = (ImageView) findViewById(R.id.qj_cylinder_iv);
        qj_bowl_iv = (ImageView) findViewById(R.id.qj_bowl_iv);
        qj_four_iv = (ImageView) findViewById(R.id.qj_four_iv);
        qj_tow_iv = (ImageView) findViewById(R.id.qj_tow_iv);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        camera_status_txt.setVisibility(View.GONE);

        qj_top_iv.setOnClickListener(this);
        qj_side_iv.setOnClickListener(this);
        qj_ball_iv.setOnClickListener(this);
        qj_cylinder_iv.setOnClickListener(this);
        qj_bowl_iv.setOnClickListener(this);
        qj_four_iv.setOnClickListener(this);
        qj_tow_iv.setOnClickListener(this);
    }

    /**
     * Distance between the first two pointers. It is called only when a second pointer is down or
     * a scale gesture is active.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The tracker is created lazily on the first event of a gesture and recycled when a pointer
     * lifts.
     */
    private void acquireVelocityTracker(final MotionEvent event) {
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
    public boolean onTouch(View view, MotionEvent event) {
        // Every event, of any action, is fed to the tracker before it is dispatched.
        acquireVelocityTracker(event);
        final VelocityTracker verTracker = mVelocityTracker;
        float touchEventX = event.getX();
        float touchEventY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPointerId = event.getPointerId(0);
                mTouchDownX = touchEventX;
                mTouchDownY = touchEventY;
                NativeFisheye.nativeGetCoords(mTouchDownX, mTouchDownY);//获取初始坐标
                // Example: downs at 0 ms and 200 ms give 200 < 240, so code 24 is sent with the
                // current ratio and the counters reset. Downs at 0 and 300 ms make the second tap
                // the new first tap.
                if (1 == event.getPointerCount()) {
                    mCount++;
                    if (1 == mCount) {
                        firTouch = System.currentTimeMillis();//第一次点击
                    } else if (2 == mCount) {
                        secTouch = System.currentTimeMillis();//第二次点击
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
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the baseline distance for the ratio computed on each move.
                oldDist = spacing(event);
                mTouchType = SCALE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchType == SCALE) {
                    float newDist = spacing(event);
                    // The ratio is per step, not cumulative: a spread from 200 to 220 pixels sends
                    // 1.1, then 220 becomes the new baseline.
                    ratio = newDist / oldDist;
                    oldDist = newDist;
                    NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                } else {
                    float dx = touchEventX - mTouchDownX;
                    // Y is inverted so that upward finger movement is positive, matching the angle
                    // convention of atan2.
                    float dy = mTouchDownY - touchEventY;
                    if (Math.abs(dx) < 2.0
                            && Math.abs(dy) < 2.0) {
                        mTouchType = 0;
                    }
                    // atan2 yields -180..180 degrees, and the four sectors cover that whole range.
                    // For example, dx=10 and dy=10 gives 45, so the code is 11; dx=-10 and dy=0
                    // gives 180, so the code is 13.
                    double dAngel = 180 * Math.atan2(dy, dx) / Math.PI;
                    if (dAngel >= -45 && dAngel < 45) {
                        mTouchType = 14;
                    } else if (dAngel >= 45 && dAngel < 135) {
                        mTouchType = 11;
                    } else if (dAngel >= -135 && dAngel < -45) {
                        mTouchType = 12;
                    } else if ((dAngel >= 135 && dAngel <= 180)
                            || (dAngel >= -180 && dAngel < -135)) {
                        mTouchType = 13;
                    }

                    // A units value of 1 gives velocity in pixels per millisecond, capped at
                    // mMaxVelocity.
                    verTracker.computeCurrentVelocity(1, mMaxVelocity);//滑动速度

                    float velocityX = verTracker.getXVelocity(mPointerId);
                    float velocityY = verTracker.getYVelocity(mPointerId);
                    NativeFisheye.nativeGetTouchcoor(mTouchType, dx, dy, velocityX, velocityY, mTouchDownX, mTouchDownY);


                    // Moving the reference point makes dx and dy the change since the last move,
                    // not since the first touch.
                    mTouchDownX = touchEventX;
                    mTouchDownY = touchEventY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger, including one of two in a pinch, ends the gesture: type 0
                // and ratio 1.0 are sent and the tracker is released.
                mTouchType = 0;
                ratio = 1.0f;
                NativeFisheye.nativeGetTouchTypeAndRatio(mTouchType, ratio);
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The top and side buttons send 8 or 9. A projection button first switches side mode (9)
        // back to top mode (8), then sends its own code, so projections are sent only in top mode.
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
     * Resets all seven icons to normal. It then highlights top plus the selected projection in
     * mode 8, or only side in mode 9.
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
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means the TextureView does not release the SurfaceTexture itself.
        running = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                // On the first event lastUpdateTime is 0, so the interval spans the whole clock
                // value and the speed is near zero.
                long currentUpdateTime = System.currentTimeMillis();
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
                // Change in acceleration per millisecond, scaled by 10000. A delta of 0.6 over 20
                // ms gives 300, below the threshold of 2000.
                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

                if (speed >= SPEED_SHRESHOLD) {
                    if (Math.abs(yValueAccel) > 0) {

                    }
                }

                // Gives -1 below -4, 0 at exactly -4, and 1 otherwise.
                int direction = yValueAccel < -4 ? -1 : yValueAccel == -4 ? 0 : 1;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                float[] values = event.values;
                // Divides each component by the vector's length, giving a unit direction vector.
                double magnitude = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
                xValueMagneticField = values[0] / (float) Math.abs(magnitude);
                yValueMagneticField = values[1] / (float) Math.abs(magnitude);
                zValueMagneticField = values[2] / (float) Math.abs(magnitude);
                break;
        }

    }
}

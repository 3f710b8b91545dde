/*
 * Runs a landscape camera playback screen that shows either one full-screen stream or a four-pane
 * grid, each drawn by a ShaderRender on its own GLSurfaceView, and passes user actions to
 * CameraPlayPresenter through mPresenter. The presenter calls back through the ICameraPlayView
 * methods with the camera list, status messages, streams to start and the current IR-cut and flip
 * settings, and several of those callbacks post their view changes with runOnUiThread. Startup is
 * ordered: onCreate reads camHandler from the intent, initView binds every view and listener, and
 * 600 ms later handler message 0 sizes the panes and starts playback. Each surface has a load flag
 * that is cleared when a new stream is requested and set by the first frame, which hides that
 * position's status text and reveals the surface. Recording, audio, mirror, list and pan-tilt
 * state live in boolean fields that several click, gesture and callback handlers read and change.
 */
package com.camera.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.adapter.CameraPlayListAdapter;
import com.camera.bean.OptionBean;
import com.camera.component.DragGridView;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraPlayView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:摄像头播放界面
 */
public class CameraPlayActivity_copy extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements ICameraPlayView, View.OnClickListener, DragGridView.DragListener, AdapterView.OnItemClickListener {

    /**
     * Container of the single-stream surface; showCamList gives it the same right margin as
     * four_view, so both layouts keep the same width when the mode changes.
     */
    private FrameLayout full_view;//全屏界面
    private GLSurfaceView full_gls_view;//全屏的glsurfaceview;
    /**
     * Renderer of the full-screen surface. Its first loadComplete after a reset records the frame
     * size used for recording, and its isZoom result blocks single taps and flings.
     */
    private ShaderRender render;

    /**
     * Container of the four-pane grid, brought to the front in place of full_view whenever
     * isFourView is true.
     */
    private FrameLayout four_view;
    /**
     * The digit in each pane name matches the position value 1 to 4 used with the presenter, the
     * status texts and doubleTabPosition.
     */
    private GLSurfaceView gls_1;
    private GLSurfaceView gls_2;
    private GLSurfaceView gls_3;
    private GLSurfaceView gls_4;
    /**
     * One renderer per pane, handed to the presenter by showFourCamera, onItemFourCamera,
     * playStream and playCamera.
     */
    private ShaderRender render1;
    private ShaderRender render2;
    private ShaderRender render3;
    private ShaderRender render4;
    private TextView four1_tem_tv;
    private TextView four2_tem_tv;
    private TextView four3_tem_tv;
    private TextView four4_tem_tv;

    /**
     * Position 0 is the full view and 1 to 4 the panes; cameraOnLineStatusShow fills and shows
     * them, hideOnlineStatusView hides them, and a tap on one asks the presenter to connect that
     * position again.
     */
    private TextView camera_status_txt;//摄像头状态
    private TextView camera_status1_txt;//摄像头状态
    private TextView camera_status2_txt;//摄像头状态
    private TextView camera_status3_txt;//摄像头状态
    private TextView camera_status4_txt;//摄像头状态

    private LinearLayout left_rigth_btn;//左右翻
    private LinearLayout up_down_btn;//上下翻
    private LinearLayout audio_btn;//音频按钮
    private LinearLayout record_btn;//录像按钮
    private LinearLayout takeimg_btn;//拍照按钮
    private LinearLayout back_btn;//返回主界面
    private LinearLayout resolution_btn;//分辨率
    private LinearLayout ircut_btn;//ircut模式
    private LinearLayout four_btn;//四画面
    private LinearLayout hide_btn;//隐藏按钮
    private ImageView hide_cam_btn;
    private ImageView audio_iv;
    private ImageView talk_iv;
    /**
     * Side column holding the camera list; its width is taken off the screen width when the panes
     * are sized, and showCamList toggles it.
     */
    private LinearLayout camera_list_view;
    /**
     * Camera grid: a tap goes through dragComplete with drop position 0, and a drag reports its
     * own drop position there.
     */
    private DragGridView camera_list_item;
    private HorizontalScrollView bottom_bar_view;

    private TextView record_timeer_txt;//录像时长

    /**
     * Played when the bottom bar is hidden by hide_btn and shown again by a single tap on the
     * picture.
     */
    private Animation showBottomAnim;//底部控制栏的动画
    private Animation hideBottomAnim;

    /**
     * Scale animations for the talk button, which is visible only while audio playback is on.
     */
    private Animation talk_show_anim;
    private Animation talk_hide_anim;

    /**
     * A new player is created for each snapshot and releases itself when the shutter sound ends.
     */
    private MediaPlayer mediaPlayer;
    private GestureDetector mGesture;//画面手势
    /**
     * Picker rebuilt from scratch each time setIRCut or setResolution runs; both fill the shared
     * optionList first.
     */
    private OptionsPickerView optionsView;//弹出列表
    private List<OptionBean> optionList = new ArrayList<>();
    private CameraPlayListAdapter cameraPlayListAdapter;

    /**
     * cameraLoadComplete refills this same list object, which was handed to the adapter at
     * creation, and then notifies the adapter; dragComplete indexes it with list positions.
     */
    private List<BCamera> cameraList = new ArrayList<>();//摄像头列表
    /**
     * False until the full-screen renderer reports its first frame. While false, touches on the
     * full surface are ignored; it is cleared each time a new full-screen stream is requested.
     */
    private boolean isLoadComplete = false;//画面是否加载完毕
    /**
     * Same one-shot flags for panes 1 to 4, each letting its renderer reveal its pane once per new
     * stream.
     */
    private boolean isLoad1Complete = false;
    private boolean isLoad2Complete = false;
    private boolean isLoad3Complete = false;
    private boolean isLoad4Complete = false;

    /**
     * Frame size from the first full-screen frame, passed to startRecord; both stay 0 if recording
     * starts before any frame has arrived.
     */
    private int videoWidth;
    private int videoHigth;

    /**
     * Chooses which container a full-screen first frame brings to the front, whether double taps
     * enlarge a pane, and whether drags and flings act on the grid or the full view.
     */
    private boolean isFourView = false;//是否四画面
    /**
     * Mirrors the audio button; the talk button forces it off on press and on again on release.
     */
    private boolean isPlayAudio = false;//是否播放音频
    /**
     * True from the record tap until stop; back, snapshot and four-pane are refused with a toast
     * and resolution silently while it is set, and the clock stops ticking once it is false.
     */
    private boolean isRecorder = false;
    /**
     * False after hide_btn hides the bottom bar; onSingleTapUp shows the bar again and sets it
     * back.
     */
    private boolean isShowFunBar = true;
    /**
     * Index preselected in the resolution picker; with the list built in setResolution, 1 is the
     * middle entry. Only setResolution reads it here.
     */
    private int resolution = 1;
    /**
     * Handle of the camera this screen opened on; -1 is the default when the intent has no such
     * extra and closes the screen.
     */
    private long camHandler;
    /**
     * Last IR-cut mode reported by cameraIRcutComplete, used as the picker's preselected index,
     * where 0, 1 and 2 are the close, auto and open entries built in setIRCut.
     */
    private int ir_cut;
    /**
     * Toggled by the flip buttons and overwritten from the flip code in cameraIRcutComplete, so
     * the buttons follow what the camera reports.
     */
    private boolean m_bUpDownMirror,m_bLeftRightMirror;
    /**
     * Pane 1 to 4 last touched; each pane listener sets it before handing the event to the shared
     * detector, so onDoubleTap knows which pane to enlarge. It stays 0 until a pane is touched.
     */
    private int doubleTabPosition = 0;//双击的画面位置

    /**
     * True while a ControlCameraTask runs; flings start no new task and single taps are ignored
     * meanwhile.
     */
    private boolean isControlCamera = false;//是否控制摄像头
    /**
     * Tracks the side list's visibility for showCamList, which flips it on each tap of
     * hide_cam_btn.
     */
    private boolean isShowCameraList = true;//是否显示摄像头列表
    /**
     * Written by the background startRecord call and passed back to stopRecord when recording
     * ends.
     */
    private String recordPath;//录像保存路径

    //录像相关参数
    private int secTimer = 0;
    /**
     * Elapsed recording time shown by recordTimer; recordVideo zeroes both before the first tick.
     */
    private int minTime = 0;
    /**
     * Clock for the recording time. Message 0 adds one second and posts itself again 1000 ms later
     * while isRecorder is true. Any other message clears the recording state and hides the clock;
     * recordVideo sends 1 when the start call returns no path.
     */
    private Handler recordTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick that arrives after isRecorder was cleared returns without re-posting, which
            // ends the chain.
            if (msg.what == 0) {
                if (!isRecorder) {
                    return;
                }
                secTimer++;
                // Example: minTime 1 and secTimer 59 plus one tick gives 60, so minTime becomes 2
                // and secTimer 0, shown as 02:00.
                if (secTimer == 60) {
                    minTime++;
                    secTimer = 0;
                }
                // Pads each part to two digits; minutes past 99 print in full, e.g. 100:05.
                String min_txt = minTime >= 10 ? minTime + "" : "0" + minTime;
                String sec_txt = secTimer >= 10 ? secTimer + "" : "0" + secTimer;

                record_timeer_txt.setText(min_txt + ":" + sec_txt);
                record_timeer_txt.setVisibility(View.VISIBLE);
                // Re-posting every 1000 ms keeps the clock running; recordVideo's stop branch
                // removes pending 0 messages.
                recordTimer.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Unlike the stop branch of recordVideo, this path does not call stopRecord.
                isRecorder = false;
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
                record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
            }
        }
    };

    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    /**
     * Locks landscape, reads the camera handle, builds the views, and leaves layout-dependent work
     * and playback to a delayed handler message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.camera_play_sreen);
        camHandler = getIntent().getLongExtra("camHandler", -1);
        LogUtil.printLog("CameraPlayActivity0 camHandler == " + camHandler);
        if (camHandler == -1) {
            finish();
            return;
        }
        initView();
        // Closes the screen before any playback starts when the presenter has no view attached.
        if (mPresenter.getIView() == null) {
            finish();
            return;
        }
        acquirePower();
        // Before the first layout pass getWidth returns 0, so the delay lets camera_list_view be
        // measured before handler message 0 subtracts its width and starts playback.
        handler.sendEmptyMessageDelayed(0,600);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cameraList is null after this, so callbacks that iterate it, such as cameraStatusChange,
        // must not run after destroy.
        cameraList.clear();
        cameraList = null;
        mPresenter.onDestory();
        releasePower();
        // Pairs with the registerReceiver call in initView, which a screen closed for a missing
        // handle never ran.
        if (headSetPlugListenner != null) {
            unregisterReceiver(headSetPlugListenner);
        }
    }

    /**
     * Registers the headset receiver, loads the animations, binds every view and click listener,
     * and pairs each GLSurfaceView with its own ShaderRender before the render, touch and popup
     * setup that needs them.
     */
    private void initView() {
        //初始化音频
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner,intentFilter);
        autoSetAudioVolumn(0.8f);

        bottom_bar_view = (HorizontalScrollView) findViewById(R.id.bottom_bar_view);

        //底部状态栏删除的动画
        showBottomAnim = AnimationUtils.loadAnimation(CameraPlayActivity_copy.this,R.anim.ptz_otherset_anim_show);
        hideBottomAnim = AnimationUtils.loadAnimation(CameraPlayActivity_copy.this,R.anim.ptz_otherset_anim_dismiss);
        talk_hide_anim = AnimationUtils.loadAnimation(CameraPlayActivity_copy.this,R.anim.my_scale_action2);
        talk_show_anim = AnimationUtils.loadAnimation(CameraPlayActivity_copy.this,R.anim.my_scale_action);
        four1_tem_tv = (TextView) findViewById(R.id.four1_tem_tv);
        four2_tem_tv = (TextView) findViewById(R.id.four2_tem_tv);
        four3_tem_tv = (TextView) findViewById(R.id.four3_tem_tv);
        four4_tem_tv = (TextView) findViewById(R.id.four4_tem_tv);

        audio_btn = (LinearLayout) findViewById(R.id.audio_btn);
        audio_btn.setOnClickListener(this);
        takeimg_btn = (LinearLayout) findViewById(R.id.takeimg_btn);
        takeimg_btn.setOnClickListener(this);
        record_btn = (LinearLayout) findViewById(R.id.record_btn);
        record_btn.setOnClickListener(this);
        resolution_btn = (LinearLayout) findViewById(R.id.resolution_btn);
        resolution_btn.setOnClickListener(this);
        ircut_btn = (LinearLayout) findViewById(R.id.ircut_btn);
        ircut_btn.setOnClickListener(this);
        four_btn = (LinearLayout) findViewById(R.id.four_btn);
        four_btn.setOnClickListener(this);
        hide_btn = (LinearLayout) findViewById(R.id.hide_btn);
        hide_btn.setOnClickListener(this);
        left_rigth_btn = (LinearLayout) findViewById(R.id.left_rigth_btn);
        left_rigth_btn.setOnClickListener(this);
        up_down_btn = (LinearLayout) findViewById(R.id.up_down_btn);
        up_down_btn.setOnClickListener(this);

        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        audio_iv = (ImageView) findViewById(R.id.audio_iv);
        record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);
        talk_iv = (ImageView) findViewById(R.id.talk_iv);

        hide_cam_btn = (ImageView) findViewById(R.id.hide_cam_btn);
        hide_cam_btn.setOnClickListener(this);

        full_view = (FrameLayout) findViewById(R.id.full_view);
        full_gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        // GLSurfaceView accepts setRenderer only once, so each surface keeps this renderer for the
        // life of the screen and streams are switched through the presenter instead.
        render = new ShaderRender(full_gls_view);
        full_gls_view.setRenderer(render);

        four_view = (FrameLayout) findViewById(R.id.four_view);
        gls_1 = (GLSurfaceView) findViewById(R.id.gls_1);
        gls_2 = (GLSurfaceView) findViewById(R.id.gls_2);
        gls_3 = (GLSurfaceView) findViewById(R.id.gls_3);
        gls_4 = (GLSurfaceView) findViewById(R.id.gls_4);
        render1 = new ShaderRender(gls_1);
        render2 = new ShaderRender(gls_2);
        render3 = new ShaderRender(gls_3);
        render4 = new ShaderRender(gls_4);
        gls_1.setRenderer(render1);
        gls_2.setRenderer(render2);
        gls_3.setRenderer(render3);
        gls_4.setRenderer(render4);
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        camera_status_txt.setOnClickListener(this);
        camera_status1_txt = (TextView) findViewById(R.id.camera_status1_txt);
        camera_status1_txt.setOnClickListener(this);
        camera_status2_txt = (TextView) findViewById(R.id.camera_status2_txt);
        camera_status2_txt.setOnClickListener(this);
        camera_status3_txt = (TextView) findViewById(R.id.camera_status3_txt);
        camera_status3_txt.setOnClickListener(this);
        camera_status4_txt = (TextView) findViewById(R.id.camera_status4_txt);
        camera_status4_txt.setOnClickListener(this);

        camera_list_view = (LinearLayout) findViewById(R.id.camera_list_view);
        camera_list_item = (DragGridView) findViewById(R.id.camera_list_item);
        // The adapter gets the same list object that cameraLoadComplete and cameraStatusChange
        // update later.
        cameraPlayListAdapter = new CameraPlayListAdapter(CameraPlayActivity_copy.this,cameraList);
        camera_list_item.setAdapter(cameraPlayListAdapter);
        camera_list_item.setOnItemClickListener(this);
        camera_list_item.setDragListener(this);

        // One detector serves the full surface and all four panes, with this activity as its
        // listener, so onDoubleTap, onSingleTapUp and onFling below receive their events.
        mGesture = new GestureDetector(this);
        // These need the renderers, surfaces and talk button bound above, so they run last.
        setRenderListener();
        setOnTouchListener();
        initShowControlWindow();
    }

    /**
     * Installs one listener per renderer. Each acts only on the first loadComplete after its flag
     * was cleared: it sets the flag, then posts to the UI thread to hide that position's status
     * text and reveal its surface.
     */
    private void setRenderListener() {
        render.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, final int width, final int height) {
                // Testing the flag before setting it limits the work to one post per stream; every
                // later frame returns at once.
                if (!isLoadComplete) {
                    // Frame size is taken only from the first frame after a reset, so a new
                    // full-screen stream refreshes it for recording.
                    videoHigth = height;
                    videoWidth = width;
                    isLoadComplete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isFourView is read when the post runs, so if four-pane mode was
                            // entered in between, the grid stays in front.
                            if (isFourView) {
                                full_gls_view.setVisibility(View.GONE);
                                full_view.setVisibility(View.GONE);
                                four_view.setVisibility(View.VISIBLE);
                            } else {
                                full_gls_view.setVisibility(View.VISIBLE);
                                full_view.setVisibility(View.VISIBLE);
                                four_view.setVisibility(View.GONE);
                            }
                            hideOnlineStatusView(0);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buffer, int width, int height) {
                //截图成功返回图片的二进制数据
            }
        });

        // Pane listeners differ from the full one only in which status view they hide and which
        // surface they show; they keep no frame size.
        render1.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                //图像加载完成回调
                if (!isLoad1Complete) {
                    isLoad1Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(1);
                            gls_1.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buffer, int width, int height) {
            }
        });

        render2.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                //图像加载完成回调
                if (!isLoad2Complete) {
                    isLoad2Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(2);
                            gls_2.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buffer, int width, int height) {
            }
        });
        render3.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                //图像加载完成回调
                if (!isLoad3Complete) {
                    isLoad3Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(3);
                            gls_3.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buffer, int width, int height) {
            }
        });
        render4.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                //图像加载完成回调
                if (!isLoad4Complete) {
                    isLoad4Complete = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideOnlineStatusView(4);
                            gls_4.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void takeImage(byte[] buffer, int width, int height) {
            }
        });
    }


    private void setOnTouchListener() {
        full_gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false before the first frame also keeps the detector from seeing any
                // events, so no tap, double tap or fling fires on an empty view.
                if (!isLoadComplete) {
                    return false;
                }
                // The renderer receives each event before the gesture detector does.
                render.moveTouchEvent(event);
                return mGesture.onTouchEvent(event);
            }
        });

        gls_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Panes record which one was touched and then share the detector; their events are
                // not passed to the pane renderers.
                doubleTabPosition = 1;
                return mGesture.onTouchEvent(event);
            }
        });

        gls_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 2;
                return mGesture.onTouchEvent(event);
            }
        });
        gls_3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 3;
                return mGesture.onTouchEvent(event);
            }
        });
        gls_4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doubleTabPosition = 4;
                return mGesture.onTouchEvent(event);
            }
        });

        // Push to talk: pressing turns audio playback off and opens the talk channel, releasing
        // turns playback on and closes it.
        talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    virbate();
                    // Press forces the audio state off whatever it was before.
                    isPlayAudio = false;
                    audio_iv.setImageResource(R.mipmap.play_audio_close);
                    talk_iv.setImageResource(R.mipmap.play_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {//松开

                    // Release always turns playback on; the button is shown only by openAudio,
                    // after playback was turned on.
                    isPlayAudio = true;
                    audio_iv.setImageResource(R.mipmap.play_audio_open);
                    talk_iv.setImageResource(R.mipmap.play_talk_normal);
                    mPresenter.playAudio();
                    mPresenter.closeTalk();
                }

                // Consuming every event, the press included, keeps the following ACTION_UP coming
                // to this listener.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            // While recording, back, snapshot and four-pane show a toast and stop, resolution
            // returns with no message, and the other buttons still work.
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return;
            }
            finish();
        } else if (id == R.id.audio_btn) {//音频
            openAudio();
        } else if (id == R.id.takeimg_btn) {//截图
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return;
            }
            takePicture();
        } else if (id == R.id.record_btn) {//录像
            recordVideo();
        } else if (id == R.id.resolution_btn) {//分辨率
            if (isRecorder) {
                return;
            }
            setResolution();
        } else if (id == R.id.ircut_btn) {//ircut
            setIRCut();
        } else if (id == R.id.left_rigth_btn) {//左右翻转
            setLefgRightFlip();
        } else if (id == R.id.up_down_btn) {//上下翻转
            setUpDownFlip();
        } else if (id == R.id.four_btn) {//四画面
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return;
            }
            showFouView();
        } else if (id == R.id.hide_btn) {
            bottom_bar_view.setVisibility(View.GONE);
            back_btn.setVisibility(View.GONE);
            bottom_bar_view.startAnimation(hideBottomAnim);
            isShowFunBar = false;
        } else if (id == R.id.hide_cam_btn) {
            showCamList();
        } else if (id == R.id.camera_status_txt) {
            mPresenter.connectCamera(camHandler);
        } else if (id == R.id.camera_status1_txt) {
            mPresenter.connectFourCamera(1);
        } else if (id == R.id.camera_status2_txt) {
            mPresenter.connectFourCamera(2);
        } else if (id == R.id.camera_status3_txt) {
            mPresenter.connectFourCamera(3);
        } else if (id == R.id.camera_status4_txt) {
            mPresenter.connectFourCamera(4);
        }
    }

    /**
     * Toggles the camera list column and gives both video containers a right margin from a
     * different dimension resource in each state, so the picture uses the space the list frees or
     * needs.
     */
    private void showCamList() {
        if (isShowCameraList) {
            isShowCameraList = false;
            camera_list_view.setVisibility(View.GONE);
            hide_cam_btn.setImageResource(R.mipmap.show_cam_list);
            // Both containers get the same params, so switching between single and four-pane mode
            // later keeps the same width.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int rigth = CommonUtils.getDp(CameraPlayActivity_copy.this, R.dimen.camera_paly_show_cam_right);
            LogUtil.printLog("showCamList1----> rigth==" + rigth);
            params.setMargins(0, 0, rigth, 0);
            full_view.setLayoutParams(params);
            four_view.setLayoutParams(params);
        } else {
            isShowCameraList = true;
            camera_list_view.setVisibility(View.VISIBLE);
            hide_cam_btn.setImageResource(R.mipmap.hide_cam_list);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int rigth = CommonUtils.getDp(CameraPlayActivity_copy.this, R.dimen.camera_paly_right);
            LogUtil.printLog("showCamList2----> rigth==" + rigth);
            params.setMargins(0, 0, rigth, 0);
            full_view.setLayoutParams(params);
            four_view.setLayoutParams(params);
        }
    }

    /**
     * Switches to the grid, clears all five load flags so each renderer's next first frame reveals
     * its view again, then asks the presenter to start four streams.
     */
    private void showFouView() {
        isFourView = true;
        full_view.setVisibility(View.GONE);
        full_gls_view.setVisibility(View.GONE);
        four_view.setVisibility(View.VISIBLE);

        isLoad1Complete = false;
        isLoad2Complete = false;
        isLoad3Complete = false;
        isLoad4Complete = false;
        // Clearing isLoadComplete also makes the full surface ignore touches until a full-screen
        // stream plays again.
        isLoadComplete = false;

        mPresenter.showFourCamera(render1, render2, render3, render4);
    }

    /**
     * The highlight shows the state after the toggle. Example: m_bUpDownMirror false gives the
     * pressed background, the presenter gets (false, current left-right value), and the field
     * becomes true.
     */
    private void setUpDownFlip() {
        //上下翻
        if (m_bUpDownMirror) {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        // the presenter receives the state before toggling
        mPresenter.setUpDownFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bUpDownMirror = !m_bUpDownMirror;
    }

    /**
     * Same pattern as setUpDownFlip for the left-right mirror; the presenter again gets both flags
     * as they were before this toggle.
     */
    private void setLefgRightFlip() {
        //左右翻
        if (m_bLeftRightMirror) {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        // the presenter receives the state before toggling
        mPresenter.setLefgRightFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bLeftRightMirror = !m_bLeftRightMirror;
    }

    /**
     * Rebuilds the shared option list in index order close, auto, open, then shows a dialog picker
     * with ir_cut preselected.
     */
    private void setIRCut() {
        optionList.clear();
        OptionBean closeBean = new OptionBean(0, getTextString(R.string.close_lable));
        optionList.add(closeBean);
        OptionBean autoBean = new OptionBean(1, getTextString(R.string.auto_lable));
        optionList.add(autoBean);
        OptionBean openBean = new OptionBean(2, getTextString(R.string.open_lable));
        optionList.add(openBean);

        // A new picker is built for every tap, so the preselected index always follows the latest
        // ir_cut.
        optionsView = new OptionsPickerView.Builder(CameraPlayActivity_copy.this, null)
                .setLayoutRes(R.layout.play_setparam_dialog, null)
                .setSelectOptions(ir_cut)
                .isDialog(true)
                .build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    /**
     * Fills the shared option list with high, mid and low in that order and shows a dialog picker
     * with resolution preselected, the mid entry at start.
     */
    private void setResolution() {
        optionList.clear();
        OptionBean highBean = new OptionBean(0, getTextString(R.string.camera_play_recolution_high));
        optionList.add(highBean);
        OptionBean midBean = new OptionBean(0, getTextString(R.string.camera_play_recolution_mid));
        optionList.add(midBean);
        OptionBean lowBean = new OptionBean(0, getTextString(R.string.camera_play_recolution_low));
        optionList.add(lowBean);
        optionsView = new OptionsPickerView.Builder(CameraPlayActivity_copy.this, null)
                .setLayoutRes(R.layout.play_setparam_dialog, null)
                .setSelectOptions(resolution)
                .isDialog(true)
                .build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    /**
     * Start: sets the flag, zeroes the clock, highlights the button, sends the first tick and runs
     * startRecord on poolExecutor. Stop: clears the flag, drops pending ticks, calls stopRecord
     * with the kept path and hides the clock.
     */
    private void recordVideo() {
        if (!isRecorder) {
            isRecorder = true;
            secTimer = 0;
            minTime = 0;
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
            // The clock starts at once, before the background start call returns.
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // startRecord runs off the UI thread with the frame size from the first
                    // full-screen frame.
                    recordPath = mPresenter.startRecord(videoWidth, videoHigth);
                    // TextUtils.isEmpty treats null and "" alike; the UI reset goes through
                    // recordTimer because this runs on a pool thread and the handler was created
                    // on the main thread.
                    if (TextUtils.isEmpty(recordPath)) {
                        recordTimer.sendEmptyMessage(1);
                    }
                }
            });
        } else {
            isRecorder = false;
            recordTimer.removeMessages(0);
            mPresenter.stopRecord(recordPath);
            record_timeer_txt.setVisibility(View.GONE);
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        }
    }

    /**
     * Toggles playback; the talk button is shown with its scale animation only while audio plays
     * and hidden when it stops.
     */
    private void openAudio() {//声音
        if (!isPlayAudio) {
            isPlayAudio = true;
            audio_iv.setImageResource(R.mipmap.play_audio_open);
            talk_iv.startAnimation(talk_show_anim);
            talk_iv.setVisibility(View.VISIBLE);
            mPresenter.playAudio();
        } else {
            isPlayAudio = false;
            audio_iv.setImageResource(R.mipmap.play_audio_close);
            talk_iv.startAnimation(talk_hide_anim);
            talk_iv.setVisibility(View.GONE);
            mPresenter.stopPlayAudio();
        }
    }

    /**
     * Debounced by CommonUtils.isFastClick. With the SD card mounted it plays the shutter sound
     * and shows the success toast; otherwise it only shows the no-card toast.
     */
    private void takePicture() {//拍照
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (FileUtil.isSDCardMounted()) {
            try {
                mediaPlayer = MediaPlayer.create(CameraPlayActivity_copy.this, R.raw.photoshutter);
                mediaPlayer.start();
                // The completion listener stops and releases the player, so each snapshot's player
                // frees itself.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
            // The toast follows whether or not the sound played, since both caught exceptions are
            // only printed.
            showToast(getResources().getString(R.string.camera_play_takeimg_suc));
        } else {
            showToast(getResources().getString(R.string.camera_play_no_sd));
        }
    }


    /**
     * Gives the full surface a fixed size centred in its parent.
     */
    private void changeFullViewSize(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        full_gls_view.setLayoutParams(params);
    }

    /**
     * One params object serves all twelve views: every pane, its text view and its status text get
     * the same size, centred in its cell.
     */
    private void changeViewSize(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        gls_1.setLayoutParams(params);
        gls_2.setLayoutParams(params);
        gls_3.setLayoutParams(params);
        gls_4.setLayoutParams(params);
        four1_tem_tv.setLayoutParams(params);
        four2_tem_tv.setLayoutParams(params);
        four3_tem_tv.setLayoutParams(params);
        four4_tem_tv.setLayoutParams(params);
        camera_status1_txt.setLayoutParams(params);
        camera_status2_txt.setLayoutParams(params);
        camera_status3_txt.setLayoutParams(params);
        camera_status4_txt.setLayoutParams(params);
    }

    /**
     * Label inside controlWindow that ControlCameraTask sets to the current direction.
     */
    private TextView control_item;
    private PopupWindow controlWindow;

    /**
     * Builds the popup that ControlCameraTask uses to show the current pan/tilt direction.
     */
    public void initShowControlWindow() {
        View top = LayoutInflater.from(this).inflate(R.layout.control_camear_window, null);
        control_item = (TextView) top.findViewById(R.id.textView1_play);
        controlWindow = new PopupWindow(top, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // ColorDrawable(0) is fully transparent, so only the inflated layout shows.
        controlWindow.setBackgroundDrawable(new ColorDrawable(0));
        controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                controlWindow.dismiss();
            }
        });

        controlWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup close it; returning false in both cases leaves normal
                // handling of every event in place.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    controlWindow.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Message 0, sent once from onCreate after 600 ms, runs the setup that needs measured views
     * and then starts playback.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                int view_w = 0;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Example: a 1920 px wide screen with a 400 px list column leaves 1520 px for the
                // video.
                int screenWidth = ((dm.widthPixels)-camera_list_view.getWidth());
                int screenHight = dm.heightPixels;

                camera_list_item.setScreenWidth(screenWidth);

                // Each pane gets half the free width and half the screen height less 5 px: 1520 x
                // 1080 gives panes of 755 x 535.
                view_w = (screenWidth/2)-5;
                changeViewSize(view_w, (screenHight/2)-5);
                // Playback starts only after the panes have their size, with the full-screen
                // renderer for the opening camera.
                mPresenter.initCameraPlay(camHandler, render);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true while recording consumes the key, so the default back handling does
            // not run.
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Updates the status of the first camera whose handle matches and refreshes the list; with no
     * match the list is only refreshed.
     */
    @Override
    public void cameraStatusChange(long camHandler, int status) {
        for (BCamera bCamera : cameraList) {
            if (bCamera.getCamHandler() == camHandler) {
                bCamera.setStatus(status);
                break;
            }
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list contents with the given cameras, leaving out those whose device type is 2,
     * then refreshes the adapter.
     */
    @Override
    public void cameraLoadComplete(List<BCamera> cameraList) {
        this.cameraList.clear();
        for (BCamera bCamera : cameraList) {
            if(bCamera.getCameraBean().getDeviceType()!=2){
                this.cameraList.add(bCamera);
            }
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the message over the given position on the UI thread; positions outside 0 to 4 change
     * nothing.
     */
    @Override
    public void cameraOnLineStatusShow(final String onLineMsg, final int position) {
        LogUtil.printLog("PlayActivity cameraOnLineStatusShow onLIneMsg == " + onLineMsg + ", position == " + position);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position == 0) {
                    camera_status_txt.setText(onLineMsg);
                    camera_status_txt.setVisibility(View.VISIBLE);
                    // A status message for the full view during a recording stops it through
                    // recordVideo's stop branch, which calls stopRecord.
                    if (isRecorder) {
                        recordVideo();
                    }
                } else if (position == 1) {
                    camera_status1_txt.setText(onLineMsg);
                    camera_status1_txt.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    camera_status2_txt.setText(onLineMsg);
                    camera_status2_txt.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    camera_status3_txt.setText(onLineMsg);
                    camera_status3_txt.setVisibility(View.VISIBLE);
                } else if (position == 4) {
                    camera_status4_txt.setText(onLineMsg);
                    camera_status4_txt.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Starts the stream the presenter asks for: position 0 through playCamera on the full
     * renderer, 1 to 4 through playStream on the pane renderer. The surface is hidden until its
     * renderer's first frame reveals it.
     */
    @Override
    public void cameraOnlinePlay(long camHandler, int position) {//在线播放
        LogUtil.printLog("PlayActivity cameraOnlinePlay position == " + position);
        if (position == 0) {
            mPresenter.playCamera(camHandler, 0, render);
            full_gls_view.setVisibility(View.GONE);
            // Clearing the flag lets the next first frame reveal the full view and take its new
            // frame size.
            isLoadComplete = false;
        } else if (position == 1) {
            gls_1.setVisibility(View.GONE);
            mPresenter.playStream(camHandler, render1, position, 1);
        } else if (position == 2) {
            gls_2.setVisibility(View.GONE);
            mPresenter.playStream(camHandler, render2, position, 1);
        } else if (position == 3) {
            gls_3.setVisibility(View.GONE);
            mPresenter.playStream(camHandler, render3, position, 1);
        } else if (position == 4) {
            gls_4.setVisibility(View.GONE);
            mPresenter.playStream(camHandler, render4, position, 1);
        }
    }


    /**
     * Recording progress reports have no effect on this screen.
     */
    @Override
    public void onRecordLoading(long camHandler, long param) {//录像加载
    }

    /**
     * Stores ir_cut for the picker, then on the UI thread sets both mirror flags and button
     * highlights from flip: 0 neither, 1 up-down, 2 left-right, 3 both; other values change
     * nothing.
     */
    @Override
    public void cameraIRcutComplete(int ir_cut,final int flip) {//设置ircut
        LogUtil.printLog("cameraIRcutComplete ir_cut=="+ir_cut);
        // Assigned on the calling thread, before the post runs.
        this.ir_cut = ir_cut;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(flip==0){
                    m_bUpDownMirror=false;
                    m_bLeftRightMirror =false;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                }else if(flip==1){//上下翻
                    m_bUpDownMirror=true;
                    m_bLeftRightMirror =false;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                }else if(flip==2){
                    m_bUpDownMirror=false;
                    m_bLeftRightMirror =true;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
                }else if(flip==3){
                    m_bUpDownMirror=true;
                    m_bLeftRightMirror =true;
                    left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                    up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
                }
            }
        });
    }

    @Override
    public void onGetParamResult(long paramType, String value) {
        //手机获取Camera当前设置的参数
    }


    /**
     * Shows the resource format string filled with the position, posted to the UI thread.
     */
    @Override
    public void isExistCamera(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String txt = String.format(getTextString(R.string.camera_play_exist_lable), position);
                showToast(txt);
            }
        });
    }

    @Override
    public void downLoadComplete(int status) {

    }

    @Override
    public void downLoadPosUpdate(int progress, int position) {

    }

    @Override
    public void loadAlarmImgComplete(MessageBean msg) {

    }

    @Override
    public void loadDataComplete(List<MessageBean> data, int type) {

    }

    /**
     * Hides the status text for position 0 to 4; any other value does nothing. Render listeners
     * call it from their UI-thread posts.
     */
    @Override
    public void hideOnlineStatusView(int position) {
        if (position == 0) {
            camera_status_txt.setVisibility(View.GONE);
        } else if (position == 1) {
            camera_status1_txt.setVisibility(View.GONE);
        } else if (position == 2) {
            camera_status2_txt.setVisibility(View.GONE);
        } else if (position == 3) {
            camera_status3_txt.setVisibility(View.GONE);
        } else if (position == 4) {
            camera_status4_txt.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the camera at dragPosition in cameraList. In grid mode drop 0 lets the presenter
     * choose a pane and drops 1 to 4 replace that pane; in single mode the drop position is
     * ignored and the camera goes full screen.
     */
    @Override
    public void dragComplete(int dragPosition, int dropPosition) {
        if (isFourView) {
            // dragPosition is used directly as an index; onItemClick passes the list position
            // unchanged.
            BCamera bCamera = cameraList.get(dragPosition);
            if (dropPosition == 0) {
                full_gls_view.setVisibility(View.GONE);
                // All four pane flags are cleared but only the pane the presenter returns is
                // hidden. Example: a return of 3 hides gls_3 until render3's next first frame; any
                // value outside 1 to 4 hides nothing.
                isLoad1Complete = false;
                isLoad2Complete = false;
                isLoad3Complete = false;
                isLoad4Complete = false;
                int dragCameraPosition = mPresenter.onItemFourCamera(bCamera.getCamHandler(), render1, render2, render3, render4);
                if (dragCameraPosition == 1) {
                    gls_1.setVisibility(View.GONE);
                } else if (dragCameraPosition == 2) {
                    gls_2.setVisibility(View.GONE);
                } else if (dragCameraPosition == 3) {
                    gls_3.setVisibility(View.GONE);
                } else if (dragCameraPosition == 4) {
                    gls_4.setVisibility(View.GONE);
                }
            } else if (dropPosition == 1) {
                // Clearing the flag before playCamera lets that pane's first new frame reveal it
                // again.
                isLoad1Complete = false;
                gls_1.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), dropPosition, render1);
            } else if (dropPosition == 2) {
                isLoad2Complete = false;
                gls_2.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), dropPosition, render2);
            } else if (dropPosition == 3) {
                isLoad3Complete = false;
                gls_3.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), dropPosition, render3);
            } else if (dropPosition == 4) {
                isLoad4Complete = false;
                gls_4.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), dropPosition, render4);
            }
        } else {
            // Single mode: the flag reset lets the first frame reveal the full surface and refresh
            // the frame size.
            BCamera bCamera = cameraList.get(dragPosition);
            mPresenter.playCamera(bCamera.getCamHandler(), 0, render);
            full_gls_view.setVisibility(View.GONE);
            isLoadComplete = false;
        }
    }

    /**
     * A tap counts as a drag to position 0: full screen in single mode, a presenter-chosen pane in
     * grid mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dragComplete(position, 0);
    }

    /**
     * Headset plug events set the wired headset routing flag on the audio manager to match.
     */
    @Override
    protected void headPlugIn() {
        if(audioManager!=null){
            audioManager.setWiredHeadsetOn(true);
        }
    }

    @Override
    protected void headPlugOut() {
        if(audioManager!=null){
            audioManager.setWiredHeadsetOn(false);
        }
    }

    /**
     * In grid mode, asks the presenter to show the pane at doubleTabPosition full screen. On
     * success it switches to the full container with the surface hidden until its first frame; on
     * failure it stays in the grid and returns false.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (isFourView) {
            isFourView = false;
            // isFourView is cleared before the call and set back on failure, so it is already
            // false while showFullCamera runs.
            boolean isPlay = mPresenter.showFullCamera(doubleTabPosition, render);
            LogUtil.printLog("Play isPlay == " + isPlay);
            if (isPlay) {
                isLoadComplete = false;
                full_view.setVisibility(View.VISIBLE);
                // The surface stays hidden here; the full renderer's next first frame shows it,
                // since isFourView is now false.
                full_gls_view.setVisibility(View.GONE);
                four_view.setVisibility(View.GONE);
            } else {
                isFourView = true;
                return false;
            }
        }
        return super.onDoubleTap(event);
    }


    /**
     * Brings back the hidden bottom bar and back button unless the renderer is zoomed or a
     * pan-tilt move is running.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // While the renderer reports zoom, taps leave the bar as it is.
        if(render.isZoom()){
            return false;
        }
        if(isControlCamera){
            return false;
        }
        if(!isShowFunBar){
            back_btn.setVisibility(View.VISIBLE);
            bottom_bar_view.setVisibility(View.VISIBLE);
            bottom_bar_view.startAnimation(showBottomAnim);
            isShowFunBar=true;
        }
        return super.onSingleTapUp(e);
    }

    /**
     * Turns a fling on the full view into a pan-tilt move. The larger axis decides, and it must
     * exceed 100 px. Example: start (500,300), end (300,320): dx 200 > dy 20 and x fell, so task
     * 6, labelled right, runs.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored in grid mode and while zoomed.
        if (isFourView) {
            return false;
        }
        if (render.isZoom()) {
            return false;
        }
        // Guards against a missing event before reading coordinates.
        if(e1==null || e2==null){
            return false;
        }
        float x_star = e1.getX();
        float x_end = e2.getX();
        float y_star = e1.getY();
        float y_end = e2.getY();
        float x_result = 0f;
        float y_result = 0f;

        // Absolute distances along each axis; the signs are tested separately below.
        if (x_star > x_end) {
            x_result = x_star - x_end;
        } else {
            x_result = x_end - x_star;
        }

        if (y_star > y_end) {
            y_result = y_star - y_end;
        } else {
            y_result = y_end - y_star;
        }

        if (x_result > y_result) {
            if (x_star > x_end && x_result > 100.0) {
                // onPreExecute sets isControlCamera inside execute on this thread, so a second
                // fling during a move finds it true and starts nothing.
                if (!isControlCamera) {
                    new ControlCameraTask(6).execute();
                }
            } else if (x_star < x_end && x_result > 100.0) {
                if (!isControlCamera) {
                    new ControlCameraTask(4).execute();
                }
            }
        } else {
            // Vertical: moving up (y falls) starts task 2, labelled down; moving down starts task
            // 0, labelled up.
            if (y_star > y_end && y_result > 100.0) {
                if (!isControlCamera) {
                    new ControlCameraTask(2).execute();
                }
            } else if (y_star < y_end && y_result > 100.0) {
                if (!isControlCamera) {
                    new ControlCameraTask(0).execute();
                }
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Runs one pan-tilt move per fling: shows the direction popup, sends a start code and then a
     * second code one second later in the background, and finally hides the popup and clears
     * isControlCamera.
     */
    private class ControlCameraTask extends AsyncTask<Void, Void, Integer> {
        /**
         * One of 6, 4, 0 or 2 from onFling; any other value sends no code and shows an empty
         * label.
         */
        private int type;

        public ControlCameraTask(int type) {
            this.type = type;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isControlCamera = true;
            // Label follows the code comments in doInBackground: 6 right, 4 left, 0 up, 2 down.
            if (type == 6) {
                control_item.setText(R.string.rigth);
            } else if (type == 4) {
                control_item.setText(R.string.left);
            } else if (type == 0) {
                control_item.setText(R.string.up);
            } else if (type == 2) {
                control_item.setText(R.string.down);
            } else {
                control_item.setText("");
            }
            // Dismissing first lets the popup show again centred over full_gls_view with the new
            // text.
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
            if (controlWindow != null && !controlWindow.isShowing()) {
                controlWindow.showAtLocation(full_gls_view, Gravity.CENTER, 0, 0);
            }
        }

        /**
         * On a background thread, each direction sends its code, waits 1000 ms and then sends the
         * code one higher, e.g. 6 then 7.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            isControlCamera = true;
            if (type == 6) {//右

                mPresenter.ControlCameraPTZ(6);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mPresenter.ControlCameraPTZ(7);
            } else if (type == 4) {//左

                mPresenter.ControlCameraPTZ(4);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPresenter.ControlCameraPTZ(5);
            } else if (type == 0) {//上

                mPresenter.ControlCameraPTZ(0);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mPresenter.ControlCameraPTZ(1);
            } else if (type == 2) {//下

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
            // Cleared here, on the UI thread after the second code was sent, so flings and taps
            // work again.
            isControlCamera = false;
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
        }
    }
}

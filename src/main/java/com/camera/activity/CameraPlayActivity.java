/*
 * Shows live camera video either on one full-size GL surface or in a grid of four quadrant
 * surfaces, with a side list of cameras that can be tapped or dragged onto a view, and a bottom
 * bar for audio, push-to-talk, snapshot, recording, resolution, night mode and mirroring. The
 * camera handle arrives in the launching intent, and playback starts only when the delayed message
 * 3 measures the screen and hands the full renderer to the presenter. The presenter reports back
 * through the ICameraPlayView callbacks, and each ShaderRender's first-frame callback reveals its
 * own surface. The flags isFourView, isRecorder, isPlayAudio and isControlCamera, together with
 * the five load flags, decide which taps, gestures and buttons take effect. Three main-thread
 * Handlers run the recording clock, the delayed audio restart and the timed hiding of alarm and
 * status texts.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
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
import com.bigkoo.pickerview.listener.CustomListener;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.adapter.CameraPlayListAdapter;
import com.camera.bean.OptionBean;
import com.camera.component.DragGridView;
import com.camera.component.ShaderRender;
import com.camera.event.Event;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraPlayView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the presenter's view, the click target for every bar button and status text, and
 * the list's drag and item-click listener. It is also passed to its own GestureDetector, so the
 * onDoubleTap, onSingleTapUp and onFling overrides below receive the gestures forwarded by the
 * surface touch listeners.
 */
public class CameraPlayActivity extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter> implements ICameraPlayView, View.OnClickListener, DragGridView.DragListener, AdapterView.OnItemClickListener {

    /**
     * The bottom function bar: hide_btn hides it and clears isShowFunBar, and a single tap on the
     * video shows it again.
     */
    private HorizontalScrollView bottom_bar_view;
    private LinearLayout resolution_btn;
    private LinearLayout audio_btn;
    private LinearLayout takeimg_btn;
    private LinearLayout record_btn;
    private LinearLayout ircut_btn;
    private LinearLayout back_btn;
    /**
     * The side panel holding the camera list. Message 3 subtracts its measured width from the
     * screen width to get the video width.
     */
    private LinearLayout camera_list_view;
    private LinearLayout hide_btn;
    private LinearLayout four_btn;
    private LinearLayout left_rigth_btn;
    private LinearLayout up_down_btn;
    /**
     * The single-view surface drawn by render. Starting a new stream hides it, and render's
     * first-frame callback makes it visible again.
     */
    private GLSurfaceView full_gls_view;
    private FrameLayout full_view;
    private TextView camera_status_txt;

    private TextView control_item;

    /**
     * The container for the four quadrant surfaces. It is shown instead of full_view whenever
     * isFourView is true.
     */
    private FrameLayout four_view;
    private GLSurfaceView gls_1;
    private GLSurfaceView gls_2;
    private GLSurfaceView gls_3;
    private GLSurfaceView gls_4;

    /**
     * The renderer of the single view. It also handles pinch/move touches, reports zoom through
     * isZoom, and captures a frame for snapshots.
     */
    private ShaderRender render;
    private ShaderRender render1;
    private ShaderRender render2;
    private ShaderRender render3;
    private ShaderRender render4;

    private TextView camera_status1_txt;
    private TextView camera_status2_txt;
    private TextView camera_status3_txt;
    private TextView camera_status4_txt;

    /**
     * Placeholders in the quadrants that changeViewSize sizes together with the four status texts.
     */
    private TextView four1_tem_tv;
    private TextView four2_tem_tv;
    private TextView four3_tem_tv;
    private TextView four4_tem_tv;
    private DragGridView camera_list_item;
    private CameraPlayListAdapter cameraPlayListAdapter;

    private Animation showBottomAnim;
    private Animation hideBottomAnim;
    private Animation talk_hide_anim;
    private Animation talk_show_anim;

    private OptionsPickerView optionsView;
    /**
     * The shared backing list for both pickers. setIRCut and setResolution each clear and refill
     * it before building their picker.
     */
    private List<OptionBean> optionList = new ArrayList<>();
    /**
     * The same instance is handed to the adapter, so it is only ever cleared and refilled in
     * place. onDestroy sets it to null.
     */
    private List<BCamera> cameraList = new ArrayList<>();
    /**
     * The handle of the camera opened from the intent. -1 means the extra was missing.
     */
    private long camHandler;
    /**
     * True once render has delivered its first frame since the last reset. Touch handling on the
     * full view and drag switching in single view wait for it.
     */
    private boolean isLoadComplete = false;
    private boolean isLoad1Complete = false;
    private boolean isLoad2Complete = false;
    private boolean isLoad3Complete = false;
    private boolean isLoad4Complete = false;
    /**
     * Selects grid mode versus single view for the first-frame callback, alarms, drags, double
     * taps and flings.
     */
    private boolean isFourView = false;

    private GestureDetector mGesture;
    /**
     * Whether playback audio is on. It drives the speaker icon and the audio restart after a
     * resolution change.
     */
    private boolean isPlayAudio = false;
    private ImageView talk_iv;
    private ImageView audio_iv;
    /**
     * True from the start of recording until it is stopped, fails, or the camera drops offline.
     * While set, leaving, snapshots, resolution changes and the grid are refused.
     */
    private boolean isRecorder = false;
    /**
     * Current mirror flags as the screen believes them. They are sent to the presenter before
     * being toggled, and cameraIRcutComplete overwrites them with the camera's report.
     */
    private boolean m_bLeftRightMirror;
    private boolean m_bUpDownMirror;
    private boolean isShowFunBar = true;
    /**
     * The picker index of the current resolution. It starts at 1, the second entry, and is also
     * used to preselect the picker.
     */
    private int resolution = 1;
    private ImageView hide_cam_btn;
    /**
     * The size of render's first frame, recorded once per reset and passed to startRecord.
     */
    private int videoWidth;
    private int videoHigth;
    /**
     * The quadrant (1–4) touched most recently. It is set before the touch reaches the gesture
     * detector, so a double tap knows which quadrant to enlarge. It stays 0 until a quadrant is
     * touched.
     */
    private int doubleTabPosition = 0;
    private String recordPath;
    /**
     * True while a ControlCameraTask is running. It blocks new flings and makes single taps do
     * nothing.
     */
    private boolean isControlCamera = false;
    /**
     * Used only to cancel notification id 1000 when an alarm or status text times out.
     */
    private NotificationManager mCustomMgr;
    private MediaPlayer mediaPlayer;
    /**
     * A popup shown at the centre of the full view while a pan/tilt command is running. It is
     * created once in initView.
     */
    private PopupWindow controlWindow;
    private boolean isShowCameraList = true;
    /**
     * Shared by the recording clock and by alarm messages in single view, so either may overwrite
     * the other's text.
     */
    private TextView record_timeer_txt;

    /**
     * Gives the base class the presenter that the rest of the activity reaches through mPresenter.
     */
    @Override
    protected CameraPlayPresenter createPresenter() {
        return new CameraPlayPresenter();
    }

    /**
     * Startup order matters. The content view must exist before initView binds views, the handle
     * check comes before initView so that nothing is registered for a screen that closes at once,
     * and playback is deferred to message 3.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCustomMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        setContentView(R.layout.camera_play_sreen);

        // The default of -1 is what a missing extra produces. In that case the screen closes
        // before any view or receiver is set up.
        camHandler = getIntent().getLongExtra("camHandler", -1);
        if (camHandler == -1) {
            finish();
            return;
        }
        initView();


        // With no view attached to the presenter the screen also closes, and it skips acquirePower
        // and event registration. onDestroy still runs afterwards.
        if (mPresenter.getIView() == null) {
            finish();
            return;
        }
        acquirePower();
        if (eventManager != null) {
            eventManager.registerEventListener(event);
        }
        setLan(PreferencesUtil.getInt(this, "language_set", 0));
        // The 500 ms delay gives the layout a chance to be measured, so that message 3 reads a
        // real width from camera_list_view before it starts playback.
        Msghandler.sendEmptyMessageDelayed(3, 500);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraList.clear();
        cameraList = null;
        mPresenter.onDestory();
        releasePower();
        // Pairs with registerReceiver in initView, which a screen closed for a missing handle
        // never ran.
        if (headSetPlugListenner != null) {
            unregisterReceiver(headSetPlugListenner);
        }
        if (eventManager != null) {
            eventManager.unRegisterEventListener(event);
        }
        // Any exception from dismissing the popup during teardown is swallowed, so the rest of
        // onDestroy still runs.
        if (controlWindow != null && controlWindow.isShowing()) {
            try {
                controlWindow.dismiss();
            } catch (Exception e) {

            }
        }
        controlWindow = null;
    }

    /**
     * Binds every view and listener once. The receiver it registers listens for headset plug
     * changes and for a custom network-speed broadcast. Each of the five surfaces gets its own
     * ShaderRender and RGBX_8888 format, and the renderer listeners are attached only after all
     * five renderers exist.
     */
    private void initView() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("com.wiseecamera.network_speed_action");
        registerReceiver(headSetPlugListenner, filter);
        //设置音量
        autoSetAudioVolumn(0.8f);

        bottom_bar_view = (HorizontalScrollView) findViewById(R.id.bottom_bar_view);
        showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
        hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
        talk_hide_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
        talk_show_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);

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
        render = new ShaderRender(full_gls_view);
        full_gls_view.setRenderer(render);
        full_gls_view.getHolder().setFormat(PixelFormat.RGBX_8888);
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

        gls_1.getHolder().setFormat(PixelFormat.RGBX_8888);
        gls_2.getHolder().setFormat(PixelFormat.RGBX_8888);
        gls_3.getHolder().setFormat(PixelFormat.RGBX_8888);
        gls_4.getHolder().setFormat(PixelFormat.RGBX_8888);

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
        // The adapter reads the activity's own cameraList, which is why cameraLoadComplete refills
        // that list rather than replacing it.
        cameraPlayListAdapter = new CameraPlayListAdapter(this, cameraList);
        camera_list_item.setAdapter(cameraPlayListAdapter);
        camera_list_item.setOnItemClickListener(this);
        camera_list_item.setDragListener(this);
        findViewById(R.id.layout_fullscreen_id).setOnClickListener(this);

        // Gestures come from the touch listeners installed by setOnTouchListener, which call
        // mGesture.onTouchEvent themselves.
        mGesture = new GestureDetector(this);
        setRenderListener();
        setOnTouchListener();
        initShowControlWindow();

    }

    /**
     * Installs the first-frame and snapshot callbacks for all five renderers. The view changes
     * made from these callbacks are posted with runOnUiThread.
     */
    private void setRenderListener() {
        render.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                // Only the first call after isLoadComplete was cleared acts. Later calls return at
                // once, so the stored video size keeps its first-frame value.
                if (isLoadComplete) return;
                // The first frame's size is kept for startRecord. For example, a 1280x720 stream
                // stores videoWidth 1280 and videoHigth 720.
                videoHigth = height;
                videoWidth = width;
                isLoadComplete = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Whichever mode is active when the first frame lands decides the visible
                        // container, and position 0 hides the main status text.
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
        render1.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                // Each quadrant surface stays hidden until its own first frame arrives; the flag
                // is reset by showFouView, dragComplete and cameraOnlinePlay.
                if (isLoad1Complete) return;
                isLoad1Complete = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOnlineStatusView(1);
                        gls_1.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Quadrant renderers never receive setTakeImage here, so their snapshot callback has
            // nothing to do.
            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });
        render2.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                if (isLoad2Complete) return;
                isLoad2Complete = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOnlineStatusView(2);
                        gls_2.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });
        render3.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                if (isLoad3Complete) return;
                isLoad3Complete = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOnlineStatusView(3);
                        gls_3.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });
        render4.setListener(new ShaderRender.RenderListener() {
            @Override
            public void loadComplete(int frame, int width, int height) {
                if (isLoad4Complete) return;
                isLoad4Complete = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOnlineStatusView(4);
                        gls_4.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void takeImage(byte[] buf, int width, int height) {

            }
        });
    }


    /**
     * The full view forwards every touch to render for zoom and move before the gesture detector
     * sees it. Each quadrant first records its number. The talk button works as push-to-talk.
     */
    private void setOnTouchListener() {
        //设置触摸事件
        full_gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Until the first frame arrives, touches are left to the view (clickable in the
                // layout, so it keeps the gesture), and gestures and zoom stay inactive.
                if (!isLoadComplete) {
                    return false;
                }
                render.moveTouchEvent(event);
                return mGesture.onTouchEvent(event);
            }
        });

        gls_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The quadrant number must be set before onTouchEvent, because a double tap is
                // recognised inside this same call.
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

        talk_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, playback audio is stopped and marked off before talk opens, so the
                // speaker and microphone do not run together.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    isPlayAudio = false;
                    audio_iv.setImageResource(R.mipmap.play_audio_close);
                    talk_iv.setImageResource(R.mipmap.play_talk_pressed);
                    mPresenter.stopPlayAudio();
                    mPresenter.openTalk();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, audio is marked on whatever its state before the press. Playback
                    // restarts on a worker thread 1000 ms after talk closes.
                    isPlayAudio = true;
                    audio_iv.setImageResource(R.mipmap.play_audio_open);

                    talk_iv.setImageResource(R.mipmap.play_talk_normal);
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
                // Consuming ACTION_DOWN is what keeps the following ACTION_UP coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Dispatches every button and status text. Leaving, snapshots, switching to the grid and
     * closing the screen are refused with a toast while recording, and a resolution change is
     * refused silently.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                    return;
                }
                finish();
                break;
            case R.id.audio_btn:
                openAudio();
                break;
            case R.id.takeimg_btn:
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                    return;
                }
                takePicture();
                break;
            case R.id.record_btn:
                recordVideo();
                break;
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
            case R.id.four_btn:
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                    return;
                }
                showFouView();
                break;
            case R.id.hide_btn:
                // Hides the bar and the back button together. onSingleTapUp shows both again when
                // isShowFunBar is false.
                bottom_bar_view.setVisibility(View.GONE);
                back_btn.setVisibility(View.GONE);
                bottom_bar_view.startAnimation(hideBottomAnim);
                isShowFunBar = false;
                break;
            case R.id.hide_cam_btn:
                showCamList();
                break;
            // A status text doubles as a retry button: position 0 reconnects the intent's camera,
            // and 1–4 reconnect the camera in that quadrant.
            case R.id.camera_status_txt:
                mPresenter.connectCamera(camHandler);
                break;
            case R.id.camera_status1_txt:
                mPresenter.connectFourCamera(1);
                break;
            case R.id.camera_status2_txt:
                mPresenter.connectFourCamera(2);
                break;
            case R.id.camera_status3_txt:
                mPresenter.connectFourCamera(3);
                break;
            case R.id.camera_status4_txt:
                mPresenter.connectFourCamera(4);
                break;
            case R.id.layout_fullscreen_id:
                if (isRecorder) {
                    showToast(getTextString(R.string.camera_record_show));
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the side list. Both video containers get new full-size layout params whose right
     * margin comes from one of two dimensions, so the video widens when the list hides and narrows
     * when it returns.
     */
    private void showCamList() {
        if (isShowCameraList) {
            isShowCameraList = false;
            camera_list_view.setVisibility(View.GONE);
            hide_cam_btn.setImageResource(R.mipmap.show_cam_list);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, CommonUtils.getDp(this, R.dimen.camera_paly_show_cam_right), 0);

            full_view.setLayoutParams(params);
            four_view.setLayoutParams(params);

        } else {
            isShowCameraList = true;
            camera_list_view.setVisibility(View.VISIBLE);
            hide_cam_btn.setImageResource(R.mipmap.hide_cam_list);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, CommonUtils.getDp(this, R.dimen.camera_paly_right), 0);

            full_view.setLayoutParams(params);
            four_view.setLayoutParams(params);
        }
    }

    /**
     * 显示4分屏幕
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

        isLoadComplete = false;

        mPresenter.showFourCamera(render1, render2, render3, render4);
    }

    /***
     * 上下翻转
     */
    private void setUpDownFlip() {
        if (m_bUpDownMirror) {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            up_down_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        mPresenter.setUpDownFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bUpDownMirror = !m_bUpDownMirror;
    }

    /**
     * Mirrors setUpDownFlip for the horizontal flag, and likewise sends the presenter the flags as
     * they were before the toggle.
     */
    private void setLefgRightFlip() {
        if (m_bLeftRightMirror) {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        } else {
            left_rigth_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
        }
        mPresenter.setLefgRightFlip(m_bUpDownMirror, m_bLeftRightMirror);
        m_bLeftRightMirror = !m_bLeftRightMirror;
    }

    /***
     * 日夜模式
     */
    private int ir_cut;

    /**
     * Builds one of two three-entry label sets, chosen by whether the camera type is 8, and
     * preselects the presenter's getIRCut(). For type 8 the picker index is translated before
     * sending: 0 sends 0, 1 sends 3 and 2 sends 1. For other types the index is sent unchanged and
     * remembered in ir_cut.
     */
    private void setIRCut() {
        if (mPresenter.getCameraType() == 8) {
            optionList.clear();
            OptionBean closeBean = new OptionBean(0, getTextString(R.string.close_lable));
            optionList.add(closeBean);

            OptionBean colorBean = new OptionBean(1, getTextString(R.string.night_color_lable));
            optionList.add(colorBean);

            OptionBean blackWhiteBean = new OptionBean(2, getTextString(R.string.night_black_white_lable));
            optionList.add(blackWhiteBean);

        } else {
            optionList.clear();

            OptionBean closeBean = new OptionBean(0, getTextString(R.string.close_lable));
            optionList.add(closeBean);
            OptionBean autoBean = new OptionBean(1, getTextString(R.string.auto_lable));
            optionList.add(autoBean);
            OptionBean openBean = new OptionBean(2, getTextString(R.string.open_lable));
            optionList.add(openBean);
        }


        optionsView = new OptionsPickerView.Builder(this,
                new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        if (mPresenter.getCameraType() == 8) {
                            // Picking the already-active entry returns before dismiss, so the
                            // dialog is only closed by the picker itself.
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
                // Both pickers use the same custom layout, hiding its btn_view and setting their
                // own title.
                v.findViewById(R.id.btn_view).setVisibility(View.GONE);
                TextView select_title = (TextView) v.findViewById(R.id.title_tv);
                select_title.setText(getTextString(R.string.camera_play_ircut_title));
            }
        }).setSelectOptions(mPresenter.getIRCut()).isDialog(true).build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }


    /**
     * 选择分辨率
     */
    private void setResolution() {
        optionList.clear();
        OptionBean highBean = new OptionBean(0, getTextString(R.string.camera_play_recolution_high));
        optionList.add(highBean);
        OptionBean autoBean = new OptionBean(0, getTextString(R.string.camera_play_recolution_mid));
        optionList.add(autoBean);

        optionsView = new OptionsPickerView.Builder(this,
                new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Example: with resolution 1, picking index 0 clears isLoadComplete so
                        // that the new stream's first frame re-runs render's reveal, stores 0, and
                        // switches render's stream.
                        if (options1 == resolution) {
                            return;
                        }
                        isLoadComplete = false;
                        resolution = options1;
                        mPresenter.changeResolution(render, resolution);
                        optionsView.dismiss();
                        // Audio, if it was on, is opened again 2 s later.
                        if (isPlayAudio)
                            setResolutionHander.sendEmptyMessageDelayed(0, 2000);
                    }
                }).setLayoutRes(R.layout.play_setparam_dialog, new CustomListener() {

            @Override
            public void customLayout(View v) {
                v.findViewById(R.id.btn_view).setVisibility(View.GONE);

                TextView select_title = (TextView) v.findViewById(R.id.title_tv);
                select_title.setText(getTextString(R.string.camera_play_recolution_title));
            }
        }).setSelectOptions(resolution).isDialog(true).build();
        optionsView.setPicker(optionList);
        optionsView.show();
    }

    /**
     * Toggles recording. Starting marks the button, begins the clock at once and asks the
     * presenter on a worker thread for a file path sized from the first frame, and an empty path
     * sends message 1 to undo the UI. Stopping clears the clock and passes the stored path to
     * stopRecord.
     */
    private void recordVideo() {
        if (!isRecorder) {
            isRecorder = true;
            record_timeer_txt.setText("");
            secTimer = 0;
            minTime = 0;
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
            // Message 0 runs immediately, so the clock shows 00:01 as soon as recording starts.
            recordTimer.sendEmptyMessage(0);
            poolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    recordPath = mPresenter.startRecord(videoWidth, videoHigth);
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
            record_timeer_txt.setText("");
            record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
        }
    }

    /**
     * 打开播放声音
     */
    private void openAudio() {
        if (!isPlayAudio) {
            isPlayAudio = true;
            audio_iv.setImageResource(R.mipmap.play_audio_open);
            talk_iv.startAnimation(talk_show_anim);
            if (mPresenter.checkVerRight()) {
                talk_iv.setVisibility(View.VISIBLE);
            }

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
     * Ignores rapid repeat taps. Without a mounted SD card it only shows a toast. Otherwise it
     * asks render to capture the next frame, which arrives through takeImage and is saved there.
     */
    private void takePicture() {
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (FileUtil.isSDCardMounted()) {
            render.setTakeImage(true);
            try {
                // A fresh MediaPlayer plays the shutter sound each time and releases itself on
                // completion. Exceptions from creating or starting it are only logged.
                mediaPlayer = MediaPlayer.create(this, R.raw.photoshutter);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.release();
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The success toast is shown before the captured frame has been saved.
            showToast(getResources().getString(R.string.camera_play_takeimg_suc));
        } else {
            showToast(getResources().getString(R.string.camera_play_no_sd));
        }
    }

    /**
     * Fixes full_gls_view to an explicit size centred in its FrameLayout parent.
     */
    private void changeFullViewSize(int width, int high) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, high);
        params.gravity = Gravity.CENTER;
        full_gls_view.setLayoutParams(params);
    }

    /**
     * One centred LayoutParams instance is shared by the four placeholders and the four status
     * texts. Message 3 calls it with the full screen width and half the height minus 5: on a
     * 1080-pixel-high screen the height is 535.
     */
    private void changeViewSize(int width, int high) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, high);
        params.gravity = Gravity.CENTER;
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
     * Alarm listener registered with eventManager in onCreate. Its UI work is posted to the main
     * thread, and every text it shows is hidden again by Msghandler 4000 ms later.
     */
    private Event event = new Event() {

        @Override
        public void alarmEvent(final BCamera bCamera, final String msg, int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // In single view the alarm text borrows the recording clock's label, and
                    // message 1 clears it and cancels notification 1000.
                    if (!isFourView) {
                        record_timeer_txt.setText(msg);
                        record_timeer_txt.setVisibility(View.VISIBLE);

                        Msghandler.sendEmptyMessageDelayed(1, 4000);
                    } else {
                        // In the grid the alarm goes to the quadrant showing that camera. A
                        // position outside 1–4 shows nothing, yet message 2 is still queued and
                        // then only cancels the notification.
                        int position = mPresenter.existCamera(bCamera.getCamHandler());
                        if (position == 1) {
                            camera_status1_txt.setVisibility(View.VISIBLE);
                            camera_status1_txt.setText(msg);
                        } else if (position == 2) {
                            camera_status2_txt.setVisibility(View.VISIBLE);
                            camera_status2_txt.setText(msg);
                        } else if (position == 3) {
                            camera_status3_txt.setVisibility(View.VISIBLE);
                            camera_status3_txt.setText(msg);
                        } else if (position == 4) {
                            camera_status4_txt.setVisibility(View.VISIBLE);
                            camera_status4_txt.setText(msg);
                        }
                        Message message = Msghandler.obtainMessage(2, position, position);
                        Msghandler.sendMessageDelayed(message, 4000);
                    }
                }
            });

        }
    };

    /**
     * Created with the activity, so it runs on the main thread. Any message it receives restarts
     * playback audio, two seconds after a resolution change.
     */
    private Handler setResolutionHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPresenter.playAudio();
        }
    };

    /**
     * Elapsed recording time: seconds within the current minute, and whole minutes.
     */
    private int secTimer = 0;
    private int minTime = 0;
    /**
     * What 0 is a one-second tick that re-posts itself. Any other what (1, from a failed
     * startRecord) resets the recording state and the button.
     */
    private Handler recordTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (!isRecorder) {
                    return;
                }
                // Example: at 00:59 the next tick makes secTimer 60, which rolls over to 01:00.
                // Minutes from 10 upward print without padding, so 12 minutes and 5 seconds shows
                // as 12:05.
                secTimer++;
                if (secTimer == 60) {
                    minTime++;
                    secTimer = 0;
                }

                String minText = "";
                if (minTime >= 10) {
                    minText = minText + minTime;
                } else {
                    minText = "0" + String.valueOf(minTime);
                }

                String secText = "";
                if (secTimer >= 10) {
                    secText = secText + secTimer;
                } else {
                    secText = "0" + String.valueOf(secTimer);
                }
                record_timeer_txt.setText(minText + ":" + secText);
                record_timeer_txt.setVisibility(View.VISIBLE);
                // Ticks are 1000 ms apart. The loop ends through the isRecorder check or
                // removeMessages(0).
                recordTimer.sendEmptyMessageDelayed(0, 1000);
            } else {
                secTimer = 0;
                minTime = 0;
                isRecorder = false;
                recordTimer.removeMessages(0);
                record_timeer_txt.setVisibility(View.GONE);
                record_btn.setBackgroundResource(R.drawable.play_bottom_bar_bg);
            }
        }
    };
    /**
     * Message 1 hides the single-view alarm text, message 2 hides the quadrant text named in arg1,
     * and message 3 starts playback once the layout has been measured.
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
                    int positon = msg.arg1;
                    if (positon == 1) {
                        camera_status1_txt.setVisibility(View.GONE);
                    } else if (positon == 2) {
                        camera_status2_txt.setVisibility(View.GONE);
                    } else if (positon == 3) {
                        camera_status3_txt.setVisibility(View.GONE);
                    } else if (positon == 4) {
                        camera_status4_txt.setVisibility(View.GONE);
                    }
                    break;
                case 3:

                    // The video width is the screen width minus the list's measured width, and it
                    // is passed to the drag grid as its screen width. For example, 1920 minus 320
                    // gives 1600.
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

                    int cam_list_view_width = camera_list_view.getWidth();
                    int video_with = outMetrics.widthPixels - cam_list_view_width;
                    int video_height = outMetrics.heightPixels;
                    camera_list_item.setScreenWidth(video_with);
                    changeViewSize(outMetrics.widthPixels, video_height / 2 - 5);
                    // This is the only place single-view playback of the intent's camera begins,
                    // and it draws into render.
                    mPresenter.initCameraPlay(camHandler, render);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The popup uses WRAP_CONTENT and a transparent background. Its touch interceptor dismisses it
     * on ACTION_OUTSIDE and returns false, so the touch is not consumed.
     */
    public void initShowControlWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.control_camear_window, null);
        control_item = (TextView) view.findViewById(R.id.textView1_play);
        controlWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        controlWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                controlWindow.dismiss();
            }
        });
        controlWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    controlWindow.dismiss();
                    return false;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back while recording is consumed with a toast. Otherwise the activity finishes and the key
     * still goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cameraStatusChange(long camHandler, int status) {
        for (BCamera camera : cameraList) {
            if (camera.getCamHandler() == camHandler) {
                camera.setStatus(status);
                break;
            }
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    /***
     * 摄像机加载成功
     */
    @Override
    public void cameraLoadComplete(List<BCamera> cameras) {
        cameraList.clear();
        for (BCamera bCamera : cameras) {
            if (bCamera.getCameraBean().getDeviceType() == 2 || bCamera.getCameraBean().getDeviceType() == 3) {
                continue;
            }
            cameraList.add(bCamera);
        }
        cameraPlayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void cameraOnLineStatusShow(final String onLineMsg, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position == 0) {
                    camera_status_txt.setText(onLineMsg);
                    camera_status_txt.setVisibility(View.VISIBLE);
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

    @Override
    public void cameraOnlinePlay(long camHandle, int posiotn) {
        if (posiotn == 0) {
            mPresenter.playCamera(camHandle, 0, render);
            full_gls_view.setVisibility(View.GONE);
            isLoadComplete = false;
        } else if (posiotn == 1) {
            isLoad1Complete = false;
            gls_1.setVisibility(View.GONE);
            mPresenter.playStream(camHandle, render1, 1, posiotn);
        } else if (posiotn == 2) {
            isLoad2Complete = false;
            gls_2.setVisibility(View.GONE);
            mPresenter.playStream(camHandle, render2, 1, posiotn);
        } else if (posiotn == 3) {
            isLoad3Complete = false;
            gls_3.setVisibility(View.GONE);
            mPresenter.playStream(camHandle, render3, 1, posiotn);
        } else if (posiotn == 4) {
            isLoad4Complete = false;
            gls_4.setVisibility(View.GONE);
            mPresenter.playStream(camHandle, render4, 1, posiotn);

        }
    }

    @Override
    public void cameraIRcutComplete(int ir_cut, final int flip) {
        this.ir_cut = ir_cut;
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
                String exsit = getTextString(R.string.camera_play_exist_lable);
                String show = String.format(exsit, position);
                showToast(show);
            }
        });

    }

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
     * These ICameraPlayView callbacks have no work on this screen and are left empty.
     */
    @Override
    public void downLoadComplete(int status) {

    }

    @Override
    public void downLoadPosUpdate(int progress, int position) {

    }

    @Override
    public void loadAlarmImgComplete(MessageBean messageBean) {

    }

    @Override
    public void loadDataComplete(List<MessageBean> data, int status) {
    }

    @Override
    public void onGetParamResult(long paramType, String value) {

    }

    @Override
    public void onRecordLoading(long camHandler, long param) {

    }

    @Override
    public void dragComplete(int startPosition, int targetPosition) {
        if (isFourView) {
            BCamera bCamera = cameraList.get(startPosition);
            if (targetPosition == 0) {
                full_gls_view.setVisibility(View.GONE);
                // All four flags are cleared, so the quadrants that keep their streams simply
                // re-run their reveal on their next frame.
                isLoad1Complete = false;
                isLoad2Complete = false;
                isLoad3Complete = false;
                isLoad4Complete = false;
                int postion = mPresenter.onItemFourCamera(bCamera.getCamHandler(), render1, render2, render3, render4);
                if (postion == 1) {
                    gls_1.setVisibility(View.GONE);
                } else if (postion == 2) {
                    gls_2.setVisibility(View.GONE);
                } else if (postion == 3) {
                    gls_3.setVisibility(View.GONE);
                } else if (postion == 4) {
                    gls_4.setVisibility(View.GONE);
                }

            } else if (targetPosition == 1) {
                isLoad1Complete = false;
                gls_1.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), targetPosition, render1);
            } else if (targetPosition == 2) {
                isLoad2Complete = false;
                gls_2.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), targetPosition, render2);
            } else if (targetPosition == 3) {
                isLoad3Complete = false;
                gls_3.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), targetPosition, render3);
            } else if (targetPosition == 4) {
                isLoad4Complete = false;
                gls_4.setVisibility(View.GONE);
                mPresenter.playCamera(bCamera.getCamHandler(), targetPosition, render4);
            }
        } else {
            // In single view, switching is ignored until the current stream has shown its first
            // frame, which stops repeated switches from piling up.
            if (!isLoadComplete) {
                return;
            }

            isLoadComplete = false;

            BCamera bCamera = cameraList.get(startPosition);
            mPresenter.playCamera(bCamera.getCamHandler(), 0, render);
            full_gls_view.setVisibility(View.GONE);
            audio_iv.setImageResource(R.mipmap.play_audio_close);
            isPlayAudio = false;
            talk_iv.setVisibility(View.GONE);
        }
    }

    private void stopAllCamera() {
        for (int i = 0; i < cameraList.size(); i++) {
            BCamera bCamera = cameraList.get(i);
            bCamera.isPlaying();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dragComplete(position, 0);
    }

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
    public boolean onDoubleTap(MotionEvent e) {
        //切换单屏与4分屏
        if (isFourView) {
            // Cleared before asking the presenter and restored if it refuses, so a failed switch
            // leaves the grid in place. isLoadComplete is cleared first too, so a first frame that
            // comes before showFullCamera returns still counts.
            isFourView = false;
            isLoadComplete = false;
            boolean isSuc = mPresenter.showFullCamera(doubleTabPosition, render);
            if (!isSuc) {
                isFourView = true;
                return false;
            }
            full_view.setVisibility(View.VISIBLE);
            full_gls_view.setVisibility(View.GONE);
            four_view.setVisibility(View.GONE);
        } else {
            if (isRecorder) {
                showToast(getTextString(R.string.camera_record_show));
                return super.onDoubleTap(e);
            }
            showFouView();
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (render.isZoom()) {
            return false;
        }

        if (isControlCamera) {
            return false;
        }

        if (!isShowFunBar) {
            back_btn.setVisibility(View.VISIBLE);
            bottom_bar_view.setVisibility(View.VISIBLE);
            bottom_bar_view.startAnimation(showBottomAnim);
            isShowFunBar = true;
        }
        return super.onSingleTapUp(e);
    }

    /**
     * Runs one pan/tilt move off the main thread. The type is sent first and type + 1 a second
     * later, giving the pairs 6/7, 4/5, 0/1 and 2/3. isControlCamera and the popup cover the whole
     * run.
     */
    private class ControlCameraTask extends AsyncTask<Void, Void, Integer> {
        private int type;

        public ControlCameraTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isControlCamera = true;

            // Types coming from onFling are always one of these four, so the label keeps its text
            // for them.
            if (type != 6 && type != 4 && type != 0 && type != 2) {
                control_item.setText("");
            }

            // A popup that is already showing is dismissed and then shown again, so it always
            // appears centred on full_gls_view.
            if (controlWindow != null && controlWindow.isShowing()) {
                controlWindow.dismiss();
            }
            if (controlWindow != null && !controlWindow.isShowing()) {
                controlWindow.showAtLocation(full_gls_view, Gravity.CENTER, 0, 0);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            isControlCamera = true;
            // 先发送移动命令，1秒后发送对应的停止命令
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
     * Flings drive pan/tilt only in single view and only when not zoomed. The axis with the larger
     * absolute movement wins, and its movement must exceed 100 pixels.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isFourView) {
            return false;
        }
        if (render.isZoom()) {
            return false;
        }

        float change_x;
        float change_y;
        float x_1 = 0;
        float x_2 = 0;
        float y_1 = 0;
        float y_2 = 0;

        // If either event is missing, the fling is ignored.
        if (e1 != null && e2 != null) {
            x_1 = e1.getX();
            x_2 = e2.getX();
            y_1 = e1.getY();
            y_2 = e2.getY();
        } else {
            return false;
        }

        if (x_1 > x_2) {
            change_x = x_1 - x_2;
        } else {
            change_x = x_2 - x_1;
        }

        if (y_1 > y_2) {
            change_y = y_1 - y_2;
        } else {
            change_y = y_2 - y_1;
        }
        // 判断滑动方向（x轴为准还是y轴为准）
        if (change_x > change_y) {
            // 从右向左滑动
            if (x_1 > x_2 && change_x > 100) {
                if (!isControlCamera) {
                    new ControlCameraTask(6).execute();
                }
            }
            // 从左向右滑动
            else if (x_1 < x_2 && change_x > 100) {
                if (!isControlCamera) {
                    new ControlCameraTask(4).execute();
                }
            }
        } else {
            // 从下向上滑动
            if (y_1 > y_2 && change_y > 100) {
                if (!isControlCamera) {
                    new ControlCameraTask(2).execute();
                }
            }
            // 从上向下滑动
            else if (y_1 < y_2 && change_y > 100) {
                if (!isControlCamera) {
                    new ControlCameraTask(0).execute();
                }
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}

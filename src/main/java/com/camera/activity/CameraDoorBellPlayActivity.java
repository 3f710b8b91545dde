/*
 * Shows a live doorbell camera stream on a GLSurfaceView and lets the user toggle listening, hold
 * to talk, take snapshots, record video and pick a resolution, passing each action to
 * CameraPlayPresenter. The camera is looked up from the "camHandler" long in the starting Intent,
 * and the screen closes before any view is built if it cannot be found. ShaderRender reports back
 * through a RenderListener: the first frame records the video size and hides the status text, and
 * captured images go to the presenter to be saved. Shared flags (isLoadComplete, isPlayAudio,
 * isRecorder, isFull, isShowFunBar) decide which touches, buttons and back presses take effect.
 * Portrait shows the video over part of the screen with controls below it, while landscape fills
 * the screen and a tap shows or hides the bottom bar.
 */
package com.camera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.component.HeaderBar.OnHeaderBarClickListener;
import com.camera.component.ShaderRender;
import com.camera.component.ShaderRender.RenderListener;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraPlayView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

public class CameraDoorBellPlayActivity extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter>
		implements ICameraPlayView, OnClickListener {

	private GLSurfaceView db_gls_view;
	private ShaderRender render;
	private View vert_view;
	private BCamera camera;
	/**
	 * Device handle read from the Intent extra "camHandler"; it is -1 when the extra is absent.
	 */
	private long camHandler;
	/**
	 * Frames that ImageAnim cycles every 200 ms on db_talk_iv while the portrait talk button is
	 * held.
	 */
	private int[] imgResId = { R.mipmap.db_talk1, R.mipmap.db_talk2, R.mipmap.db_talk3, R.mipmap.db_talk4 };
	// 拍照快门音效
	private MediaPlayer mediaPlayer;
	private TextView record_timeer_txt;
	private TextView camera_status_txt;
	/**
	 * The db_ views belong to the portrait panel, and audio_iv and talk_iv to the landscape bar;
	 * the audio icons in both sets are updated together so they show the same state.
	 */
	private ImageView db_audio_iv, db_takeimg_iv, db_record_iv, db_resolution_iv, db_horizontal_iv, audio_iv, talk_iv,
			db_talk_iv;
	private View audio_btn, takeimg_btn, record_btn, resolution_btn, vert_btn;

	private View bottom_bar_view;
	private Animation showBottomAnim, hideBottomAnim, talk_hide_anim, talk_show_anim;

	private GestureDetector mGesture;
	/**
	 * True while the landscape bottom bar and talk button are visible; onSingleTapUp flips it.
	 */
	private boolean isShowFunBar;
	private ImageAnim anim;

	// 分辨率的选项设置
	private OptionsPickerView optionsView;
	private List<OptionBean> optionList = new ArrayList<OptionBean>();
	/**
	 * Set by the first frame the render reports and cleared on a resolution change, so the next
	 * frame records the new size; until it is true, touches on the video are ignored.
	 */
	private boolean isLoadComplete = false;
	private boolean isPlayAudio = false;
	/**
	 * True from a record tap until the second tap or a failed start; while true, snapshots,
	 * resolution changes and back navigation are blocked.
	 */
	private boolean isRecorder = false;
	private String recordPath;
	private int videoWidth, videoHigth;
	/**
	 * Index of the selected resolution row in the picker; it starts at 1, the second row.
	 */
	private int resolution = 1;
	private boolean isFull = false;

	/**
	 * Screen height in pixels, used for the portrait video height screenH / 2 - 150; for example,
	 * 1920 gives 810.
	 */
	private int screenH;

	/**
	 * Sent once, 1000 ms after initView, to turn listening on; it updates only the portrait audio
	 * icon.
	 */
	private Handler openAudioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isPlayAudio = true;
			db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
			mPresenter.playAudio();
		};
	};

	/**
	 * Restarts listening 2000 ms after a resolution change, and is sent only when listening was
	 * on.
	 */
	private Handler setResolutionHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPresenter.playAudio();
		};
	};

	// 录制视频
	private int secTimer = 0;
	private int minTime = 0;

	/**
	 * Recording clock. Message 0 is a tick: it adds one second to the mm:ss display and schedules
	 * the next tick 1000 ms later. Message 1 resets the clock and the record button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler recordTimer = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// A tick that arrives after recording has stopped ends the chain without
				// rescheduling.
				if (!isRecorder) {
					return;
				}
				secTimer++;
				// Rolls seconds into minutes; for example, a tick at 00:59 gives 01:00.
				if (secTimer == 60) {
					minTime++;
					secTimer = 0;
				}
				// Pads to two digits, so 5 becomes "05"; from 100 minutes on, the minute field
				// shows three digits.
				String min = minTime >= 10 ? ("" + minTime) : ("0" + minTime);
				String sec = secTimer >= 10 ? ("" + secTimer) : ("0" + secTimer);
				record_timeer_txt.setText(min + ":" + sec);
				record_timeer_txt.setVisibility(View.VISIBLE);
				recordTimer.sendEmptyMessageDelayed(0, 1000);
			} else {
				// Message 1 comes from the worker in recordVideo when startRecord returns an empty
				// path; it resets the display without calling stopRecord.
				secTimer = 0;
				minTime = 0;
				isRecorder = false;
				recordTimer.removeMessages(0);
				record_timeer_txt.setVisibility(View.GONE);
				db_record_iv.setImageResource(R.drawable.db_record_selector);
				record_btn.setBackgroundResource(R.drawable.db_play_bottom_bar_bg);
			}
		}

	};

	@Override
	protected CameraPlayPresenter createPresenter() {
		return new CameraPlayPresenter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_doorbell_play_screen);
		camHandler = getIntent().getLongExtra("camHandler", -1);
		CameraManager manager = CameraManager.getDeviceManager(getApplicationContext());
		camera = manager.getCamera(camHandler);
		if (camera == null) {
			finish();
			return;
		}
		camera.setPlaying(true);
		LogUtil.printLog("CameraPlayActivity0 camHandler == " + camHandler);
		if (camHandler == -1) {
			finish();
			return;
		}
		initView();
		if (mPresenter.getIView() == null) {
			finish();
			return;
		}
		acquirePower();
		// Passes this activity as the gesture listener, so onSingleTapUp below receives taps on
		// the video.
		mGesture = new GestureDetector(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (camera != null) {
			camera.setPlaying(false);
		}
		mPresenter.onDestory();
		releasePower();
		if (headSetPlugListenner != null) {
			unregisterReceiver(headSetPlugListenner);
		}
	}

	private void initView() {

		// Registers the headset receiver before anything else, and onDestroy unregisters it.
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		headSetPlugListenner = new HeadSetPlugListenner();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headSetPlugListenner, intentFilter);

		autoSetAudioVolumn(0.8f);

		header_bar = (HeaderBar) findViewById(R.id.header_bar);
		header_bar.setTitleText(camera.getCameraBean().getDevName());
		header_bar.setClickListener(new OnHeaderBarClickListener() {

			@Override
			public void back() {
				// Leaving is refused while recording, the same as the hardware back key in
				// onKeyDown.
				if (isRecorder) {
					showToast(getTextString(R.string.camera_record_show));
				} else {
					finish();
				}
			}
		});

		db_gls_view = (GLSurfaceView) findViewById(R.id.db_gls_view);
		// The render is bound to the view before setRenderer, so frames from the presenter have a
		// surface to draw on.
		render = new ShaderRender(db_gls_view);
		db_gls_view.setRenderer(render);
		vert_view = findViewById(R.id.vert_view);

		camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
		record_timeer_txt = (TextView) findViewById(R.id.record_timeer_txt);
		db_audio_iv = (ImageView) findViewById(R.id.db_audio_iv);
		db_takeimg_iv = (ImageView) findViewById(R.id.db_takeimg_iv);
		db_record_iv = (ImageView) findViewById(R.id.db_record_iv);
		db_resolution_iv = (ImageView) findViewById(R.id.db_resolution_iv);
		db_talk_iv = (ImageView) findViewById(R.id.db_talk_iv);
		db_horizontal_iv = (ImageView) findViewById(R.id.db_horizontal_iv);

		bottom_bar_view = findViewById(R.id.bottom_bar_view);
		showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
		talk_hide_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action2);
		talk_show_anim = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);

		audio_btn = findViewById(R.id.audio_btn);
		audio_btn.setOnClickListener(this);
		takeimg_btn = findViewById(R.id.takeimg_btn);
		takeimg_btn.setOnClickListener(this);
		record_btn = findViewById(R.id.record_btn);
		record_btn.setOnClickListener(this);
		resolution_btn = findViewById(R.id.resolution_btn);
		resolution_btn.setOnClickListener(this);

		audio_iv = (ImageView) findViewById(R.id.audio_iv);
		talk_iv = (ImageView) findViewById(R.id.talk_iv);

		vert_btn = findViewById(R.id.vert_btn);
		vert_btn.setOnClickListener(this);

		db_audio_iv.setOnClickListener(this);
		db_takeimg_iv.setOnClickListener(this);
		db_record_iv.setOnClickListener(this);
		db_resolution_iv.setOnClickListener(this);
		db_horizontal_iv.setOnClickListener(this);

		setRenderListener();
		setOnTouchListener();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenH = metric.heightPixels;
		// Starts in the portrait layout; the landscape button later switches the height to
		// MATCH_PARENT.
		changeViewSize(screenH / 2 - 150);

		// Starts the stream into render, then turns listening on one second later through
		// openAudioHandler.
		mPresenter.initCameraPlay(camHandler, render);
		openAudioHandler.sendEmptyMessageDelayed(0, 1000);
	}

	// 启动动画
	private void startAnimation() {
		if (db_talk_iv == null) {
			return;
		}
		anim = new ImageAnim();
		anim.startAnim(db_talk_iv, imgResId, 200);
	}

	// 停止动画
	private void stopAnimation() {
		if (anim != null)
			anim.stopAnim();
	}

	private void setRenderListener() {
		render.setListener(new RenderListener() {

			@Override
			public void loadComplete(int frame, int width, int height) {
				// Only the first frame after a load or a resolution change counts; its size is
				// later passed to startRecord. runOnUiThread moves the view change onto the main
				// thread whichever thread calls this.
				if (!isLoadComplete) {
					videoHigth = height;
					videoWidth = width;
					isLoadComplete = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideOnlineStatusView(0);
						}
					});
				}
			}

			@Override
			public void takeImage(byte[] image, int width, int height) {
				// Delivers the frame requested by render.setTakeImage(true) in takePicture.
				mPresenter.savePicture(image, width, height);
			}
		});
	}

	private void setOnTouchListener() {

		db_gls_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false before the first frame leaves the touch unconsumed and skips
				// both the render and the gesture detector.
				if (!isLoadComplete) {
					return false;
				}

				// The render sees every event first, and the gesture detector's result decides
				// whether the touch is consumed.
				render.moveTouchEvent(event);
				return mGesture.onTouchEvent(event);
			}
		});

		db_talk_iv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Press and hold to talk: on DOWN, playback stops before the talk channel opens,
				// and on UP, talk closes before playback resumes. Returning true keeps the UP
				// event coming to this view.
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					virbate();
					isPlayAudio = false;
					db_audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
					audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
					db_talk_iv.setImageResource(R.mipmap.db_talk_pressed);
					mPresenter.stopPlayAudio();
					mPresenter.openTalk();
					startAnimation();
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					isPlayAudio = true;
					stopAnimation();
					db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
					audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
					db_talk_iv.setImageResource(R.mipmap.db_talk_normal);
					mPresenter.closeTalk();
					mPresenter.playAudio();
				}

				return true;
			}
		});

		// The landscape talk button works like the portrait one but has no animation and resumes
		// playback one second after release.
		talk_iv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					virbate();
					isPlayAudio = false;
					db_audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
					audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
					talk_iv.setImageResource(R.mipmap.play_talk_pressed);
					mPresenter.stopPlayAudio();
					mPresenter.openTalk();
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					isPlayAudio = true;
					db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
					audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
					talk_iv.setImageResource(R.mipmap.play_talk_normal);
					mPresenter.closeTalk();
					// The one-second wait runs on poolExecutor, so the UI thread is not blocked
					// while the talk channel closes.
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

	@Override
	public void onClick(View v) {

		// Portrait and landscape controls share one handler, with each pair of ids mapped to the
		// same action.
		switch (v.getId()) {
		case R.id.audio_btn:
		case R.id.db_audio_iv:
			openAudio();
			break;
		case R.id.takeimg_btn:
		case R.id.db_takeimg_iv:
			if (isRecorder) {
				showToast(getTextString(R.string.camera_record_show));
				return;
			}
			takePicture();
			break;
		case R.id.record_btn:
		case R.id.db_record_iv:
			recordVideo();
			break;
		case R.id.resolution_btn:
		case R.id.db_resolution_iv:
			if (isRecorder) {
				return;
			}
			setResolution();
			break;
		case R.id.db_horizontal_iv:
			// Sets the flags and the full-screen layout before asking for landscape;
			// onConfigurationChanged restores them only on the way back to portrait.
			isFull = true;
			isShowFunBar = true;
			vert_view.setVisibility(View.GONE);
			header_bar.setVisibility(View.GONE);
			bottom_bar_view.setVisibility(View.VISIBLE);
			talk_iv.setVisibility(View.VISIBLE);
			changeViewSize(ViewGroup.LayoutParams.MATCH_PARENT);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.vert_btn:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.camera_status_txt:
			mPresenter.connectCamera(camHandler);
			break;
		}
	}

	private void changeViewSize(int viewHeight) {
		// viewHeight is in pixels or MATCH_PARENT; the video stays pinned to the top centre in
		// both cases.
		android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		db_gls_view.setLayoutParams(lp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the activity's current configuration instead of newConfig. Only the portrait
		// branch changes state: it restores the header, the portrait panel and the portrait
		// height.
		int type = getResources().getConfiguration().orientation;
		System.out.println("type == " + type);
		if (type == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("-------切换到了横屏------------");
		} else if (type == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("-------切换到了竖屏------------");
			isFull = false;
			isShowFunBar = false;
			vert_view.setVisibility(View.VISIBLE);
			header_bar.setVisibility(View.VISIBLE);
			bottom_bar_view.setVisibility(View.GONE);
			talk_iv.setVisibility(View.GONE);
			changeViewSize(screenH / 2 - 150);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void setResolution() {

		// Rebuilds the two rows each time the picker opens; both beans carry 0, so the selected
		// row index is the only value that matters.
		optionList.clear();

		OptionBean os = new OptionBean(0, getTextString(R.string.camera_play_recolution_high));
		optionList.add(os);

		os = new OptionBean(0, getTextString(R.string.camera_play_recolution_mid));
		optionList.add(os);

		optionsView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {

				// Picking the row already in use returns without dismissing the picker. For
				// example, with resolution at 1, picking row 0 calls changeResolution(render, 0)
				// and clears isLoadComplete until the next frame arrives.
				if (options1 == resolution) {
					return;
				}

				isLoadComplete = false;
				resolution = options1;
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
				TextView title_tv = (TextView) v.findViewById(R.id.title_tv);
				title_tv.setText(getTextString(R.string.camera_play_recolution_title));
			}
		}).setSelectOptions(resolution).isDialog(true).build();

		optionsView.setPicker(optionList);
		optionsView.show();
	}

	private void recordVideo() {
		// Starting sends the first tick at once, and because the tick adds a second before
		// drawing, the timer shows 00:01 immediately. startRecord runs on poolExecutor, and an
		// empty path sends message 1 to undo the UI state.
		if (!isRecorder) {
			secTimer = 0;
			minTime = 0;
			isRecorder = true;
			db_record_iv.setImageResource(R.mipmap.db_record_pressed);
			record_btn.setBackgroundResource(R.drawable.play_bottom_bar_pressed);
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
			// Stopping passes the path returned at the start to stopRecord and resets the timer
			// display directly instead of through message 1.
			secTimer = 0;
			minTime = 0;
			isRecorder = false;
			recordTimer.removeMessages(0);
			mPresenter.stopRecord(recordPath);
			record_timeer_txt.setVisibility(View.GONE);
			db_record_iv.setImageResource(R.drawable.db_record_selector);
			record_btn.setBackgroundResource(R.drawable.db_play_bottom_bar_bg);
		}
	}

	private void openAudio() {
		// Toggles listening and keeps both audio icons in step with isPlayAudio.
		if (!isPlayAudio) {
			isPlayAudio = true;
			db_audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
			audio_iv.setImageResource(R.mipmap.db_audio_open_normal);
			mPresenter.playAudio();
		} else {
			isPlayAudio = false;
			db_audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
			audio_iv.setImageResource(R.mipmap.db_audio_close_normal);
			mPresenter.stopPlayAudio();
		}
	}

	private void takePicture() {

		// A click too close to the previous one is ignored.
		if (CommonUtils.isFastClick()) {
			return;
		}

		if (FileUtil.isSDCardMounted()) {
			// Asks the render to capture its next frame, which comes back through takeImage. The
			// success toast appears as soon as the capture is requested, not after the save.
			render.setTakeImage(true);
			try {
				mediaPlayer = MediaPlayer.create(this, R.raw.photoshutter);
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// Each shutter sound gets its own MediaPlayer, which is released when
						// playback finishes.
						mp.stop();
						mp.release();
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While recording, the back key is consumed with a notice, so the recording keeps
			// running.
			if (isRecorder) {
				showToast(getTextString(R.string.camera_record_show));
				return true;
			} else {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void hideOnlineStatusView(int position) {
		// The position argument is ignored; the status text is hidden.
		camera_status_txt.setVisibility(View.GONE);
	}

	@Override
	protected void headPlugIn() {
		if (audioManager != null) {
			// Sets the wired headset routing flag when the headset broadcast reports a plug-in;
			// headPlugOut clears it.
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
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps toggle the controls only in full screen. After a 100 ms pause on the UI thread, a
		// tap during zoom is ignored.
		if (!isFull) {
			return false;
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (render.isZoom()) {
			return false;
		}

		if (!isShowFunBar) {
			// Each view is made visible or gone before its animation starts, so the hide
			// animations run on views that are already gone.
			bottom_bar_view.setVisibility(View.VISIBLE);
			bottom_bar_view.startAnimation(showBottomAnim);
			talk_iv.setVisibility(View.VISIBLE);
			talk_iv.startAnimation(talk_show_anim);
			isShowFunBar = true;
		} else {
			bottom_bar_view.setVisibility(View.GONE);
			bottom_bar_view.startAnimation(hideBottomAnim);
			talk_iv.setVisibility(View.GONE);
			talk_iv.startAnimation(talk_hide_anim);
			isShowFunBar = false;
		}

		return super.onSingleTapUp(e);
	}

	@Override
	public void isExistCamera(int position) {

	}

	@Override
	public void cameraOnLineStatusShow(String onLineMsg, int position) {
		LogUtil.printLog("PlayActivity cameraOnLineStatusShow onLIneMsg == " + onLineMsg + ", position == " + position);
	}

	@Override
	public void onRecordLoading(long camHandler, long param) {

	}

	@Override
	public void loadDataComplete(List<MessageBean> messageList, int type) {

	}

	@Override
	public void loadAlarmImgComplete(MessageBean message) {

	}

	@Override
	public void cameraLoadComplete(List<BCamera> cameraList) {

	}

	@Override
	public void cameraIRcutComplete(int ircut, int flip) {
		LogUtil.printLog("cameraIRcutComplete ir_cut==" + ircut);
	}

	@Override
	public void onGetParamResult(long paramType, String value) {

	}

	@Override
	public void cameraStatusChange(long handle, int status) {

	}

	@Override
	public void downLoadComplete(int status) {

	}

	@Override
	public void downLoadPosUpdate(int progress, int position) {

	}

	@Override
	public void cameraOnlinePlay(long handle, int position) {
		LogUtil.printLog("PlayActivity cameraOnlinePlay position == " + position);
	}

}

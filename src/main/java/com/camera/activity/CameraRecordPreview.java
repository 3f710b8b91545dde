/*
 * Shows the recordings stored on a camera's card one day at a time. loadDataComplete turns each
 * record into a point on a ScaleView timeline that spans the 86400 seconds of the day. The record
 * under the timeline cursor becomes curDrawPoint, the shared state that playback, download, full
 * screen and the info panel all read. Startup runs through the Msghandler queue: initView posts
 * the empty state and, 10 ms later, camera initialisation, which then queues the load of today's
 * records. Loading, playback, recording start and download calls run on poolExecutor, and
 * callbacks such as onRecordLoading and cameraOnLineStatusShow move their view work to the UI
 * thread through runOnUiThread or the two Handlers. Swipes on the video surface send paired PTZ
 * commands through ControlCameraTask.
 */
package com.camera.activity;

import android.app.Dialog;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.camera.component.scaleview.DrawPoint;
import com.camera.component.scaleview.ScaleView;
import com.camera.dialog.RecordLoadDialog;
import com.camera.event.Event;
import com.camera.permission.PermissionUtils;
import com.camera.presenter.CameraPlayPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraPlayView;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity that also serves as the presenter's view, the calendar's date listener, the download
 * dialog's progress callback and the seek bar listener. mGesture is built with this activity as
 * its listener, so the onSingleTapUp and onFling overrides below receive the video surface's
 * gestures.
 */
public class CameraRecordPreview extends MvpBaseActivity<ICameraPlayView,CameraPlayPresenter> implements	ICameraPlayView,View.OnClickListener
,TFCalendarLayout.OnSelectedDateListener,RecordLoadDialog.ProgressBarInterface,SeekBar.OnSeekBarChangeListener{
	/**
	 * Codes for Msghandler. Msghandler is created with the activity on the main thread, so
	 * background code posts these codes instead of touching views. MSG_RECORD_LOADING carries a
	 * percentage in arg1 and MSG_UPDATE_SEEKBAR carries a length in arg1.
	 */
	private static final int MSG_ALARM_SHOW = 1;
	private static final int MSG_RECORE_SHOW = 2;
	private static final int MSG_TF_CAMERA_INIT = 3;
	private static final int MSG_TF_LOAD_VIDEO = 4;
	private static final int MSG_RECORD_LOADING = 5;
	private static final int MSG_RECORE_DATA = 6;
	private static final int MSG_UPDATE_SEEKBAR = 7;
	private static final int MSG_NO_RECORD_DATA = 8;
	private static final int MSG_RECORE_PLAY = 9;
	private static final int MSG_RECORE_LOADING = 10;

	/**
	 * Parameter type that onGetParamResult matches; a result of this type carries the value that
	 * advances the playback seek bar.
	 */
	private static final long CMD_MWIFI_IPC_GET_VIDEO_TAKE_TIME = 10000L;

	private Context context;
	private TextView camera_status_txt,txt_record_type,txt_data_id,txt_playback_starttime,txt_playback_endtime;
	private GLSurfaceView gls_view;
	private ShaderRender render;
	private ImageView  talk_iv, img_play;
	private ImageView image_audio_iv;
	private TextView record_timeer_txt,txt_record_size_time,txt_data_time_id;
	private LinearLayout audio_btn,record_takeimg_btn,record_load_btn,record_audio_btn,relative_record_id,layout_seek_bar_id,layout_play_record;

    private RelativeLayout relativelayout_record_tool;
    ImageButton reconnect_bnt;
    Animation refrenshVideoAnim;
	private TFCalendarLayout tf_calendar_ly;
	private ImageView back_btn;
	private boolean isFull = false;
	private List<BCamera> cameraList = new ArrayList<BCamera>();
	private SeekBar seekBar_playback;
	private ScaleView scaleview = null;
    private RelativeLayout layout_no_record_data;
	private GestureDetector mGesture;
	/**
	 * isRecorder is true between the two recordVideo toggles, and while it is true back navigation
	 * and takeimg_btn are refused. isPlayAudio tracks whether live audio should be on and is
	 * flipped by the audio, talk and push-to-talk controls.
	 */
	private boolean isRecorder = false,isPlayAudio = true;
	private MediaPlayer mediaPlayer;
    /**
     * False until the renderer reports its first frame after the latest playTFRecord or onResume;
     * while it is false the video surface passes no touches to the render or the gesture detector.
     */
    private boolean isLoadComplete = false;
    private String recordPath;
    /**
     * Running sum of the sizes reported by onRecordLoading for the current download;
     * loadingProgress resets it to 0 for each new download.
     */
    private long tfRecordLoaded = 0;
    private RecordLoadDialog recordLoadDialog = null;
    /**
     * The record selected on the timeline. It is one mutable object whose fields are overwritten
     * in place and is never reassigned, so every handler that reads it sees the latest selection.
     * MSG_RECORE_DATA treats type -1 or record size 0 as no record.
     */
    private DrawPoint curDrawPoint = new DrawPoint();
    /**
     * Set while a ControlCameraTask runs. onFling starts no new task and onSingleTapUp returns
     * false until onPostExecute clears it.
     */
    private boolean isControlCamera = false;

    private PopupWindow controlWindow;
    private TextView control_item;
    /**
     * Camera handle from the launching Intent. A missing extra reads as -1 and closes the activity
     * in onCreate; otherwise the handle goes to camera init, reconnect and the full-screen
     * activity.
     */
    private long camHandler;

    private NotificationManager mCustomMgr;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_realtime_preview);
		mCustomMgr =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        camHandler = getIntent().getLongExtra("camHandler", -1);
        if(camHandler == -1){
            finish();
            return;
        }
		initView();

        if (mPresenter.getIView() == null) {
            finish();
            return;
        }

		acquirePower();
		
		if(eventManager != null){
			eventManager.registerEventListener(event);
		}

        setLan(PreferencesUtil.getInt(this,"language_set", 0));
		PermissionUtils.requestCameraAndSdCardPermission(this, this);

		// The record description dialog is skipped while CamApp.bShowTf is true, and the flag is
		// set right after the first showing.
		if(!CamApp.bShowTf){
			show_record_des();
			CamApp.bShowTf = true;
		}
	}

	/**
	 * Full-screen help dialog with a done button; back or a touch outside also dismisses it.
	 */
	private void show_record_des(){
		View recordView = LayoutInflater.from(context).inflate(R.layout.record_des_dialog, null);
		ImageView qrcodeView = (ImageView)recordView.findViewById(R.id.qrcode_iv);
		Button btn_done = (Button)recordView.findViewById(R.id.done_btn);
		final Dialog dialog = new Dialog(context, R.style.dialog_sty);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity( Gravity.CENTER );
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(recordView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,WindowManager.LayoutParams.FILL_PARENT));
		dialog.show();
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

    /**
     * Finds and wires the controls, then builds the timeline, the renderer and touch listeners,
     * and the PTZ popup. The two posts at the end start the load chain: the empty-state panel
     * first, then MSG_TF_CAMERA_INIT after 10 ms.
     */
    private void initView() {
        refrenshVideoAnim = AnimationUtils.loadAnimation(context,  R.anim.refrensh);
        reconnect_bnt = (ImageButton)findViewById(R.id.reconnect_bnt);
        reconnect_bnt.setOnClickListener(this);
        
		back_btn = (ImageView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		audio_btn = (LinearLayout)findViewById(R.id.audio_btn);

		record_takeimg_btn = (LinearLayout)findViewById(R.id.record_takeimg_btn);
		record_takeimg_btn.setOnClickListener(this);
		record_audio_btn = (LinearLayout)findViewById(R.id.record_audio_btn);
		record_audio_btn.setOnClickListener(this);
		record_load_btn = (LinearLayout)findViewById(R.id.record_load_btn);
		record_load_btn.setOnClickListener(this);
        findViewById(R.id.layout_left_move).setOnClickListener(this);
        findViewById(R.id.layout_right_move).setOnClickListener(this);
        relativelayout_record_tool = (RelativeLayout) findViewById(R.id.relativelayout_record_tool);
		relativelayout_record_tool.setVisibility(View.VISIBLE);
		camera_status_txt=(TextView)findViewById(R.id.camera_status_txt);
		record_timeer_txt=(TextView)findViewById(R.id.record_timeer_txt);
		talk_iv = (ImageView)findViewById(R.id.talk_iv);
		image_audio_iv = (ImageView)findViewById(R.id.image_audio_iv);
		
		// The surface draws through ShaderRender. A tap toggles the play button overlay, and that
		// button's own click switches between playing and stopping.
		gls_view = (GLSurfaceView) findViewById(R.id.recordsurfaceview);
		render = new ShaderRender(gls_view);
		gls_view.setRenderer(render);
		gls_view.setOnClickListener(new View.OnClickListener() {         
                @Override
                public void onClick(View v) {
                	if (img_play.getVisibility()== View.VISIBLE) {
                		img_play.setVisibility(View.GONE);
					}else {
						img_play.setVisibility(View.VISIBLE);
					}
                }
        });
		gls_view.getHolder().setFormat(PixelFormat.RGBX_8888); 

        tf_calendar_ly = (TFCalendarLayout)findViewById(R.id.tf_calendar_ly);
		tf_calendar_ly.setOnSelectedDateListener( this );
		tf_calendar_ly.setVisibility(View.GONE);

		txt_data_id = (TextView)findViewById(R.id.txt_data_id);
		txt_data_id.setOnClickListener(this);
		txt_record_type = (TextView)findViewById(R.id.txt_record_type);
		txt_record_size_time = (TextView)findViewById(R.id.txt_record_size_time);
		txt_data_time_id = (TextView)findViewById(R.id.txt_data_time_id);

		seekBar_playback = (SeekBar)findViewById(R.id.seekBar_playback);
		seekBar_playback.setOnSeekBarChangeListener(this);
		txt_playback_starttime = (TextView)findViewById(R.id.txt_playback_starttime);
		txt_playback_endtime = (TextView)findViewById(R.id.txt_playback_endtime);
		layout_seek_bar_id = (LinearLayout)findViewById(R.id.layout_seek_bar_id);
		img_play = (ImageView)findViewById(R.id.img_play);
		img_play.setOnClickListener(this);

        layout_no_record_data =(RelativeLayout)findViewById(R.id.layout_no_record_data);
        layout_no_record_data.setVisibility(View.VISIBLE);
        relative_record_id = (LinearLayout)findViewById(R.id.relative_record_id);

		layout_play_record = (LinearLayout) findViewById(R.id.layout_play_record);
		layout_play_record.setOnClickListener(this);
		layout_play_record.setFocusable(true);

		LinearLayout layout_full_record_id = (LinearLayout) this.findViewById(R.id.layout_full_record_id);
		layout_full_record_id.setOnClickListener(this);
		
		mGesture = new GestureDetector(this);
		
		initScaleview();
		
		setRenderListener();
		
		setOnTouchListener();
		
		initShowControlWindow();

        Msghandler.sendEmptyMessage(MSG_NO_RECORD_DATA);
        Msghandler.sendEmptyMessageDelayed(MSG_TF_CAMERA_INIT,10);
	}

	/**
	 * The timeline runs from 0 to 86400, the seconds of one day, which matches the per-day offsets
	 * drawRecordTimePoint computes for each record.
	 */
	private void initScaleview(){
		LinearLayout container = (LinearLayout)this.findViewById(R.id.container);
		scaleview = new ScaleView(this);
		scaleview.setMaxNumber(86400);
		scaleview.setMinNumber(0);
		scaleview.setScaleNumber(60);
		scaleview.setAllBlockNum(60);
		scaleview.setTextSize(30);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 200);
		scaleview.setLayoutParams(lp);
		container.addView(scaleview);

		scaleview.setNumberListener(new ScaleView.NumberListener() {
			
			@Override
			public void onRecordPath(String filePath,long record_size, int type,
                    int position,int timelen,String strTime,int plyerpos) {
				if(!"".equals(filePath)){
					curDrawPoint.setRecord_size(record_size);
                    curDrawPoint.setTimeLen(timelen);
					curDrawPoint.setCurTime(strTime);
					curDrawPoint.setFilePath(filePath);
					curDrawPoint.setType(type);
					curDrawPoint.setPosion(position);
                    curDrawPoint.setPlayerPos(plyerpos);
					Msghandler.sendEmptyMessageDelayed(MSG_RECORE_DATA,0);
				}else{
					if("".equals(filePath) && !"".equals(curDrawPoint.getFilePath())){
                        curDrawPoint.setPlayerPos(0);
                        if(mPresenter.isTfPlayBack()){
                            stopTFRecord();
                        }
                        Msghandler.sendEmptyMessage(MSG_NO_RECORD_DATA);
					}
				}
			}
			
			@Override
			public void onChanged(int num) {
			}
			
			@Override
			public void onPlayVideo() {
				if(mPresenter.isTfPlayBack()){
					stopTFRecord();
				}
				if(curDrawPoint.getTimeLen() > 0){
                    int pos = curDrawPoint.getPlayerPos();
					playTFRecord(pos);
				}
			}

			@Override
			public void onStopVideo() {
				if(mPresenter.isTfPlayBack()){
					curDrawPoint.setType(-1);
					curDrawPoint.setPosion(0);
                    curDrawPoint.setPlayerPos(0);
					stopTFRecord();
				}
			}
		
		});
	}

	private void moveScaleView(int num){
		scaleview.moveScaleView(num);
	}


	/**
	 * Finds the given record's path in the timeline list and selects the entry just before it. A
	 * match at index 0, or no match, leaves the selection unchanged, but any playback has already
	 * been stopped. The chosen entry starts from player position 0, and the info panel is
	 * refreshed.
	 */
	private void playNextRecord(DrawPoint cdrawPoint) {
		if(mPresenter.isTfPlayBack()){
			stopTFRecord();
		}

		DrawPoint drawPoint = null;
		if (scaleview != null) {
			List<DrawPoint> mPoints = scaleview.getDrawPointList();
			if (mPoints != null && mPoints.size() > 0) {
				for (int i=0; i<mPoints.size(); i++) {
					if (mPoints.get(i).getFilePath().equals(cdrawPoint.getFilePath())&&i > 0) {
						drawPoint = mPoints.get(i-1);
						break;
					}
				}
			}
		}
		if (drawPoint != null) {
			curDrawPoint.setRecord_size(drawPoint.getRecord_size());
            curDrawPoint.setTimeLen(drawPoint.getTimeLen());
			curDrawPoint.setCurTime(drawPoint.getStrCurTime());
			curDrawPoint.setFilePath(drawPoint.getFilePath());
			curDrawPoint.setType(drawPoint.getType());
			curDrawPoint.setPosion(drawPoint.getPosion());
            curDrawPoint.setPlayerPos(0);
            if(curDrawPoint.getTimeLen() > 0){
                playTFRecord(curDrawPoint.getPlayerPos());
			}
			Msghandler.sendEmptyMessage(MSG_RECORE_PLAY);
		}
	}

	@Override
	protected CameraPlayPresenter createPresenter() {
		return new CameraPlayPresenter();
	}

	/**
	 * loadComplete posts the status hide with runOnUiThread, so it can be called from any thread.
	 * isLoadComplete makes the dimension capture and the hide happen once per playback start.
	 * takeImage hands the captured frame to the presenter on a pool thread.
	 */
	private void setRenderListener(){
		render.setListener(new ShaderRender.RenderListener(){
			@Override
			public void loadComplete(int frame,int width,int height) {
                if(!isLoadComplete){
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
			public void takeImage(final byte[] buf,final int width,final int heigth) {
				poolExecutor.execute(new Runnable() {
					@Override
					public void run() {
						mPresenter.savePicture(buf,width,heigth);
					}
				});

			}
		});
	}

    private int videoHigth;
    private int videoWidth;

	/**
	 * Touches on the surface reach the render and the gesture detector only after the first frame.
	 * The talk button is push-to-talk. A press mutes audio and opens talk. A release closes talk
	 * and, after a 1 s pause on a pool thread, restarts audio. Returning true keeps the whole
	 * gesture on the button.
	 */
	private void setOnTouchListener() {
		gls_view.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, final MotionEvent event) {
                // Once loaded, the render and the gesture detector see the touch too; returning
                // false leaves a tap to the view's click listener.
                if(!isLoadComplete){
                    return false;
                }
                render.moveTouchEvent(event);
				mGesture.onTouchEvent(event);
				return false;
			}
			
		});

		talk_iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					virbate();
					isPlayAudio = false;
					image_audio_iv.setImageResource(R.mipmap.play_audio_close);
					talk_iv.setImageResource(R.mipmap.play_talk_pressed);
					mPresenter.stopPlayAudio();   
					mPresenter.openTalk();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					isPlayAudio = true;
					image_audio_iv.setImageResource(R.mipmap.play_audio_open);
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
				return true;
			}
		});
	}

	

	@Override
	protected void onResume() {
		super.onResume();
        isLoadComplete = false;
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mFilter.addAction("com.wiseecamera.network_speed_action");
        registerReceiver(headSetPlugListenner, mFilter);
        if(eventManager != null){
            eventManager.registerEventListener(event);
        }
        if(mPresenter.getTFPresenter() != null && !mPresenter.isTfPlayBack()){
            playTFRecord(0);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(headSetPlugListenner);
		if(eventManager != null){
			eventManager.unRegisterEventListener(event);
		}
        if(mPresenter.isTfPlayBack()){
            mPresenter.stopTFRecord();
        }
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			if(isRecorder){
				showToast(getTextString(R.string.camera_record_show));
				return;
			}
			finish();
		} else if (id == R.id.audio_btn) {
			openAudio();
		} else if (id == R.id.talk_btn) {
			openTalk();
		} else if (id == R.id.takeimg_btn) {
			if(isRecorder){
				showToast(getTextString(R.string.camera_record_show));
				return;
			}
			takePicture();
		} else if (id == R.id.record_load_btn) {
			recordLoad();
		} else if (id == R.id.record_takeimg_btn) {
			if(mPresenter.isTfPlayBack()){
				takePicture();
			}
		} else if (id == R.id.record_audio_btn) {
			openAudio();
		} else if (id == R.id.record_btn) {
			recordVideo();
		} else if (id == R.id.layout_full_record_id) {
			gotoFullSceen();
		} else if (id == R.id.txt_data_id) {
			tf_calendar_ly.setVisibility(View.VISIBLE);
			tf_calendar_ly.showCalendarView2();
		} else if (id == R.id.reconnect_bnt) {
			mPresenter.connectCamera(camHandler);
		} else if (id == R.id.img_play) {
			changePlayOrPlayBack();
		} else if (id == R.id.layout_left_move) {
                if(mPresenter.isTfPlayBack()){
                    curDrawPoint.setType(-1);
                    curDrawPoint.setPosion(0);
                    curDrawPoint.setPlayerPos(0);
                    stopTFRecord();
                }
                moveDataLeft();
		} else if (id == R.id.layout_right_move) {
                if(mPresenter.isTfPlayBack() && curMoveDay < 0){
                    curDrawPoint.setType(-1);
                    curDrawPoint.setPosion(0);
                    curDrawPoint.setPlayerPos(0);
                    stopTFRecord();
                }
                moveDataRight();
		}
	}
	
	/**
	 * Offset in days from today for the day shown. moveDataLeft lowers it; moveDataRight raises it
	 * but never above 0.
	 */
	int curMoveDay = 0;
	/**
	 * Clears the timeline, steps one day back, sets the label that drawRecordTimePoint later
	 * parses, and loads that day's records on a pool thread. Calendar.MONTH is zero-based, hence
	 * month+1. Example: from offset 0 the offset becomes -1 and yesterday's list is requested.
	 */
	private void moveDataLeft(){
        reSetScaleView();
		curMoveDay--;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		c.add(Calendar.DATE, curMoveDay);
		String strDate = mSimpleDateFormat.format(c.getTime());
		txt_data_id.setText(strDate);
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				mPresenter.loadTfVideo(year,month+1,day);
			}
		});
	}
	
	/**
	 * Example: at -2 the offset becomes -1 and that day loads. At 0 it would become 1, so it is
	 * set back to 0 and nothing is reset or loaded.
	 */
	private void moveDataRight(){
		curMoveDay++;
		if(curMoveDay >= 1){
			curMoveDay = 0;
			return;
		}
        reSetScaleView();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		c.add(Calendar.DATE, curMoveDay);
		String strDate = mSimpleDateFormat.format(c.getTime());
		txt_data_id.setText(strDate);
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				mPresenter.loadTfVideo(year,month+1,day);
			}
		});
	}
	
	/**
	 * Needs a selected path; passes the record and the current seek bar progress to
	 * CameraRecordFull.
	 */
	public void gotoFullSceen() {
		if (curDrawPoint.getFilePath() == null || "".equals(curDrawPoint.getFilePath())) {
			Toast.makeText(CameraRecordPreview.this, getResources().getText(R.string.msg_load_no_record_data).toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 浏览视频记录
		Intent intent = new Intent(CameraRecordPreview.this, CameraRecordFull.class);
        intent.putExtra("camHandler", camHandler);
		intent.putExtra("record_path", curDrawPoint.getFilePath());
		intent.putExtra("record_size",curDrawPoint.getRecord_size());
        intent.putExtra("record_time",curDrawPoint.getTimeLen());
        intent.putExtra("playback_pos", (long) seekBar_playback.getProgress());
		startActivity(intent);
	}

	@Override
    public void cameraStatusChange(long handler,int onLineStatus) {
		for (BCamera bCamera : cameraList) {
			if (bCamera.getCamHandler() == handler) {
				bCamera.setStatus(onLineStatus);
				break;
			}
		}
    }
	
	@Override
	public void cameraLoadComplete(List<BCamera> data) {
		cameraList.clear();
		for(BCamera bCamera:data){
            if(bCamera.getCameraBean().getDeviceType() != 2 && bCamera.getCameraBean().getDeviceType() != 3){
                cameraList.add(bCamera);
            }
		}
	}

	@Override
	public void cameraOnLineStatusShow(final String onLineMsg,final int position) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Position 0 outside playback shows the status text and cancels any download in
				// progress. During playback only the reconnect animation is hidden.
				if(position == 0){
                    if(!mPresenter.isTfPlayBack()){
                        showCameraStatusTxt(true, onLineMsg);
                        if(savePath != null){
                            mPresenter.stopLoadRecord(curDrawPoint.getFilePath(),savePath);
                            savePath = null;
                            if(recordLoadDialog != null){
                                recordLoadDialog.dismiss();
                            }
                        }
                    }else{
                        showCameraStatusAnim(false);
                    }
                }
			}
		});
	}

	@Override
	public void hideOnlineStatusView(int position) {
		showCameraStatusTxt(false,"");
	}

	/**
	 * Showing the text also starts the spinning reconnect button; hiding clears both the text and
	 * the button.
	 */
	public void showCameraStatusTxt(Boolean show, String msg){
		if(show){
			camera_status_txt.setText(msg);
			camera_status_txt.setVisibility(View.VISIBLE);
            showCameraStatusAnim(true);
		}else{
			camera_status_txt.setText("");
			camera_status_txt.setVisibility(View.GONE);
            showCameraStatusAnim(false);
		}
	}

	@Override
	public void cameraOnlinePlay(long handler,int position) {
		if(position == 0){
			mPresenter.isTfPlayBack();
		}
	}

	@Override
	public void cameraIRcutComplete(int ircut, int flip) {
		
	}
	
	@Override
	public void downLoadComplete(int status) {
	}
	
	@Override
	public void downLoadPosUpdate(int progress, int position) {
	}
	
	@Override
	public void isExistCamera(final int position) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String msgString = String.format(getTextString(R.string.camera_play_exist_lable), position);
				showToast(msgString);
			}
		});
	}
	
	@Override
	public void onGetParamResult(long paramType, String param) {
		if (paramType == CMD_MWIFI_IPC_GET_VIDEO_TAKE_TIME) {
			int totaltime = Integer.parseInt(param);
			bUpdataSekebar=true;
			Message msgRecordNum = new Message();
			msgRecordNum.what = MSG_UPDATE_SEEKBAR;
			msgRecordNum.arg1 = totaltime;
			Msghandler.sendMessage(msgRecordNum);
		}
	}
	
	@Override
	public void loadDataComplete(List<MessageBean> dataList, int type) {
		reSetScaleView();
		for (MessageBean data : dataList) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timeStr = sdf.format(new Date(data.getTime()*1000));
			drawRecordTimePoint(data.getTime(),data.getRecord_second(),data.getVideoType(),data.getTfPath(),data.getVideoSize());
		}
		if(dataList.size() > 0){
			if(scaleview!=null){
				if(curDrawPoint != null){
					gotoCenter(curDrawPoint);
				}
				scaleview.refreshCanvas();
			}
		}else{
			if(scaleview!=null){
				scaleview.setCenterNum(0);
				scaleview.refreshCanvas();
			}
			Msghandler.sendEmptyMessage(MSG_NO_RECORD_DATA);
		}
	}
	
	/**
	 * Centres on the whole minute at or below curDrawPoint's position by scanning the 1440 minute
	 * marks of the day. Example: for position 3725 the first mark past it is 3780, so the centre
	 * is 3720; position 3720 matches exactly. A position above 86340 matches no mark and leaves
	 * the centre as it was.
	 */
	private void gotoCenter(DrawPoint drawPoint){
        int pos = drawPoint.getPosion();
		for(int i=0;i<1440;i++){
			int x= i*60;
			if(x<curDrawPoint.getPosion()){
				continue;
			}else if(x==curDrawPoint.getPosion()){
				scaleview.setCenterNum(x);
				break;
			}else if(x!=curDrawPoint.getPosion()){
				scaleview.setCenterNum(x-60);
				break;
			}
		}

	}

	@Override
	public void onRecordLoading(long handler,final long loadedsize) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tfRecordLoaded += loadedsize;
				Message msg = new Message();
				msg.what = MSG_RECORD_LOADING;
				msg.arg1 = (int)(tfRecordLoaded*100/curDrawPoint.getRecord_size());
				Msghandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void loadAlarmImgComplete(MessageBean data) {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraList.clear();
		cameraList = null;
		releasePower();
        if(mPresenter.getTFPresenter() != null){
            mPresenter.onTfVideoPresenterDestroy();
        }
        if (controlWindow!=null && controlWindow.isShowing()) {
            try {
                controlWindow.dismiss();
            }catch (Exception e){}
        }
        controlWindow = null;
	}

    /*** 接收录像上报事件通知 */
    private Event event = new Event() {
		
		// Shows the alarm text over the video. MSG_ALARM_SHOW hides it 4 s later and cancels
		// notification 1000.
		@Override
		public void alarmEvent(BCamera bCamera, final String msg, final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    record_timeer_txt.setText(msg);
                    record_timeer_txt.setVisibility(View.VISIBLE);
                    Msghandler.sendEmptyMessageDelayed(MSG_ALARM_SHOW,4000);
                }
            });
		}
	}; 
	
	/**
	 * Toggles local recording. Starting resets the clock and sends tick 0 at once, then starts the
	 * recording on a pool thread; an empty path from the presenter sends message 1, which resets
	 * the timer and the flag. Stopping cancels pending ticks and passes the saved path to
	 * stopRecord.
	 */
	private void recordVideo(){
		if(!isRecorder){
			isRecorder = true;
			record_timeer_txt.setText("");
			secTimer = 0;
			minTime = 0;
			recordTimer.sendEmptyMessage(0);
			poolExecutor.execute(new Runnable() {
				@Override
				public void run() {
					recordPath = mPresenter.startRecord(0, 0);
                    if(TextUtils.isEmpty(recordPath)){
                        recordTimer.sendEmptyMessage(1);
                    }
				}
			});
		}else{
			secTimer = 0;
			minTime = 0;
			isRecorder = false;
			recordTimer.removeMessages(0);
			mPresenter.stopRecord(recordPath);
			record_timeer_txt.setVisibility(View.GONE);
			record_timeer_txt.setText("");
		}
		
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if(isRecorder){
				showToast(getTextString(R.string.camera_record_show));
				return true;
			}
			finish();
    	}
        return super.onKeyDown(keyCode, event);
    } 
    
    /**
     * Toggles playback audio. Turning it on runs on a pool thread; turning it off runs through
     * runOnUiThread.
     */
    private void openAudio(){
    	if(!isPlayAudio){
    		isPlayAudio = true;
    		image_audio_iv.setImageResource(R.mipmap.play_audio_open);
    		poolExecutor.execute(new Runnable() {
				@Override
				public void run() {
					mPresenter.openPlaybackRecordAudio(); 
				}
			});
    	}else{
    		isPlayAudio = false;
    		image_audio_iv.setImageResource(R.mipmap.play_audio_close);
    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
		    		mPresenter.stopPlaybackRecordAudio();
				}
			});
    	}
    }
    
    /**
     * Shares isPlayAudio with the audio toggle, so opening talk marks audio as off.
     */
    private void openTalk(){
		if(isPlayAudio){
			virbate();
			isPlayAudio = false;
			talk_iv.setImageResource(R.mipmap.play_talk_pressed);
			mPresenter.openTalk();
		}else{
			isPlayAudio = true;
			talk_iv.setImageResource(R.mipmap.play_talk_normal);
			mPresenter.closeTalk();
		}
	}
    
    /**
     * isFastClick debounces this. With storage mounted, it asks the render to capture the next
     * frame, which arrives in the render listener's takeImage. It also plays the shutter sound and
     * releases the player once the sound finishes. The success toast shows without waiting for the
     * save.
     */
    private void takePicture(){
    	if (CommonUtils.isFastClick()) {
    		return;
    	}
		if(FileUtil.isSDCardMounted()){
			render.setTakeImage(true);
			try {
				mediaPlayer = MediaPlayer.create(this, R.raw.photoshutter);
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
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
		}else{
			showToast(getResources().getString(R.string.camera_play_no_sd));
		}
	}
    
    /**
     * On a pool thread this stops playback, posts MSG_RECORE_LOADING to open the progress dialog,
     * gives the presenter the expected size and starts the download. A non-null savePath marks a
     * download in progress for the cancel paths in onProgressOnResult and cameraOnLineStatusShow.
     */
    private void recordLoad(){
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if(curDrawPoint.getFilePath() != null){
					if(mPresenter.isTfPlayBack()){
						mPresenter.stopTFRecord();
					}
					Msghandler.sendEmptyMessage(MSG_RECORE_LOADING);
					mPresenter.setbRecordLoading(true,curDrawPoint.getRecord_size());
					savePath = mPresenter.startLoadRecord(curDrawPoint.getFilePath());
				}
			}
		});
    }

	@Override
	public void onSelectedDate(final int year, final int month, final int day) {
		setLoadText(year,month,day);
		tf_calendar_ly.hideCalendarView2();
		tf_calendar_ly.setVisibility(View.GONE);
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mPresenter.loadTfVideo(year,month,day);
			}
		});
	}
	
	/**
	 * No zero padding is added; the yyyy-MM-dd parse in drawRecordTimePoint still reads
	 * single-digit fields.
	 */
	private void setLoadText(int year,int month,int day) {
		String dateStr = (year + "-" + month + "-" + day);
		txt_data_id.setText(dateStr);
	}
	
	/**
	 * Shows today's date, with the day padded to two digits, and loads today's records. This is
	 * the last step of the startup chain reached from MSG_TF_LOAD_VIDEO.
	 */
	private void loadTfVideo() {
		final Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		String dateStr = (curYear + "-" + curMonth + "-" + String.format("%02d", curDay));
		txt_data_id.setText(dateStr);
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mPresenter.loadTfVideo(c.get(Calendar.YEAR),c.get(Calendar.MONTH) + 1,c.get(Calendar.DAY_OF_MONTH));
			}
		});

	}

	/**
	 * Turns a record's start time in epoch seconds into its second within the day shown in
	 * txt_data_id, then adds it to the timeline. Example: with that day's midnight at T seconds, a
	 * record at T+3725 sits at 3725. curDrawPoint is overwritten with the record and player
	 * position 0. On a parse failure nothing is added or selected. The return value is always 0.
	 */
	private int drawRecordTimePoint(long time,int recordLen,int type,String path,long record_size) {
		
		String dateStr = txt_data_id.getText().toString();
		String timeStr = dateStr + " " + "00:00:00";
		
		Calendar curTime = Calendar.getInstance();
		SimpleDateFormat longTimeSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		
		try {
            int timePos = 0;

			// seconds from the start of the selected day
			timePos = (int)(time - longTimeSdf.parse(timeStr).getTime() / 1000);
			
			DrawPoint drawPoint = new DrawPoint(timePos,recordLen,type,path,record_size);
			if(scaleview!=null){
				scaleview.AddPoint(drawPoint);
			}
			curDrawPoint.setFilePath(path);
			curDrawPoint.setRecord_size(record_size);
			curDrawPoint.setTimeLen(recordLen);
			curDrawPoint.setType(type);
			curDrawPoint.setPosion(timePos);
            curDrawPoint.setPlayerPos(0);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int secTimer = 0;
	private int minTime = 0;
	/**
	 * Recording clock. Message 0 adds a second, carries 60 seconds into a minute, shows mm:ss and
	 * schedules the next tick; it stops by itself once isRecorder is false. Any other message
	 * resets the clock and the flag.
	 */
	private Handler recordTimer = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				if(!isRecorder){
					return;
				}
				secTimer++;
				if(secTimer == 60){
					minTime++;
					secTimer = 0;
				}

				String showSecs = "";
				String time = "";
				if(minTime >= 10){
					time += minTime;
				}else{
					time += "0" + String.valueOf(minTime);
					
				}
				if(secTimer >= 10){
					showSecs += secTimer;
				}else{
					showSecs += "0" + String.valueOf(secTimer);
					
				}
				time += ":" + showSecs;
				record_timeer_txt.setText(time);
				record_timeer_txt.setVisibility(View.VISIBLE);
				// Ticks every 1000 ms. minTime 3 and secTimer 7 display as "03:07".
				// Minutes above 99 show three digits.
				recordTimer.sendEmptyMessageDelayed(0, 1000);
			}else{
				secTimer = 0;
				minTime = 0;
				isRecorder = false;
				recordTimer.removeMessages(0);
				record_timeer_txt.setVisibility(View.GONE);
			}
		};
	};
	
	
	/**
	 * Path returned by startLoadRecord. It is non-null while a download runs, and each path that
	 * stops a download sets it back to null.
	 */
	private String savePath = null;
	/**
	 * Main-thread dispatcher for the codes above; startup, the info panel, download progress and
	 * seek bar updates all pass through it.
	 */
	private Handler Msghandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ALARM_SHOW:
				record_timeer_txt.setText("");
				record_timeer_txt.setVisibility(View.GONE);
				mCustomMgr.cancel(1000);
				break;
			case MSG_RECORE_SHOW:
				mCustomMgr.cancel(1000);
				int support_tfvideo = msg.arg1;
				break;
			// Picks a label for record types 3 to 10. Other types keep the previous label but
			// still show the panel.
			case MSG_RECORE_DATA:
				if(curDrawPoint.getRecord_size() != 0 && curDrawPoint.getType() != -1){
					switch (curDrawPoint.getType()) {
					case 3:
							txt_record_type.setText(R.string.type_alarm_video);
						break;
					case 4:
                        txt_record_type.setText(R.string.type_tf_video);
						break;
					case 5:
                        txt_record_type.setText(R.string.record_alarm_montion);
						break;
					case 6:
                        txt_record_type.setText(R.string.alerm_gpio_lable);
						break;
					case 7:
                        txt_record_type.setText(R.string.record_alarm_audio);
						break;
					case 8:
                        txt_record_type.setText(R.string.record_alarm_pir);
						break;
					case 9:
						txt_record_type.setText(R.string.record_alarm_433);
						break;
					case 10:
						txt_record_type.setText(R.string.record_alarm_doorbell);
						break;
					default:
						break;
					}
					Msghandler.sendEmptyMessage(MSG_RECORE_PLAY);
				}else{
					Msghandler.sendEmptyMessage(MSG_NO_RECORD_DATA);
				}
				break;
			// Shows the opening status text with the reconnect animation, the record's start time
			// and its length as mm:ss. Example: 125 seconds gives 02:05.
			case MSG_RECORE_PLAY:
				showCameraStatusTxt(true,CameraRecordPreview.this.context.getResources().getString(R.string.record_search_openrate));
                relativelayout_record_tool.setVisibility(View.VISIBLE);
                layout_no_record_data.setVisibility(View.GONE);

                txt_data_time_id.setText(curDrawPoint.getStrCurTime());

                int min = curDrawPoint.getTimeLen() / 60;
                int sec = curDrawPoint.getTimeLen() % 60;
                String str = String.format("%02d:%02d", min, sec);
                txt_record_size_time.setText(str);
                relative_record_id.setVisibility(View.VISIBLE);
				break;
			case MSG_RECORE_LOADING:
                loadingProgress();
				break;
			case MSG_RECORD_LOADING:
                if(recordLoadDialog != null){
                    recordLoadDialog.showProgressBar(msg.arg1);
                }
				break;
			// Resets to the empty state. Max 0 makes getSeekBarTimePos return 0.
			case MSG_NO_RECORD_DATA:
				txt_record_size_time.setText("00:00");
				relative_record_id.setVisibility(View.GONE);
				layout_no_record_data.setVisibility(View.VISIBLE);
				seekBar_playback.setProgress(0);
				seekBar_playback.setMax(0);
				break;
            // Startup chain: camera initialisation first, then today's record load in the next
            // message.
            case MSG_TF_CAMERA_INIT:
                mPresenter.initCamera(camHandler);
                Msghandler.sendEmptyMessage(MSG_TF_LOAD_VIDEO);
                break;
            case MSG_TF_LOAD_VIDEO:
                loadTfVideo();
                break;
            // Advances the seek bar by arg1 and stores the new position in curDrawPoint. When the
            // bar is at 0 but the record has a saved player position, the bar jumps to that
            // position plus arg1 and the timeline moves at once. Otherwise the timeline moves only
            // when the second within the minute reaches 55.
            case MSG_UPDATE_SEEKBAR:
                int recorderLen = msg.arg1;

                if(seekBar_playback != null){
                    showCameraStatusTxt(false, CameraRecordPreview.this.context.getResources().getString(R.string.record_search_openrate));
                    int curPro = seekBar_playback.getProgress();

                    if(curPro == 0 && curDrawPoint != null && curDrawPoint.getPlayerPos()!=0){//从其它片段进入的
                        int progerss = curDrawPoint.getPlayerPos();
                        seekBar_playback.setProgress(progerss + recorderLen);
                        curDrawPoint.setPlayerPos(progerss+recorderLen);
                        int cur = getSeekBarTimePos(seekBar_playback);
                        int curTime = curDrawPoint.getCurTimes() + cur;
                        moveScaleView(curTime);//设置当前时间 实时移动刻度条;
                    }else{
                        int progerss = curPro;
                        curDrawPoint.setPlayerPos( progerss + recorderLen);
                        seekBar_playback.setProgress(progerss + recorderLen);
                        int cur = getSeekBarTimePos(seekBar_playback);
                        int mCurSec = cur % 60;
                        int curTime = curDrawPoint.getCurTimes() + cur;
                        if(mCurSec == 55){
                            moveScaleView(curTime);//设置当前时间 实时移动刻度条;
                        }
                    }
                }
                break;
            }
		}
	};
	/**
	 * Called back by the download dialog. A running download is stopped in both branches, but the
	 * dialog is dismissed only for a positive position. Playback then restarts at the current seek
	 * bar progress.
	 */
	@Override
	public void onProgressOnResult(int position) {
            if (position>0 && savePath!= null) {
                mPresenter.stopLoadRecord(curDrawPoint.getFilePath(),savePath);
                savePath = null;
                if(recordLoadDialog != null){
                    recordLoadDialog.dismiss();
                }
            }else if(savePath != null){
                mPresenter.stopLoadRecord(curDrawPoint.getFilePath(),savePath);
                savePath = null;
            }
            playTFRecord(seekBar_playback.getProgress());
	}
	
	/**
	 * Play starts at the saved player position and hides the button; stop shows the button with
	 * the pause image.
	 */
	private void changePlayOrPlayBack() {
		if (!mPresenter.isTfPlayBack()) {
			if (curDrawPoint != null) {
				playTFRecord(curDrawPoint.getPlayerPos());
				img_play.setVisibility(View.GONE);
			}
		}else {
			stopTFRecord();
			img_play.setBackgroundResource(R.mipmap.record_pause);
			img_play.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing without a selected path. The first call builds the TF presenter; later calls
	 * stop any current playback and then play the path, both on a pool thread. The UI part runs at
	 * once: the end time label is filled, the bar is reset to 0 with max set to the record size,
	 * and pos becomes the saved player position. isLoadComplete is cleared so that touches wait
	 * for the first new frame.
	 */
	public void playTFRecord(final int pos) {
		if(curDrawPoint.getFilePath() != null && !"".equals(curDrawPoint.getFilePath())){
			isLoadComplete = false;
			if(mPresenter.getTFPresenter() == null){
				poolExecutor.execute(new Runnable() {
					@Override
					public void run() {
                        mPresenter.createTFPresenter(render,curDrawPoint.getFilePath(),pos);
					}
				});
			}else{
				poolExecutor.execute(new Runnable() {
					@Override
					public void run() {
                        if (mPresenter.isTfPlayBack()){
                            mPresenter.stopTFRecord();
                        }
						mPresenter.playTFRecord(render,curDrawPoint.getFilePath(), pos);
						isLoadComplete = false;
                    }
				});
			}
			img_play.setBackgroundResource(R.mipmap.record_play);
	    	img_play.setVisibility(View.GONE);
            int min = curDrawPoint.getTimeLen() / 60;
            int sec = curDrawPoint.getTimeLen() % 60;
            String str = String.format("%02d:%02d",min,sec);
	    	txt_playback_endtime.setText(str);
	    	txt_playback_endtime.setVisibility(View.GONE);
			seekBar_playback.setProgress(0);
			curDrawPoint.setPlayerPos(pos);
			seekBar_playback.setMax((int)curDrawPoint.getRecord_size());
			layout_play_record.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts the stop to a pool thread, so playback may still be running when this returns.
	 */
	public void stopTFRecord() {
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mPresenter.stopTFRecord();
			}
		});
	}

	public void showCameraStatusAnim(boolean show){
		if(show){
			reconnect_bnt.startAnimation(refrenshVideoAnim);
			reconnect_bnt.setVisibility(View.VISIBLE);
		}else{
			reconnect_bnt.clearAnimation();
			reconnect_bnt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Releasing the thumb restarts playback from the new progress.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		playTFRecord(seekBar.getProgress());
	}
	
	/**
	 * Maps bar progress to seconds into the record: progress/max rounded to 6 places, times the
	 * record length, truncated. Example: 500 of 2000 on a 120 s record gives 30. With max 0 the
	 * ratio is NaN or infinite, BigDecimal throws, and 0 is returned.
	 */
	public int getSeekBarTimePos(SeekBar mSeekBar){
		int pTime = 0;
		try {
			double ratio = (mSeekBar.getProgress()*1.0) / (mSeekBar.getMax()*1.0);
			BigDecimal decimal = new BigDecimal(ratio);  
			
			double rounded = decimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();  		
			pTime = (int) (rounded * curDrawPoint.getTimeLen());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pTime;
	}
	
	/**
	 * Builds the popup shown during PTZ commands; a touch outside it closes it.
	 */
	public void initShowControlWindow(){
		View controlView = LayoutInflater.from(this).inflate(R.layout.control_camear_window, null);
		control_item = (TextView)controlView.findViewById(R.id.textView1_play);
		controlWindow = new PopupWindow(controlView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		controlWindow.setBackgroundDrawable(new ColorDrawable(0));
		controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				controlWindow.dismiss();
			}
		});
		controlWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				if (ev.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					controlWindow.dismiss();
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Waits 100 ms, then swallows the tap while zoomed or during a PTZ command.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if(render.isZoom()){
			return false;
		}
		if (isControlCamera) {
			return false;
		}
		return super.onSingleTapUp(e);
	}
	

	 
	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		 if(render.isZoom()){
				return false;
			}
		 if(e1 == null || e2 == null){
			 return false;
		 }
		 float x1 = e1.getX();
		 float x2 = e2.getX();
		 float y1 = e1.getY();
		 float y2 = e2.getY();
		 float x = 0, y = 0;
		 if (x1 > x2){
			 x = x1 - x2;
		 }else{
			 x = x2 - x1;
		 }
		 if (y1 > y2){
			 y = y1 - y2;
		 }else{
			 y = y2 - y1;
		 }
		 // the swipe direction selects the PTZ command
		 if( x> y){
			 if (x1 > x2) {
				 if (x > 100) {
					if(!isControlCamera){
						new ControlCameraTask(6).execute();
					}
				 }
			 }else if(x1 < x2){
				 if (x > 100) {
					 if (!isControlCamera) {
						 new ControlCameraTask(4).execute();
					 }
				 }
			 }	 
		 }else{
			 if (y1 > y2) {
				 if (y > 100) {
					 if (!isControlCamera) {
						 new ControlCameraTask(2).execute();
					 }
				 }
			 }else if(y1 < y2){
				 if (y > 100) {
					 if (!isControlCamera) {
						 new ControlCameraTask(0).execute();
					 }
				 }
			 }	 
		 }
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	 
	/**
	 * Runs one PTZ move. The popup shows on the UI thread; the background step sends type, waits 1
	 * s and sends type+1; onPostExecute clears isControlCamera and hides the popup. Types other
	 * than 0, 2, 4 and 6 send nothing.
	 */
	private class ControlCameraTask extends AsyncTask< Void, Void, Integer>{
		
		private int type;
		
		public ControlCameraTask(int type){
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isControlCamera = true;
			if (type != 6 && type != 4 && type != 0 && type != 2) {
				control_item.setText("");
			}
			 if (controlWindow!=null && controlWindow.isShowing()) {
		                controlWindow.dismiss();
		    }
			int[] location = new int[2];
			 if (controlWindow!=null && !controlWindow.isShowing()) {
		    	gls_view.getLocationOnScreen(location);
		     }
		    controlWindow.showAtLocation(gls_view, Gravity.TOP, location[0], -controlWindow.getHeight()/2);
		}

		// sends the PTZ command, waits a second, then sends its paired command
		@Override
		protected Integer doInBackground(Void... params) {
			isControlCamera = true;
			if (type == 6) {
				mPresenter.ControlCameraPTZ(6);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPresenter.ControlCameraPTZ(7);
			}else if (type == 4) {
				mPresenter.ControlCameraPTZ(4);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPresenter.ControlCameraPTZ(5);
			}else if (type == 0) {
				mPresenter.ControlCameraPTZ(0);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPresenter.ControlCameraPTZ(1);
			}else if (type == 2) {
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
			 if (controlWindow!=null && controlWindow.isShowing()) {
				 try {
					 controlWindow.dismiss();
				 }catch (Exception e){}
			 }
	    }
	}

	/**
	 * Clears the selection and stops any running playback, then empties the timeline and centres
	 * it at 0. Called before a new day's records are drawn.
	 */
	private void reSetScaleView(){
		if(mPresenter.isTfPlayBack()){
			if(curDrawPoint != null){
				curDrawPoint.setType(-1);
				curDrawPoint.setPosion(0);
                curDrawPoint.setPlayerPos(0);
			}
			stopTFRecord();
		}
		if(scaleview!=null){
			scaleview.setCenterNum(0);
			scaleview.clearPoint();
			scaleview.refreshCanvas();
		}
	}

    int oldtime = 0;
    int longsize = 0;
    boolean bUpdataSekebar = false;

    /**
     * Opens a new progress dialog for a download with the running count at 0; the dialog reports
     * back through onProgressOnResult.
     */
    private void loadingProgress(){
        tfRecordLoaded = 0;
        recordLoadDialog = new RecordLoadDialog(CameraRecordPreview.this,getTextString(R.string.record_loading_other_openrate),"");
        recordLoadDialog.progressBarInterface = CameraRecordPreview.this;
        CameraRecordPreview.this.setProgressBarIndeterminateVisibility(true);
        recordLoadDialog.show();
    }

}

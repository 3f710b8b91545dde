/*
 * Plays recordings stored on a camera's TF card. The intent supplies a camera ID, a JSON array of
 * records and the index to start with; initData parses the array in the background, fills the list
 * and asks the presenter to start playing into the GL renderer. The presenter reports progress
 * through playPos and first frames through loadComplete, while freshHandler copies progress to the
 * seek bar once a second and detects the end of a record. position, progress, isPause and
 * isLoadComplete are shared by UI listeners, both handlers, presenter callbacks and the pool
 * thread that switches records in onItemClick.
 */
package com.camera.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renretia.util.LogUtil;
import com.camera.adapter.CameraPlayTfListAdapter;
import com.camera.bean.RecordBean;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放TF卡录像
 * 
 */
public class CameraPlayTfVideoActivity extends
		MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter>
		implements ICameraPlayTfVideoView, ShaderRender.RenderListener,
		AdapterView.OnItemClickListener {
	private View back_btn;
	private GLSurfaceView gls_view;
	private ShaderRender render;
	private TextView camera_status_txt;
	private ListView record_list_item;
	private CameraPlayTfListAdapter tfListAdapter;
	/**
	 * The adapter is built on this same list object, so adding entries and notifying the adapter
	 * is enough to show them.
	 */
	private List<RecordBean> recordList = new ArrayList<RecordBean>();
	private SeekBar play_record_seekbar;
	private ImageView pause_btn;
	private String camID;
	/**
	 * Index in recordList of the record being played; starts from the "position" extra.
	 */
	private int position;
	/**
	 * False until the first frame after a start or reset has been shown.
	 */
	private boolean isLoadComplete = false;
	/**
	 * Last playback position, in the same unit as the record size, since the seek bar maximum is
	 * set to that size.
	 */
	private int progress = 0;
	/**
	 * While true, playPos ignores updates and freshHandler stops re-posting itself.
	 */
	private boolean isPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.camera_play_tfvideo_sreen);
		// initView runs before initData because the parse result is applied to the adapter, list
		// view and seek bar it creates.
		initView();
		camID = getIntent().getStringExtra("camID");
		String arrData = getIntent().getStringExtra("arrData");
		// Defaults to 0 when the extra is missing.
		position = getIntent().getIntExtra("position", 0);
		initData(arrData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The refresh loop and a pending reset end with the screen.
		freshHandler.removeCallbacksAndMessages(null);
		resetHandler.removeCallbacksAndMessages(null);
		// The list may still be empty here, for example when parsing has not finished or found
		// nothing, so the index is checked before stopping the current record.
		if (position < recordList.size()) {
			RecordBean bean = recordList.get(position);
			mPresenter.stopTfRecord(bean.getFileName());
		}
		// Pairs with registerReceiver in initView.
		unregisterReceiver(headSetPlugListenner);
		mPresenter.onDestory();
	}

	private void initData(final String arrData) {
		// JSON is parsed off the UI thread into a list of its own; the adapter's list takes the
		// entries and is notified only in onPostExecute. A JSONException stops parsing but keeps
		// the entries already added.
		new AsyncTask<String, Void, Void>() {
			private final List<RecordBean> parsed = new ArrayList<RecordBean>();

			@Override
			protected Void doInBackground(String... params) {
				String arrData = params[0];
				// A null or empty string leaves the list empty, which makes onPostExecute finish
				// the screen.
				if (TextUtils.isEmpty(arrData))
					return null;
				try {
					JSONArray array = new JSONArray(arrData);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						RecordBean recordBean = new RecordBean();
						// Each object needs "path", "size" and "time"; a missing key throws
						// JSONException and ends the loop.
						recordBean.setFileName(obj.getString("path"));
						recordBean.setSize(obj.getInt("size"));
						recordBean.setTime(obj.getLong("time"));
						// The starting record is marked selected so the list highlights it.
						if (i == position) {
							recordBean.setSelected(true);
						}
						parsed.add(recordBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				recordList.addAll(parsed);
				if (recordList.size() == 0) {
					finish();
					return;
				}
				tfListAdapter.notifyDataSetChanged();
				record_list_item.setSelection(position);
				// The seek bar spans the record size, which is also the limit freshHandler
				// compares progress with.
				play_record_seekbar.setMax(recordList.get(position).getSize());
				showStatusText();
				mPresenter.initPresenter(camID, render, recordList
						.get(position).getFileName());
				// First progress tick one second after playback is requested.
				freshHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}.execute(arrData);
	}

	private void initView() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		headSetPlugListenner = new HeadSetPlugListenner();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headSetPlugListenner, intentFilter);
		// Sets the music stream to 80 percent of its maximum.
		autoSetAudioVolumn(0.8f);
		back_btn = findViewById(R.id.back_btn);
		gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
		render = new ShaderRender(gls_view);
		gls_view.setRenderer(render);
		// Makes this activity receive loadComplete from the renderer.
		render.setListener(this);
		camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
		record_list_item = (ListView) findViewById(R.id.record_list_item);
		tfListAdapter = new CameraPlayTfListAdapter(this, recordList);
		play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
		pause_btn = (ImageView) findViewById(R.id.pause_btn);
		record_list_item.setAdapter(tfListAdapter);
		record_list_item.setOnItemClickListener(this);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pause_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing stops the stream; resuming starts it again from the saved progress.
				RecordBean bean = recordList.get(position);
				if (!isPause) {
					isPause = true;
					mPresenter.stopTfRecord(bean.getFileName());
					pause_btn.setImageResource(R.mipmap.record_pause);
				} else {
					isPause = false;
					mPresenter.playTfRecord(render, bean.getFileName(),
							progress);
					pause_btn.setImageResource(R.mipmap.record_play);
					// Pending ticks are removed before scheduling so only one refresh loop runs.
					freshHandler.removeMessages(0);
					freshHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});

		play_record_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Seeks to where the user released the thumb and restarts refreshing;
						// progress is read from the bar because playPos ignored updates during the
						// drag.
						RecordBean bean = recordList.get(position);
						progress = seekBar.getProgress();
						mPresenter.playTfPos(bean.getFileName(), progress);
						pause_btn.setImageResource(R.mipmap.record_play);
						isPause = false;
						freshHandler.removeMessages(0);
						freshHandler.sendEmptyMessageDelayed(0, 1000);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Freezes progress during the drag so playPos and freshHandler do not move
						// the thumb.
						isPause = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});
		gls_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves touches on the video view unconsumed.
				return false;
			}
		});
	}

	@Override
	protected CameraPlayTfVideoPresenter createPresenter() {
		return new CameraPlayTfVideoPresenter();
	}

	@Override
	public void takeImage(byte[] data, int w, int h) {
	}

	@Override
	public void cameraOnLineStatusShow(String statusString) {
	}

	@Override
	public void hideOnlineStatusView() {
		// Posted to the UI thread so it can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				camera_status_txt.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void cameraOnlinePlay(long camHandler, String url) {
	}

	@Override
	public void playPos(int pos) {
		// Updates are dropped while paused or dragging, so the value the user chose is kept.
		if (!isPause) {
			LogUtil.printLog("pos =====" + pos);
			progress = pos;
		}
	}

	/**
	 * Created on the UI thread, so its messages are handled there even when posted from the pool
	 * thread in onItemClick. It readies state for the newly chosen record: the next loadComplete
	 * may reveal the view again, audio stays off until then, and the seek bar takes the new size.
	 */
	private Handler resetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoadComplete = false;
			isPause = false;
			mPresenter.setIsPlayAudio(false);
			render.setListener(CameraPlayTfVideoActivity.this);
			play_record_seekbar.setMax(recordList.get(position).getSize());
		}
	};

	/**
	 * Only the first callback after each reset shows the view and enables audio. resetHandler clears
	 * isLoadComplete again.
	 */
	@Override
	public void loadComplete(int frame, int width, int height) {
		runOnUiThread(new Runnable() {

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

	@Override
	protected void headPlugIn() {
		if (null != audioManager) {
			audioManager.setWiredHeadsetOn(true);
		}
	}

	@Override
	protected void headPlugOut() {
		if (null != audioManager) {
			audioManager.setWiredHeadsetOn(false);
		}
	}

	/**
	 * Pushes progress to the seek bar each second. At the end of a record (progress >= size) it
	 * shows "finish", stops playback and resets progress to 0. It re-posts itself only while not
	 * paused; once a tick sees isPause, the loop ends until play, the end of a seek or onItemClick
	 * schedules it again.
	 */
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isPause) {
				play_record_seekbar.setProgress(progress);
				RecordBean bean = recordList.get(position);
				int size = bean.getSize();
				// Example: with size 120, a progress of 120 shows "finish", stops the record and
				// sets progress to 0, so the next tick moves the bar back to 0.
				if (progress >= size) {
					if (null != camera_status_txt) {
						camera_status_txt.setVisibility(View.VISIBLE);
						camera_status_txt.setText("finish");
					}
					mPresenter.stopTfRecord(bean.getFileName());
					progress = 0;
					pause_btn.setImageResource(R.mipmap.record_pause);
				}
				// Re-posted while not paused, which keeps the loop running after a record finishes
				// too.
				freshHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition,
			long id) {
		final RecordBean bean = (RecordBean) adapterView.getItemAtPosition(clickedPosition);
		// Clicking the record already playing does nothing.
		if (bean.isSelected())
			return;
		// preBean is taken before position changes so the pool thread stops the old record.
		final RecordBean preBean = recordList.get(position);
		preBean.setSelected(false);
		bean.setSelected(true);
		tfListAdapter.notifyDataSetChanged(); // 刷新
		position = clickedPosition;
		progress = 0;
		showStatusText();// 再次显示加载中
		// Detached so that frames from the old stream cannot reveal the view early. resetHandler
		// reattaches it after 4 s.
		render.setListener(null);// 取消监听，稍后重新监听
		gls_view.setVisibility(View.GONE);
		play_record_seekbar.setProgress(progress);
		pause_btn.setImageResource(R.mipmap.record_play);
		// Runs off the UI thread because it sleeps. Timeline: the old record stops at 0 s, the new
		// one starts at about 1 s from progress 0, and both handlers fire 4 s later, at about 5 s,
		// restoring the listener and the refresh loop.
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mPresenter.stopTfRecord(preBean.getFileName());
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Audio stays off until loadComplete for the new stream, after resetHandler runs,
				// turns it on.
				mPresenter.setIsPlayAudio(false);
				mPresenter.playTfRecord(render, bean.getFileName(), progress);
				resetHandler.sendEmptyMessageDelayed(0, 4000);
				freshHandler.removeMessages(0);
				freshHandler.sendEmptyMessageDelayed(0, 4000);
			}
		});
	}

	/**
	 * Shows the loading message; loadComplete hides it through hideOnlineStatusView.
	 */
	private void showStatusText() {
		camera_status_txt.setText(getTextString(R.string.camera_load_stream));
		camera_status_txt.setVisibility(View.VISIBLE);
	}

}

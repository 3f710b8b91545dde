/*
 * Runs a camera live view, either in one full window or in a grid of four windows, and handles the
 * camera's controls, snapshots, recordings and TF-card recording lists. Camera events arrive
 * through the overridden callbacks and reach the view either directly or through freshHandler,
 * while blocking BCamera calls go to poolExecutor. The field camera is the active camera:
 * playStream sets it, and most controls act on it. The grid lives in fourCameraList as four
 * single-entry maps keyed by CAM_KEY, where an empty map is an empty slot. The grid methods expect
 * initData, which initCamera starts on the pool, to have built that list, and onDestory saves the
 * occupied slots for the next start.
 */
package com.camera.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.renretia.util.StringUtil;
import com.camera.bean.Contants;
import com.camera.component.ShaderRender;
import com.camera.decode.AvcUtils;
import com.camera.utils.CustomAudioRecorder;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraPlayView;
import com.wiseecamera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the recorder's AudioRecordResult, so captured microphone data comes back through
 * AudioRecordData and is sent to the camera as talk data.
 */
public class CameraPlayPresenter extends BasePresenter<ICameraPlayView>
		implements CustomAudioRecorder.AudioRecordResult {

	/**
	 * Stream resolution passed to every playStream call. changeResolution updates it, so later
	 * grid and full-view starts keep the chosen value.
	 */
	private int resolution = 1;
	/**
	 * True while the grid is shown: showFourCamera sets it and showFullCamera clears it.
	 * playCamera and onCameraStatusChangeEvent pick their grid path or their single-view path from
	 * it.
	 */
	private boolean isFourView = false;
	/**
	 * Preference key for the JSON array of device IDs that onDestory writes and initData reads
	 * back.
	 */
	private static final String CACHE_CAM = "cache_cam";
	/**
	 * The only key used in each slot map, so a slot either holds its camera under this key or is
	 * empty.
	 */
	private static final Long CAM_KEY = 1L;
	/**
	 * Holds exactly four slot maps once initData has run, where index i is window position i + 1.
	 * It is null before initData and again after onDestory.
	 */
	private List<Map<Long, BCamera>> fourCameraList = null;
	private BCamera camera;
	/**
	 * Created in initCamera with this presenter as its callback; openTalk starts it and closeTalk
	 * stops it.
	 */
	private CustomAudioRecorder audioRecorder = null;
	/**
	 * Created with no looper argument, so handleMessage, and with it every view call below, runs
	 * on the looper of the thread that built the presenter. Message what 0 carries a status text
	 * in obj and the window in arg2. Message what 1 carries the camera handle in obj and the
	 * status in arg1. Message what 2 carries the handle and the window to start playing.
	 */
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The view may be unbound between the post and the delivery, so such messages are
			// dropped.
			if (null == getIView()) {
				return;
			}
			if (msg.what == 0) {// 在线状态不为1
				int position = msg.arg2;

				getIView().cameraOnLineStatusShow((String) msg.obj, position);
			} else if (msg.what == 1) {// 设备在线状态(刷新在线摄像机列表)
				int status = msg.arg1;

				long camHandler = (long) msg.obj;
				getIView().cameraStatusChange(camHandler, status);
			} else if (msg.what == 2) {// 在线视频播放
				long camHandler = (long) msg.obj;
				int position = msg.arg2;
				getIView().cameraOnlinePlay(camHandler, position);
			}
		}
	};

	public String version;
	/**
	 * Collects the TF-card entries of one listing until totalCount of them have arrived; groupData
	 * empties it again.
	 */
	private List<MessageBean> msgList = new ArrayList<>();
	/**
	 * Counts the entries received so far in the current listing and is reset to 0 once it reaches
	 * totalCount.
	 */
	private int recordCount = 0;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the TF playback presenter and the path it plays, so onTfVideoPresenterDestroy can stop
	 * that path before destroying it.
	 */
	private CameraPlayTfVideoPresenter mTFPresenter = null;
	private String RecordPath = null;
	private MessageDao messageDao;
	private static final int AUDIO_BUFFER_START_CODE = 0x00ff00ff;

	/**
	 * camera is null only before the first setup, so the recorder, the DAO and the grid list are
	 * created once. The stream always starts at position 0, the single view.
	 */
	public void initCameraPlay(long camHandler, ShaderRender shaderRender) {
		if (null == camera) {
			initCamera(camHandler);
		}
		playStream(camHandler, shaderRender, resolution, 0);
	}

	/**
	 * cameraLoadComplete gets the camera list at once, but the grid list is filled later on the
	 * pool, so fourCameraList can still be null right after this returns.
	 */
	public void initCamera(long camHandler) {
		camera = cameraManager.getCamera(camHandler);
		messageDao = MessageDao.getInstance(context);
		audioRecorder = new CustomAudioRecorder(this);
		if (getIView() != null) {
			getIView().cameraLoadComplete(cameraManager.getCameraList());
		}
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Restores the cached four-view cameras and pads the list to four slots.
	 * 
	 * @throws JSONException
	 */
	private void initData() throws JSONException {
		// Builds a new list on each call. The cached IDs are read in order, so the first ID takes
		// window 1.
		fourCameraList = new ArrayList<>();
		String cacheCam = PreferencesUtil.getString(context, CACHE_CAM, "");
		if (!StringUtil.isEmpty(cacheCam)) {
			JSONArray array = new JSONArray(cacheCam);
			int count = array.length();
			// At most four IDs are restored, even when the cache holds more.
			if (count >= 4) {
				count = 4;
			}
			for (int i = 0; i < count; i++) {
				String camID = array.getString(i);
				LogUtil.printLog(" +++++++++load camID == " + camID);
				// IDs the manager doesn't know are skipped, and the padding below makes up the
				// count, so the restored cameras move up toward window 1.
				BCamera b = cameraManager.getCamera(camID);
				if (b != null) {
					// Adding i keeps the restore order in sortTime, so later entries count as
					// placed later and putCameraForPosition replaces the first restored camera
					// first. Example: three IDs get now, now+1 and now+2.
					b.setSortTime(System.currentTimeMillis() + i);
					Map<Long, BCamera> map = new HashMap<>();
					map.put(CAM_KEY, b);
					if (fourCameraList != null) {
						fourCameraList.add(map);
					}
				}
				try {
					// Each entry is followed by a 100 ms pause, so restoring four cameras takes
					// about 0.4 s on the pool thread.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (fourCameraList != null) {
				// Pads the list to four slots. Example: with two cameras restored, fCount is 2 and
				// two empty maps are appended.
				int fCount = 4 - fourCameraList.size();
				for (int i = 0; i < fCount; i++) {
					Map<Long, BCamera> map = new HashMap<>();
					if (fourCameraList != null) {
						fourCameraList.add(map);
					}
				}
			}
		} else {
			// With no cache, the grid starts as four empty slots.
			for (int i = 0; i < 4; i++) {
				Map<Long, BCamera> map = new HashMap<>();
				if (fourCameraList != null) {
					fourCameraList.add(map);
				}
			}
		}
	}

	/**
	 * Sound and stream are closed before the reconnect, all on the pool thread; a handle the
	 * manager doesn't know does nothing.
	 */
	public void connectCamera(long camHandler) {
		final BCamera c = cameraManager.getCamera(camHandler);
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (c != null) {
					c.CloseSound();
					c.closeStream();
					c.connectCamera();
				}
			}
		});
	}

	public void connectFourCamera(int position) {
		// position is 1-based, so window 1 reads index 0; a slot without a camera is ignored.
		Map<Long, BCamera> map = fourCameraList.get(position - 1);
		if (null == map) {
			return;
		}
		BCamera c = map.get(CAM_KEY);
		if (null == c) {
			return;
		}
		connectCamera(c.getCamHandler());
	}

	/**
	 * @param camHandler
	 * @return the 1-based slot of the camera in the four view, or 0 if absent
	 */
	public int existCamera(long camHandler) {
		BCamera camera = cameraManager.getCamera(camHandler);
		int cameraPosition = 0;
		int count = fourCameraList.size();
		for (int i = 0; i < count; i++) {
			Map<Long, BCamera> map = fourCameraList.get(i);
			BCamera b = map.get(CAM_KEY);
			// Matches by handle, so the camera must be known to the manager; the first matching
			// slot wins.
			if (b != null && b.getCamHandler() == camera.getCamHandler()) {
				cameraPosition = i + 1;
				break;
			}
		}
		return cameraPosition;
	}

	/**
	 * Puts the camera in the first empty slot and stamps its sortTime with the current time.
	 * Returns that 1-based slot, or 0 when all four slots are full.
	 */
	private int putCamera(long camHandler) {
		BCamera camera = cameraManager.getCamera(camHandler);
		int cameraPosition = 0;
		int count = fourCameraList.size();
		for (int i = 0; i < count; i++) {
			Map<Long, BCamera> map = fourCameraList.get(i);
			BCamera b = map.get(CAM_KEY);
			if (b == null) {
				camera.setSortTime(System.currentTimeMillis());
				map.put(CAM_KEY, camera);
				cameraPosition = i + 1;
				break;
			}
		}

		return cameraPosition;
	}

	/**
	 * Its only callers use it after putCamera has found no empty slot, so every slot holds a
	 * camera when the comparator reads it, and index 3 exists.
	 */
	private int putCameraForPosition(long camHandler) {
		BCamera camera = cameraManager.getCamera(camHandler);
		int cameraPosition = 0;
		int count = fourCameraList.size();
		List<Map<Long, BCamera>> listData = new ArrayList<>();
		listData.addAll(fourCameraList);
		// Sorts a copy by sortTime, newest first, so fourCameraList keeps its window order.
		// Example: times 40, 10, 30, 20 in windows 1 to 4 sort to 40, 30, 20, 10, so index 3 is
		// the map of window 2.
		Collections.sort(listData, new Comparator<Map<Long, BCamera>>() {
			@Override
			public int compare(Map<Long, BCamera> o1, Map<Long, BCamera> o2) {
				Long x = o1.get(CAM_KEY).getSortTime();
				Long y = o2.get(CAM_KEY).getSortTime();
				return y.compareTo(x);
			}
		});
		for (Map<Long, BCamera> map : listData) {
			LogUtil.printLog(map.get(CAM_KEY).getCamHandler() + "--->Play putCameraForPosition time == "
					+ map.get(CAM_KEY).getSortTime());
		}
		// replace the camera that was placed earliest
		Map<Long, BCamera> map = listData.get(3);
		for (int i = 0; i < count; i++) {
			Map<Long, BCamera> info = fourCameraList.get(i);
			// Identity comparison finds the window of the chosen map, since the copy holds the
			// same map objects as the grid.
			if (map == info) {
				// The replaced camera's stream is closed before the slot is reused. The new camera
				// gets the current time, which makes it the newest.
				info.get(CAM_KEY).closeStream();
				info.clear();
				camera.setSortTime(System.currentTimeMillis());
				info.put(CAM_KEY, camera);
				cameraPosition = i + 1;
				LogUtil.printLog("---> Play putCameraForPosition position == " + cameraPosition);
				break;
			}
		}
		// Clearing the copy leaves the slot maps themselves untouched.
		listData.clear();
		return cameraPosition;
	}

	/**
	 * Sets isFourView at once. Then, on the pool, it makes sure the active camera has a slot and
	 * restarts every occupied slot in its own window.
	 */
	public void showFourCamera(final ShaderRender one, final ShaderRender two, final ShaderRender three,
			final ShaderRender four) {
		isFourView = true;
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				stopPlayAudio();
				// The active camera is added if it is absent, and it replaces the earliest-placed
				// camera when the grid is full.
				int exist = existCamera(camera.getCamHandler());
				LogUtil.printLog("Play exist = " + exist);
				if (exist == 0) {
					int position = 0;
					position = putCamera(camera.getCamHandler());
					if (position == 0) {
						position = putCameraForPosition(camera.getCamHandler());
					}
				}
				int count = fourCameraList.size();
				for (int i = 0; i < count; i++) {
					Map<Long, BCamera> map = fourCameraList.get(i);
					if (null != map) {
						BCamera c = map.get(CAM_KEY);
						if (c != null) {
							// A playing stream is closed first, so playStream starts it again on
							// the new render target.
							if (c.isPlaying()) {
								c.closeStream();
							}
							// Slot index i goes to the i-th render target as window i + 1.
							if (i == 0) {
								playStream(c.getCamHandler(), one, resolution, i + 1);
							}
							if (i == 1) {
								playStream(c.getCamHandler(), two, resolution, i + 1);
							}
							if (i == 2) {
								playStream(c.getCamHandler(), three, resolution, i + 1);
							}
							if (i == 3) {
								playStream(c.getCamHandler(), four, resolution, i + 1);
							}
						}
					}
					try {
						// 500 ms separate the slot starts; the pause also follows empty slots.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * Returns the window the camera was placed in, or 0 when nothing new was placed, either
	 * because the handle is unknown or because the camera is already in the grid. A grid camera
	 * not at status 1 is reconnected, and one at status 1 makes the view show its window.
	 */
	public int onItemFourCamera(long camHandler, ShaderRender one, ShaderRender two, ShaderRender three,
			ShaderRender four) {
		BCamera c = cameraManager.getCamera(camHandler);
		if (null == c) {
			return 0;
		}
		int position = existCamera(camHandler);
		if (position > 0) {
			if (c.getStatus() != 1) {
				connectCamera(c.getCamHandler());
			} else {
				getIView().isExistCamera(position);
			}
			return 0;
		} else {
			position = putCamera(camHandler);
			if (position == 0) {
				position = putCameraForPosition(camHandler);
			}
			// Only the new window is started, and the other windows keep playing.
			if (position == 1) {
				playStream(c.getCamHandler(), one, resolution, position);
			} else if (position == 2) {
				playStream(c.getCamHandler(), two, resolution, position);
			} else if (position == 3) {
				playStream(c.getCamHandler(), three, resolution, position);
			} else if (position == 4) {
				playStream(c.getCamHandler(), four, resolution, position);
			}
		}
		return position;
	}

	public boolean showFullCamera(int position, ShaderRender shaderRender) {
		// position is 1-based. An empty slot returns false and changes nothing.
		BCamera c = fourCameraList.get(position - 1).get(CAM_KEY);
		if (null == c) {
			return false;
		}
		camera = c;
		isFourView = false;
		int count = fourCameraList.size();
		// All grid streams are closed, the chosen one included, before it starts again in the full
		// view.
		for (int i = 0; i < count; i++) {
			BCamera camera = fourCameraList.get(i).get(CAM_KEY);
			if (null != camera) {
				camera.closeStream();
			}
		}
		// position is passed on rather than 0, so playStream skips its parameter query here.
		playStream(camera.getCamHandler(), shaderRender, resolution, position);
		return true;
	}

	public void playCamera(long camHandler, int position, ShaderRender shaderRender) {
		// In the grid, a camera that is already shown only makes the view show its window.
		if (isFourView) {
			int index = existCamera(camHandler);
			if (index > 0) {
				getIView().isExistCamera(index);
				return;
			}
			BCamera c = cameraManager.getCamera(camHandler);
			if (c == null) {
				return;
			}
			// Removing and then inserting at the same index keeps the other windows in place. The
			// old camera's stream is closed before the new map takes its slot.
			Map<Long, BCamera> map = fourCameraList.remove(position - 1);
			if (map != null) {
				BCamera preCamera = map.get(CAM_KEY);
				if (preCamera != null) {
					preCamera.closeStream();
				}
			}
			map = new HashMap<Long, BCamera>();
			map.put(CAM_KEY, c);
			fourCameraList.add(position - 1, map);
			playStream(camHandler, shaderRender, resolution, position);
		} else {
			// In the single view, the running stream and sound stop before the new camera starts.
			if (null != camera && camera.isPlaying()) {
				camera.closeStream();
				stopPlayAudio();
			}
			playStream(camHandler, shaderRender, resolution, 0);
		}

	}

	/**
	 * Keeps the resolution for later starts, and closes the running stream here, as playCamera
	 * does, before the new start goes to the pool.
	 */
	public void changeResolution(ShaderRender shaderRender, int resolution) {
		this.resolution = resolution;
		camera.closeStream();
		playStream(camera.getCamHandler(), shaderRender, resolution, 0);
	}

	/**
	 * Being synchronized, two calls can't interleave their render reset, callback and camera
	 * switch. camera is set to this handle even when that camera is offline, so later controls act
	 * on the camera last requested.
	 */
	public synchronized void playStream(long camHandler, final ShaderRender shaderRender, final int resolution,
			final int position) {
		final BCamera camera = cameraManager.getCamera(camHandler);
		if (camera == null) {
			return;
		}
		// 当前摄像机播放视频的视窗
		LogUtil.printLog("playStream camHandler ==" + camHandler + " ,and position == " + position);
		shaderRender.reset();
		this.camera = camera;
		camera.setStreamCallBack(shaderRender, 0);
		// When the camera is not at status 1, the view shows the status text for this window and a
		// reconnect starts. When a later status event reports 1, freshHandler passes the handle
		// and window to cameraOnlinePlay.
		if (camera.getStatus() != 1) {
			String onLineMsg = Contants.getOnlineStatusString(camera.getStatus(), context);
			if (getIView() != null) {
				getIView().cameraOnLineStatusShow(onLineMsg, position);
			}
			connectCamera(camHandler);
			return;
		}
		if (getIView() != null) {
			getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.camera_load_stream), position);
		}
		// The blocking start runs on the pool, after the view has been shown the loading text.
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				camera.playStream(resolution);

				if (0 == position) {// 只待加载可操作视频参数
					camera.GetCameraParam(24579);// 获取系统电量
				}
			}
		});
	}

	public void playAudio() {
		// Works only for a camera at status 1; the decoder's audio player is set up before the
		// sound opens.
		if (null != camera && camera.getStatus() == 1) {
			camera.getCameraDecoder().initAudioPlayer();
			camera.OpenSound();
		}
	}

	/**
	 * Undoes playAudio in reverse order: the sound closes first, then the audio player is
	 * released.
	 */
	public void stopPlayAudio() {
		if (null != camera) {
			camera.CloseSound();
			camera.getCameraDecoder().unInitAudioPlayer();
		}
	}

	public void stopPlayStream() {
		// Reads camera when the task runs on the pool, so it stops whichever camera is active at
		// that moment.
		poolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (null != camera) {
					camera.closeStream();
					stopPlayAudio();
				}
			}
		});
	}

	/**
	 * Opens talk on the camera, then starts the microphone; the recorded chunks come back through
	 * AudioRecordData.
	 */
	public void openTalk() {
		LogUtil.printLog("openTalk 1+++++++++++");
		if (null == camera) {
			return;
		}
		LogUtil.printLog("openTalk 2+++++++++++");
		camera.OpenTalk();
		if (audioRecorder != null) {
			LogUtil.printLog("openTalk 3+++++++++++");
			audioRecorder.startRecord();
		}
	}

	public void closeTalk() {
		if (null != camera) {
			camera.CloseTalk();
			if (audioRecorder != null) {
				audioRecorder.stopRecord();
			}
		}
	}

	/**
	 * Works only for a camera at status 1; otherwise the flag stays as it was.
	 */
	public void openPlaybackRecordAudio() {
		if (null == camera) {
			return;
		}
		if (camera.getStatus() != 1) {
			return;
		}
		camera.setRecordAudio(true);
	}

	public void stopPlaybackRecordAudio() {
		if (null == camera) {
			return;
		}
		if (camera.getStatus() != 1) {
			return;
		}
		camera.setRecordAudio(false);
	}

	public void ControlCameraPTZ(int command) {
		if (null == camera) {
			return;
		}
		camera.ControlCameraPTZ(command);
	}

	/**
	 * Stores totalSize together with the loading flag; stopLoadRecord resets them to false and 0.
	 */
	public void setbRecordLoading(boolean isLoading, long totalSize) {
		if (null == camera) {
			return;
		}
		camera.setbRecordLoading(isLoading);
		camera.setRecordLoadingSize(totalSize);
	}

	/**
	 * Converts the NV12 frame to a bitmap and saves it as time_devID_n.jpg, where n is the
	 * device's stored picture count plus one. Example: with 4 stored pictures, the name ends in
	 * _5.jpg. It then stores a type 1 message pointing at the file and asks the media scanner to
	 * index it.
	 */
	public void savePicture(byte[] nv12, int w, int h) {
		if (null == camera) {
			return;
		}
		Bitmap bitmap = AvcUtils.NV12ToBitmap(nv12, w, h);
		int count = messageDao.getPictureCount(camera.getCameraBean().getDevID());
		count += 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String name = sdf.format(new Date());
		String filePath = FileHelper
				.savePicturetoDisk(bitmap, (name + "_" + camera.getCameraBean().getDevID() + "_" + count + ".jpg"));

		MessageBean bean = new MessageBean();
		bean.setMsgType(1);
		bean.setMessage(camera.getCameraBean().getDevName());
		bean.setTime(System.currentTimeMillis());
		bean.setLocalPath(filePath);
		bean.setDeviceName(camera.getCameraBean().getDevName());
		bean.setDid(camera.getCameraBean().getDevID());
		messageDao.insert(bean);
		// 更新相册
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the .mp4 path being recorded, which the caller passes back to stopRecord. It returns
	 * an empty string when there is no camera or the camera isn't at status 1. The number in the
	 * name is the device's video count plus one.
	 */
	public String startRecord(int width, int height) {
		if (null == camera) {
			return "";
		}
		if (camera.getStatus() != 1) {
			return "";
		}
		messageDao = MessageDao.getInstance(context);
		int count = messageDao.getVideoCount(camera.getCameraBean().getDevID());
		count += 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String name = sdf.format(new Date());
		String fileName = FileHelper.VIDEO_PATH + (name + "_" + camera.getCameraBean().getDevID() + "_" + count
				+ ".mp4");
		System.out.println("----------------fileName == " + fileName);
		camera.startRecordVideo(fileName, "", width, height);
		return fileName;
	}

	/**
	 * Stores a type 2 message for the finished file and has the media scanner index it.
	 */
	public void stopRecord(String path) {
		if (null == camera) {
			return;
		}
		camera.stopRecordVideo(path);
		MessageBean bean = new MessageBean();
		bean.setMsgType(2);
		bean.setMessage(camera.getCameraBean().getDevName());
		bean.setTime(System.currentTimeMillis());
		bean.setLocalPath(path);
		bean.setDeviceName(camera.getCameraBean().getDevName());
		bean.setDid(camera.getCameraBean().getDevID());
		messageDao.insert(bean);
		// 更新相册
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * Builds a local .mp4 name the same way as startRecord and hands it, with path, to
	 * OpenPlayBack. Returns that local name, or an empty string under the same checks as
	 * startRecord.
	 */
	public String startLoadRecord(String path) {
		if (null == camera) {
			return "";
		}
		if (camera.getStatus() != 1) {
			return "";
		}
		messageDao = MessageDao.getInstance(context);
		int count = messageDao.getVideoCount(camera.getCameraBean().getDevID());
		count += 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String name = sdf.format(new Date());
		String fileName = FileHelper.VIDEO_PATH + (name + "_" + camera.getCameraBean().getDevID() + "_" + count
				+ ".mp4");
		System.out.println("----------------fileName == " + fileName);

		camera.OpenPlayBack(fileName, path);
		return fileName;
	}

	/**
	 * Closes playback of path and clears the loading state. A type 2 message with the text
	 * tf_download is stored, and the file scanned, only when localPath is not null.
	 */
	public void stopLoadRecord(String path, String localPath) {
		if (null == camera) {
			return;
		}
		camera.ClosePlayBack(path);
		setbRecordLoading(false, 0);

		if (localPath != null) {
			MessageBean bean = new MessageBean();
			bean.setMsgType(2);
			bean.setMessage("tf_download");
			bean.setTime(System.currentTimeMillis());
			bean.setLocalPath(localPath);
			bean.setDeviceName(camera.getCameraBean().getDevName());
			bean.setDid(camera.getCameraBean().getDevID());
			messageDao.insert(bean);
			// 更新相册
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(localPath));
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Sends value as camera parameter 14 and keeps it in the camera bean, where getIRCut reads it
	 * back.
	 */
	public void setIRCut(int value) {
		if (null == camera) {
			return;
		}
		camera.SetCameraParam(14, value);
		camera.getCameraBean().setIrcut(value);
	}

	/**
	 * Returns 0 when there is no active camera.
	 */
	public int getIRCut() {
		if (null == camera) {
			return 0;
		}
		return camera.getCameraBean().getIrcut();
	}

	/**
	 * Parameter 5 holds two bits. Here bit 0 follows !upDownMirror and bit 1 follows
	 * leftRightMirror. For example, upDownMirror=false and leftRightMirror=true give 3.
	 */
	public void setUpDownFlip(boolean upDownMirror, boolean leftRightMirror) {
		if (null == camera) {
			return;
		}
		int value = 0;
		if (upDownMirror) {
			if (leftRightMirror) {
				value = 0x00000002;
			} else {
				value = 0;
			}
		} else {
			if (leftRightMirror) {
				value = 0x00000003;
			} else {
				value = 0x00000001;
			}
		}
		camera.SetCameraParam(5, value);
	}

	/**
	 * Writes both bits of parameter 5, just as setUpDownFlip does. Here bit 0 follows upDownMirror
	 * and bit 1 follows !leftRightMirror. For example, upDownMirror=true and leftRightMirror=false
	 * give 3.
	 */
	public void setLefgRightFlip(boolean upDownMirror, boolean leftRightMirror) {
		if (null == camera) {
			return;
		}
		int value = 0;
		if (upDownMirror) {
			if (leftRightMirror) {
				value = 0x00000001;
			} else {
				value = 0x00000003;
			}
		} else {
			if (leftRightMirror) {
				value = 0;
			} else {
				value = 0x00000002;
			}
		}
		camera.SetCameraParam(5, value);
	}

	@Override
	public void onDestory() {
		if (camera != null) {
			stopPlayAudio();
			camera.closeStream();
			onTfVideoPresenterDestroy();
		}
		if (fourCameraList != null) {
			JSONArray jsonArray = new JSONArray();
			for (Map<Long, BCamera> map : fourCameraList) {
				BCamera camera = map.get(CAM_KEY);
				if (camera != null) {
					camera.closeStream();
					jsonArray.put(camera.getCameraBean().getDevID());

				}
			}
			PreferencesUtil.putString(context, CACHE_CAM, jsonArray.toString());
			fourCameraList.clear();
			fourCameraList = null;
		}
		freshHandler = null;
	}

	@Override
	public void onGetParamsEvent(long camHandler, long status, String result) {
		// Events for cameras other than the active one are ignored.
		if (null == camera) {
			return;
		}
		if (camHandler != camera.getCamHandler()) {
			return;
		}
		if (status == 0X00002025) {
			// The JSON must hold all four keys. A missing key throws before anything is stored;
			// the exception is logged and the view is left unchanged.
			try {
				JSONObject json = new JSONObject(result);
				int flip = json.getInt("flip");
				int vbright = json.getInt("vbright");
				int vcontrast = json.getInt("vcontrast");
				int ircut = json.getInt("ircut");
				// Kept where getIRCut reads it, so the IR-cut picker opens on the reported value.
				camera.getCameraBean().setIrcut(ircut);
				getIView().cameraIRcutComplete(ircut, flip);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (status == 0X00002701) {
			if (getIView() != null) {
				getIView().onGetParamResult(status, result);
			}
		} else if (status == 24577) {
			// Posts what 2 with arg1 1 and window 0, so cameraOnlinePlay gets this handle for the
			// single view.
			Message message = freshHandler.obtainMessage(2, 1, 0, camHandler);
			freshHandler.sendMessage(message);
			Log.v("onGetParamsEvent", "----------status:" + status + "ID:" + camera.getCameraBean().getDevID());
		} else if (status == 10000) {// 音量调节
			if (getIView() != null) {
				getIView().onGetParamResult(status, result);
			}
		}

	}

	@Override
	public void onCameraStatusChangeEvent(long camHandler, int status) {
		LogUtil.printLog("Play camHandler == " + camHandler + " , status == " + status + " isFourView == " + isFourView);
		if (isFourView) {
			int position = 0;
			BCamera c = null;
			if (fourCameraList != null) {
				int count = fourCameraList.size();
				for (int i = 0; i < count; i++) {
					// position follows the loop. When no slot matches, c keeps the last slot's
					// camera or null, and the check below clears it.
					position = i + 1;
					Map<Long, BCamera> map = fourCameraList.get(i);
					c = map.get(CAM_KEY);
					if (c != null && c.getCamHandler() == camHandler) {
						break;
					}
				}
				if (c != null && c.getCamHandler() != camHandler) {
					c = null;
				}
				LogUtil.printLog("Play position == " + position);
				if (c != null) {
					c.setStatus(status);
					if (status == 1) {
						Message message = freshHandler.obtainMessage(2, status, position, camHandler);
						freshHandler.sendMessage(message);
					} else {
						String onLineMsg = "";
						// Status 101 or 3 shows the connect-failed-retry text instead of the
						// generic status text.
						boolean connectFailedRetry = (status == 101) | (status == 3);
						if (connectFailedRetry) {
							onLineMsg = context.getResources().getString(R.string.camera_status_connect_failed_retry);
						} else {
							onLineMsg = Contants.getOnlineStatusString(status, context);
						}
						LogUtil.printLog("Play onLineMsg == " + onLineMsg);
						Message message = freshHandler.obtainMessage(0, status, position, onLineMsg);
						freshHandler.sendMessage(message);
					}
				}

			}

		} else {
			if (camera != null && camHandler == camera.getCamHandler()) {
				camera.setStatus(status);
				if (status == 1) {
					Message message = freshHandler.obtainMessage(2, status, 0, camHandler);
					freshHandler.sendMessage(message);
					LogUtil.printLog("++++++++++++++++++++onCameraStatusChangeEvent == status：" + status);
				} else {
					String onLineMsg = Contants.getOnlineStatusString(status, context);
					LogUtil.printLog("++++++++++++++++++++onLineMsg == " + onLineMsg);
					Message message = freshHandler.obtainMessage(0, status, 0, onLineMsg);
					freshHandler.sendMessage(message);
				}
			}
		}
		Message message = freshHandler.obtainMessage(1, status, status, camHandler);
		freshHandler.sendMessage(message);
	}

	@Override
	public void onAudioDataEvent(long camHandler, byte[] data, int len) {
	}

	@Override
	public void AudioRecordData(byte[] data, int len) {
		if (null == camera) {
			return;
		}
		camera.SendTalkData(data, len);
	}

	/**
	 * Returns false when there is no camera, for device types 9 and 7, and for any system version
	 * string containing one of the listed versions; it returns true otherwise.
	 */
	public boolean checkVerRight() {
		if (null == camera) {
			return false;
		}
		if (camera.getCameraBean().getDeviceType() == 9) {
			return false;
		}
		if (camera.getCameraBean().getDeviceType() == 7) {
			return false;
		}
		String version = camera.getCameraBean().getSysVer();
		if (version.contains("10.0.9.4")) {
			return false;
		}
		if (version.contains("10.0.9.0")) {
			return false;
		}
		if (version.contains("21.0.9.0")) {
			return false;
		}
		if (version.contains("21.0.89.0")) {
			return false;
		}
		return true;
	}

	public boolean checkBattery() {
		return camera.getCameraBean().checkBattery();
	}

	public int getCameraType() {
		return camera.getCameraBean().getDeviceType();
	}

	public String getCameraName() {
		if (null == camera) {
			return "";
		}
		if (camera.getCameraBean() != null) {
			return camera.getCameraBean().getDevName();
		}
		return "";
	}

	public BCamera getCamera(long handler) {
		return cameraManager.getCamera(handler);
	}

	// tf card
	public void loadTfVideo(int begin, int end, int type) {
		if (null != camera) {
			camera.getTfVideoList(begin, end, type, begin, end, type);
		}

	}

	@Override
	public void onRecordFileList(long camHandler, int totalCount, String filePath, String createTime, int size,
			int second, int alarmType) {
		if (camera == null) {
			return;
		}

		if (totalCount == 0) {
			if (getIView() != null) {
				msgList.clear();
				getIView().loadDataComplete(msgList, 4);
			}
			return;
		}
		if (camHandler != camera.getCamHandler()) {
			return;
		}
		recordCount += 1;
		MessageBean bean = new MessageBean();
		bean.setDeviceName(camera.getCameraBean().getDevName());
		bean.setMessage(camera.getCameraBean().getDevName());
		bean.setVideoSize(size);
		bean.setRecord_second(second);
		bean.setRecord_alarm(alarmType);
		bean.setTfPath(filePath);
		bean.setDid(camera.getCameraBean().getDevID());
		bean.setMsgType(4);
		bean.setVideoType(1);
		// The number before the file extension picks the video type. Example: a name ending in
		// _2.mp4 gets 5, one ending in _10.mp4 gets 10, and a name with no listed number gets 3.
		// The _10. test can come after _1. because _10. does not contain _1..
		if (filePath.contains("_1.")) {
			bean.setVideoType(4);
		} else if (filePath.contains("_2.")) {
			bean.setVideoType(5);
		} else if (filePath.contains("_5.")) {
			bean.setVideoType(6);
		} else if (filePath.contains("_4.")) {
			bean.setVideoType(7);
		} else if (filePath.contains("_6.")) {
			bean.setVideoType(8);
		} else if (filePath.contains("_9.")) {
			bean.setVideoType(9);
		} else if (filePath.contains("_10.")) {
			bean.setVideoType(10);
		} else {
			bean.setVideoType(3);
		}

		// createTime must be a decimal number. Anything else throws NumberFormatException, which
		// the JSON overload catches and logs.
		long msgTime = Long.valueOf(createTime);
		bean.setTime(new Date(msgTime).getTime());
		String sTime = "";
		sTime = timeFormat.format(new Date(msgTime * 1000));
		msgList.add(bean);
		// groupData drains msgList, so the next listing starts empty.
		if (totalCount == recordCount) {
			recordCount = 0;
			sort(msgList);
			if (getIView() != null) {
				getIView().loadDataComplete(groupData(msgList), 4);// 一次性显示所有TF卡报警录像
			}
		}
	}

	@Override
	public void onRecordFileList(final long camHandler, final String result) {
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("array");
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject vedioItem = jsonArray.getJSONObject(i);
						String recordName = vedioItem.getString("record_name" + 0);
						String sDate = vedioItem.getString("record_time" + 0);
						int size = vedioItem.getInt("record_size" + 0);
						int second = vedioItem.getInt("record_second" + 0);
						int alarm = vedioItem.getInt("record_alarm" + 0);
						int alarmCount = vedioItem.getInt("record_alarmcount" + 0);
						onRecordFileList(camHandler, count, recordName, sDate, size, second, alarm);
					}
					// An empty array reports totalCount 0, so the view still gets an empty list.
					if (count <= 0) {
						onRecordFileList(camHandler, 0, "", "", 0, 0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRecordLoading(long camHandler, long param) {
		if (getIView() != null) {
			getIView().onRecordLoading(camHandler, param);
		}
	}

	// 排序 (newest first)
	private void sort(List<MessageBean> msgList) {
		Collections.sort(msgList, new Comparator<MessageBean>() {
			@Override
			public int compare(MessageBean lhs, MessageBean rhs) {
				Date date1 = new Date(lhs.getTime());
				Date date2 = new Date(rhs.getTime());
				return date2.compareTo(date1);
			}
		});
	}

	// marks the first entry of each day with its date (the times are the card's epoch seconds)
	private List<MessageBean> groupData(List<MessageBean> allMsg) {
		// Example: sorted entries on day B, day B and day A get a date on the first and third
		// entries only, and the second gets none. The remove(0) calls leave allMsg empty.
		List<MessageBean> msgList = new ArrayList<MessageBean>();
		if (allMsg.size() > 0) {
			MessageBean bean = allMsg.remove(0);
			String title = dayFormat.format(new Date(bean.getTime() * 1000));
			int msgCount = allMsg.size();
			bean.setDate(title);
			msgList.add(bean);
			for (int i = 0; i < msgCount; i++) {
				MessageBean item = allMsg.remove(0);
				String itemTitle = dayFormat.format(new Date(item.getTime() * 1000));
				if (title.equals(itemTitle)) {
				} else {
					title = itemTitle;
					item.setDate(itemTitle);
				}
				msgList.add(item);
			}
		}
		return msgList;
	}

	// tf card end

	public void playTfRecord(String filePath, int offsetTime) {
		if (null == camera) {
			return;
		}
		LogUtil.printLog("fileName 2== " + filePath);
		camera.openTfRecord(filePath, offsetTime);
	}

	public void stopTfRecord(String filePath) {
		if (null == camera) {
			return;
		}
		LogUtil.printLog("stopTfRecord fileName == " + filePath);
		camera.closeTfRecord(filePath);
	}

	/**
	 * Creates a new TF playback presenter, bound with no view and the application context. It
	 * remembers filePath for stopping later and starts playback with the active camera's device
	 * ID.
	 */
	public CameraPlayTfVideoPresenter createTFPresenter(ShaderRender shaderRender, String filePath, int offsetTime) {
		RecordPath = filePath;
		mTFPresenter = new CameraPlayTfVideoPresenter();
		mTFPresenter.bindView(null, context.getApplicationContext());
		if (getIView() != null) {
			getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.record_search_openrate), 0);
		}
		mTFPresenter.initPresenter(camera.getCameraBean().getDevID(), shaderRender, filePath, offsetTime);
		return mTFPresenter;
	}

	/**
	 * Stops the remembered path, unbinds and destroys the presenter, then clears both fields; with
	 * no presenter, it only clears them.
	 */
	public void onTfVideoPresenterDestroy() {
		if (mTFPresenter != null) {
			if (RecordPath != null) {
				mTFPresenter.stopTfRecord(RecordPath);
			}
			mTFPresenter.unBindView();
			mTFPresenter.onDestory();
		}
		mTFPresenter = null;
		RecordPath = null;
	}

	/**
	 * Restarts playback on the existing presenter; without one, nothing happens.
	 */
	public void playTFRecord(ShaderRender shaderRender, String filePath, int offsetTime) {
		if (mTFPresenter != null) {
			if (getIView() != null) {
				getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.record_search_openrate), 0);
			}
			mTFPresenter.initPresenter(camera.getCameraBean().getDevID(), shaderRender, filePath, offsetTime);
		}
	}

	public void stopTFRecord() {
		// RecordPath is set and cleared only together with mTFPresenter, so a non-null path means
		// a presenter exists.
		if (null == RecordPath) {
			return;
		}
		mTFPresenter.stopTfRecord(RecordPath);
	}

	public CameraPlayTfVideoPresenter getTFPresenter() {
		return mTFPresenter;
	}

	public boolean isTfPlayBack() {
		if (null == camera) {
			return false;
		} else {
			return camera.isTfPlayBack();
		}
	}
}

/*
 * Shared base for the app's screens: onCreate hides the title bar, gets the thread pool and event
 * manager, remembers the locale seen at first creation and applies the language index saved under
 * "language_set" before any subclass inflates its layout. Subclasses then reuse helpers for
 * starting screens with extras, showing progress and message dialogs, vibrating, setting media
 * volume and holding a dimmed-screen wake lock. A static list shared by every instance collects
 * Wi-Fi setup screens so one call can finish them all. Every gesture callback returns false, so
 * nothing is consumed unless a subclass overrides it.
 */
package com.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.component.HeaderBar;
import com.camera.event.EventManager;
import com.camera.utils.ToastUtils;
import com.threadpool.ThreadPoolExecutor;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	protected HeaderBar header_bar;
	protected EventManager eventManager;
	/**
	 * Set by acquirePower and released by releasePower.
	 */
	protected PowerManager.WakeLock localWakeLock;
	protected static final String CAM_HANDLER = "camHandler";
	protected ProgressDialog progressDialog;
	/**
	 * Static, so screens registered from any instance share one list; entries stay until
	 * removeWifiConfigActivity finishes and clears them.
	 */
	protected static List<Activity> wificonfigList = new ArrayList<Activity>();
	/**
	 * Language index read from preferences in onCreate; setLan maps it to a locale.
	 */
	protected int lanIndex;
	/**
	 * Static and filled only while null, so it keeps the locale of the first screen created in the
	 * process, read before that screen's setLan call.
	 */
	protected static Locale defaultLocal;
	/**
	 * Fetched in onCreate; subclasses hand it background work, as CameraPlayTfVideoActivity does
	 * when switching records.
	 */
	protected ThreadPoolExecutor poolExecutor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before content is added, so it stays ahead of the
		// setContentView that subclasses call after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		poolExecutor = ThreadPoolExecutor.getThreadPool();
		eventManager = EventManager.getEventManager();
		if (null == defaultLocal) {
			defaultLocal = getCurrentLocale();
		}
		// 0 is the fallback when nothing is stored, and it makes setLan use Locale.getDefault().
		lanIndex = PreferencesUtil.getInt(BaseActivity.this, "language_set", 0);
		setLan(lanIndex);
	}

	public void addWifiConfigActvity(Activity activity) {
		wificonfigList.add(activity);
	}

	/**
	 * Finishes each registered screen, then empties the list so a later call does not finish them
	 * again.
	 */
	public void removeWifiConfigActivity() {
		for (Activity activity : wificonfigList) {
			activity.finish();
		}
		wificonfigList.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 通过类名启动Activity
	protected void openActivity(long camHandler, Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		// The camera handle travels as a long under the key "camHandler".
		intent.putExtra(CAM_HANDLER, camHandler);
		startActivity(intent);
	}

	protected void openActivity(Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		startActivity(intent);
	}

	protected void openActivity(Class<?> pClass, String param) {
		Intent intent = new Intent(this, pClass);
		intent.putExtra("fragment_path", param);
		startActivity(intent);
	}

	/**
	 * Note the argument order: param1 is stored as "fragment_param" and param2 as "fragment_path".
	 */
	protected void openActivity(String param1, Class<?> pClass, String param2) {
		Intent intent = new Intent(this, pClass);
		intent.putExtra("fragment_path", param2);
		intent.putExtra("fragment_param", param1);
		startActivity(intent);
	}

	/**
	 * Dismisses any showing dialog first, so at most one from this method is on screen; the dialog
	 * has no title, an indeterminate spinner, and can be cancelled with Back.
	 */
	protected void showProgressDialog(String msgString) {
		hideProgressDialog();
		progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", msgString, true, true);
	}

	/**
	 * Like showProgressDialog but not cancellable and with no dismiss first; the field just points
	 * to the new dialog, so hideProgressDialog reaches only the latest one.
	 */
	protected void showProgressDialog1(String msgString) {
		progressDialog = null;
		progressDialog = ProgressDialog.show(this, "", msgString, true, false);
	}

	/**
	 * The reference is cleared only when the dialog is still showing; a dialog the user already
	 * cancelled keeps its reference until the next show call replaces it.
	 */
	protected void hideProgressDialog() {
		if (null != progressDialog)
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
	}

	protected String getTextString(int id) {
		return getResources().getString(id);
	}

	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Vibrates for 200 ms if the vibrator service is available.
	 */
	protected void virbate(){
		Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		if (null != vibrator) {
			vibrator.vibrate(200);
		}
	}

	/**
	 * rate is a fraction of the music stream maximum, truncated to an int: with a maximum of 15
	 * and rate 0.8, 15 * 0.8 = 12.0 gives volume 12. Flag 0 changes the volume without showing the
	 * system volume UI.
	 */
	protected void autoSetAudioVolumn(float rate) {
		AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		if (null != audioManager) {
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int cur = (int)(max * rate);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur, 0);
		}
	}
	
	/**
	 * Each call creates and acquires a new lock tagged with the class name and overwrites
	 * localWakeLock, so pair calls one to one with releasePower, which releases only the lock in
	 * the field. The dim lock keeps the screen on at low brightness.
	 */
	protected void acquirePower(){
		PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		if (null != powerManager) {
			localWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
			localWakeLock.acquire();
		}
	}
	
	protected void releasePower(){
		if (null != localWakeLock) {
			localWakeLock.release();
		}
	}
	
	/**
	 * The dialog most recently built by showDialog; both button listeners dismiss through this
	 * field.
	 */
	Dialog dialog = null;
	/**
	 * Replaces any showing dialog with a new one built from common_dialog. Passing true for
	 * isCancelShow hides the cancel button, leaving only OK. OK runs the onDialogOK hook before
	 * dismissing; cancel, Back and touches outside only dismiss.
	 */
	protected void showDialog(String message, boolean isCancelShow) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.common_dialog, null);
		TextView contentTxt = (TextView)dialog_view.findViewById(R.id.content_txt);
		TextView okBtn = (TextView)dialog_view.findViewById(R.id.ok_btn);
		TextView cancleBtn = (TextView)dialog_view.findViewById(R.id.cancle_btn);
		if (isCancelShow) {
			cancleBtn.setVisibility(View.GONE);
		}
		contentTxt.setText(message);
		dialog = new Dialog(this,
				R.style.dialog_sty);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(
				dialog_view,new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogOK();
				dialog.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Empty hook; subclasses override it to act when the OK button of showDialog is pressed.
	 */
	protected void onDialogOK(){
		
	}

	/**
	 * From API 24 the configuration holds a locale list and its first entry is used; older
	 * releases read the single locale field.
	 */
	@SuppressLint("ObsoleteSdkInt")
	protected Locale getCurrentLocale(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return getResources().getConfiguration().getLocales().get(0);
		}
		return getResources().getConfiguration().locale;
	}
	
	protected void showToast(String content) {
		ToastUtils.showToast(this, content);
	}

	/**
	 * Maps the index to a locale and writes it into this activity's Resources configuration, so
	 * strings loaded afterwards use it; onCreate runs it before subclasses inflate layouts. Index
	 * 0 uses the JVM default locale, and any index outside 0 to 12 leaves the configuration locale
	 * as it was.
	 */
	public void setLan(int lanIndex) {
			Resources resources = getResources(); // 获得res资源对象     
	        DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。     
	        Configuration config = resources.getConfiguration(); // 获得设置对象     
	        switch (lanIndex) {     
	        case 0: 
	        	config.locale = Locale.getDefault();
	        	break;
	        case 1:     
	            config.locale = Locale.CHINESE; // 简体中文     
	            break;     
	        case 2:     
	            config.locale = Locale.ENGLISH; // 英文     
	            break; 
	        case 3:     
	            // The Locale constructor lowercases the language and uppercases the country, so
	            // ("IT", "it") becomes it_IT; the later cases work the same way, e.g. ("VI", "vn")
	            // gives vi_VN.
	            config.locale = new Locale("IT", "it", ""); // 意大利语
	            break; 
	        case 4:     
	            config.locale = new Locale("DE", "de", ""); // 德语
	            break; 
	        case 5:     
	            config.locale = new Locale("FR", "fr", ""); // 法语
	            break; 
	        case 6:     
	            config.locale = new Locale("NL", "nl", ""); // 荷兰语
	            break; 
	        case 7:     
	            config.locale = new Locale("PT", "pt", ""); // 葡萄牙语
	            break; 
	        case 8:     
	            config.locale = Locale.JAPAN; // 日本
	            break; 
	        case 9:     
	            config.locale = new Locale("ES", "es", ""); // 西班牙语
	            break; 
	        case 10:     
	            config.locale = new Locale("RU", "ru", ""); // 俄罗斯语
	            break; 
	        case 11:     
	            config.locale = new Locale("VI", "vn", ""); // 越南语
	            break;
	        case 12:
	            config.locale = new Locale("el", "GR", ""); // 希腊语
	            break;
	        }     
	        LogUtil.printLog("local =="+config.locale.getDisplayLanguage());
	        // Applies the chosen locale together with the current display metrics.
	        resources.updateConfiguration(config, dm);     
	}
	
	/**
	 * This and the gesture callbacks below return false, so no gesture is consumed unless a
	 * subclass overrides them.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

}

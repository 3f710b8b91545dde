/*
 * Second setup step: it collects the Wi-Fi name and password and hands them to
 * WifiConfigSetup3Activity. onCreate opens the "wlan" preferences, wires the views, plays an
 * instruction clip and then reads the current connection from WifiManager. When Wi-Fi is on and an
 * SSID is found, the SSID is shown along with any password saved under it earlier. next() writes
 * the pair back into the same preferences, so a later visit is pre-filled. When Wi-Fi is off, a
 * dialog is shown, and confirming it closes this screen and the config flow.
 */
package com.camera.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.component.HeaderBar;
import com.camera.permission.PermissionUtils;
import com.camera.utils.CommonUtils;
import com.camera.utils.NetworkUtils;
import com.wiseecamera.R;

import java.util.Locale;

/**
 * Wifi连接配置页面（输入Wifi名称和密码）
 */
public class WifiConfigSetup2Activity extends BaseActivity {
    private LinearLayout select_ssid_view;
    private TextView wifi_ssid_et;
    private EditText wifi_pwd_et;
    private ImageView see_pwd_iv;
    private Button done_btn;

    /**
     * Holds the SSID of the current network with surrounding quotes removed. It stays null when no
     * SSID can be found.
     */
    private String mConnectedSsid;
    /**
     * Raw integer from WifiInfo.getIpAddress. It is passed unchanged to step 3 and stays 0 when
     * Wi-Fi is off or no SSID was found.
     */
    private int mLocalIp;

    private SharedPreferences sPre;
    private SharedPreferences.Editor edit;
    /**
     * True while the password is masked. showPwd flips it on every tap of the eye icon.
     */
    private boolean isSeePwd = true;
    private WifiManager mWifiManager;
    MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_setup2_screen);
        addWifiConfigActvity(this);
        // These preferences map an SSID string to the password last entered for it.
        sPre = getSharedPreferences("wlan", MODE_MULTI_PROCESS);
        edit = sPre.edit();
        autoSetAudioVolumn(0.6F);
        initView();
        // Must run after initView, because it writes into wifi_ssid_et and wifi_pwd_et, which are
        // only assigned there.
        initNetWorkParam();
        PermissionUtils.requestWifiServicePermission(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void initView() {
        header_bar = findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_setup2_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                stopAudio();
                finish();
            }
        });
        select_ssid_view = (LinearLayout) findViewById(R.id.select_ssid_view);
        wifi_ssid_et = (TextView) findViewById(R.id.wifi_ssid_et);
        wifi_pwd_et = (EditText) findViewById(R.id.wifi_pwd_et);
        see_pwd_iv = (ImageView) findViewById(R.id.see_pwd_iv);
        done_btn = (Button) findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopAudio();
                next();
            }
        });
        see_pwd_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPwd();
            }
        });
        playAudio();
    }

    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void playAudio() {

        try {
            if (lanIndex > 1) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup2_en);
                mediaPlayer.start();
            } else {
                String lang = Locale.getDefault().getLanguage();
                if (lang.toUpperCase().equals("ZH") || lang.equals("zh_CN")) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup2_cn);
                    mediaPlayer.start();
                } else {
                    mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup2_en);
                    mediaPlayer.start();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAudio();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The extras carry the field texts as typed, a fixed "key" string and the IP read in
     * initNetWorkParam. This activity is not finished, so Back from step 3 returns here.
     */
    public void next() {
        Intent intent = new Intent(this, WifiConfigSetup3Activity.class);
        intent.putExtra("wifi_name", wifi_ssid_et.getText().toString());
        intent.putExtra("wifi_pwd", wifi_pwd_et.getText().toString());
        intent.putExtra("key", "0123456789012345");
        intent.putExtra("mLocalIp", mLocalIp);
        // The preference entry uses trimmed values: typing " Home " and "abc " stores "abc" under
        // "Home", while the extras keep the spaces. commit() writes synchronously, so the entry is
        // saved before step 3 starts.
        edit.putString(wifi_ssid_et.getText().toString().trim(), wifi_pwd_et.getText().toString().trim());
        edit.commit();
        startActivity(intent);
    }
    
    //显示/隐藏密码
	private void showPwd(){
		// The first tap switches to HideReturnsTransformationMethod, which shows the text plainly,
		// and sets the see icon. The next tap restores masking and the no-see icon.
		if(isSeePwd){
			isSeePwd = false;
					
			wifi_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			see_pwd_iv.setImageResource(R.mipmap.setting_see_passwd);
		}else{
			isSeePwd = true;
			
			wifi_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			see_pwd_iv.setImageResource(R.mipmap.setting_nosee_passwd);
		}
		CommonUtils.toTextEnd(wifi_pwd_et);
	}
    
    @SuppressWarnings("deprecation")
    @SuppressLint("WifiManagerLeak")
    private void initNetWorkParam() {
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Only an enabled Wi-Fi radio is read. Otherwise the else branch asks the user to turn it
        // on.
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo connInfo = mWifiManager.getConnectionInfo();
            mConnectedSsid = connInfo.getSSID();
            // getSSID() reports "<unknown ssid>" or an empty value when no SSID is available. In
            // that case the active network's extra info is tried. If there is none or it is null,
            // the method returns and both fields stay empty.
            if ("".equals(mConnectedSsid) || "<unknown ssid>".equals(mConnectedSsid)) {
                NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(this);
                mConnectedSsid = null;
                if (networkInfo != null) {
                    mConnectedSsid = networkInfo.getExtraInfo();
                }
                if (mConnectedSsid == null) {
                    return;
                }
            }
            // getSSID quotes names it can decode, so "\"MyNet\"" becomes MyNet. A name without
            // both quotes is kept as it is.
            if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
                mConnectedSsid = mConnectedSsid.substring(1, mConnectedSsid.length() - 1);
            }
            // The IP always comes from connInfo, even when the SSID was taken from the network's
            // extra info.
            mLocalIp = connInfo.getIpAddress();
            wifi_ssid_et.setText(mConnectedSsid);
            
            // A network never saved before yields "", which leaves the password field empty.
            String cachePwd = sPre.getString(mConnectedSsid, "");
            wifi_pwd_et.setText(cachePwd);
        } else {
            // The dialog is shown with true as its second argument. Its OK is handled by
            // onDialogOK below.
            showDialog(getTextString(R.string.wifi_config_wifi_enable), true);
        }
    }

    @Override
    protected void onDialogOK() {
        // Closes this screen and then removes the registered config activities as well, so the
        // whole flow is left.
        finish();
        removeWifiConfigActivity();
    }
}

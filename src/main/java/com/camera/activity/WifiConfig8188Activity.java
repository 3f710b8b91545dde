/*
 * Lets the user send the phone's current Wi-Fi name and a password to a camera through SCLibrary's
 * simple-config broadcast. onCreate builds the views first, then fills the SSID and a remembered
 * password from the "wlan" preferences, or asks to turn Wi-Fi on, then starts the library with its
 * message handler. onResume starts a Wi-Fi scan, and onDestroy shuts the library down. The done
 * button waits briefly for an IP address, sets the send timings, pin, SSID and password, and
 * starts the broadcast. MsgHandler hides the progress dialog when the library reports a send-back
 * message.
 */
package com.camera.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.permission.PermissionUtils;
import com.camera.utils.CommonUtils;
import com.realtek.simpleconfiglib.SCLibrary;
import com.wiseecamera.R;

import java.util.Locale;

public class WifiConfig8188Activity extends BaseActivity {
    private TextView wifi_ssid_et;
    private EditText wifi_pwd_et;
    private ImageView see_pwd_iv;
    private Button done_btn;

    private WifiManager mWifiManager;

    /**
     * true means the password is currently masked, so the first tap on the eye icon reveals it.
     */
    private boolean isSeePwd = true;
    private LinearLayout select_ssid_view;
    /**
     * Kept without the surrounding quotes that WifiInfo may add.
     */
    private String mConnectedSsid;
    private int mLocalIp;

    /**
     * Passwords are looked up under the SSID they belong to.
     */
    private SharedPreferences sPre ;
    private SharedPreferences.Editor edit ;

    /**
     * One library instance per screen, started in initConfigParam and shut down in onDestroy.
     */
    private SCLibrary SCLib = new SCLibrary();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_setup2_screen);
        addWifiConfigActvity(this);
        sPre = getSharedPreferences("wlan", MODE_MULTI_PROCESS);
        edit = sPre.edit();
        // initView must run before initNetWorkParam, which writes into the SSID and password
        // fields.
        initView();
        initNetWorkParam();
        initConfigParam();
        PermissionUtils.requestWifiServicePermission(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan runs every time the screen returns to the foreground, not only on first start.
        SCLib.WifiStartScan();
    }

    private void initConfigParam(){
        SCLib.rtk_sc_init();
        // The handler is attached before WifiInit so that messages sent by the library reach
        // MsgHandler.
        SCLib.TreadMsgHandler = new MsgHandler();
        SCLib.WifiInit(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SCLib.rtk_sc_exit();
    }

    private void initView() {
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_setup2_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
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
                next();
            }
        });
        see_pwd_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPwd();
            }
        });

    }

    MediaPlayer mediaPlayer = null;
    /**
     * Does nothing when no prompt has been played; only the last player created is stopped.
     */
    public void stopAudio() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    public void playAudio() {
        try {
            // getLanguage returns lower-case codes such as "zh", so the upper-case test matches
            // Chinese and picks the Chinese prompt; any other language gets English.
            if (Locale.getDefault().getLanguage().toUpperCase().equals("ZH")
                    || Locale.getDefault().getLanguage().equals("zh_CN")) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup2_cn);
                mediaPlayer.start();
            } else {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup2_en);
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and the key is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void next() {
        String ssid = wifi_ssid_et.getText().toString();
        String pwd = wifi_pwd_et.getText().toString();
        LogUtil.printLog("ssid == "+ssid);
        startConfig(ssid,pwd);
    }

    private void startConfig(String ssid, String password){

        // The broadcast runs for up to 100000 ms (100 s) with no old-mode phase, one profile
        // round, and 1000 ms between profiles and between packets.
        SCLib.TotalConfigTimeMs = 100000;
        SCLib.OldModeConfigTimeMs = 0;
        SCLib.ProfileSendRounds = 1;
        SCLib.ProfileSendTimeIntervalMs = 1000;
        SCLib.PacketSendTimeIntervalMs = 1000;
        if(android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung") && android.os.Build.MODEL.equalsIgnoreCase("G9008"))
        {
            // This one device model sends packets every 10 ms instead of every 1000 ms.
            SCLib.PacketSendTimeIntervalMs = 10;
        }
        SCLib.EachPacketSendCounts= 1;

        LogUtil.printLog("+++++++++++getSSID=="+SCLib.getConnectedWifiSSID());
        int wifiIP = SCLib.WifiGetIpInt();
        LogUtil.printLog("111++++++++++++++wifiIP == "+wifiIP);
        // Wait briefly for the phone to obtain a Wi-Fi IP address
        int count = 10;
        while (count > 0 && wifiIP == 0) {
            wifiIP = SCLib.WifiGetIpInt();
            LogUtil.printLog("++++++++++++++wifiIP == "+wifiIP);
            try { Thread.sleep(300); } catch (InterruptedException e) {}
            count = count - 1;
        }
        // Earlier settings are cleared first, and rtk_sc_start is called only after pin, SSID and
        // password are all set.
        SCLib.rtk_sc_reset();
        SCLib.rtk_sc_set_default_pin("57289961");
        SCLib.rtk_sc_set_pin("57289961");
        SCLib.rtk_sc_set_ssid(ssid);
        SCLib.rtk_sc_set_password(password);
        SCLib.rtk_sc_start();

    }

    private void showPwd() {
        if (isSeePwd) {
            isSeePwd = false;
            wifi_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            see_pwd_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isSeePwd = true;
            wifi_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            see_pwd_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        // The cursor is moved to the end of the text after the mask changes.
        CommonUtils.toTextEnd(wifi_pwd_et);
    }

    @SuppressLint("WifiManagerLeak")
    private void initNetWorkParam() {

        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // When Wi-Fi is off the dialog is shown, and confirming it runs onDialogOK, which closes
        // this screen.
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiinfo=mWifiManager.getConnectionInfo();
            mConnectedSsid = wifiinfo.getSSID();
            int len = mConnectedSsid.length();
            // With an empty SSID the fields are left blank and no password is looked up.
            if (len == 0) {
                return;
            }
            // WifiInfo returns a readable SSID wrapped in double quotes, so a value shown as
            // "Home" with quotes becomes Home.
            if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")){
                mConnectedSsid = mConnectedSsid.substring(1, len-1);
            }
            mLocalIp = wifiinfo.getIpAddress();

            wifi_ssid_et.setText(mConnectedSsid);

            // Falls back to an empty password when none was saved for this SSID.
            String pwd = sPre.getString(mConnectedSsid, "");
            wifi_pwd_et.setText(pwd);

        } else {
            showDialog(getTextString(R.string.wifi_config_wifi_enable),true);
        }
    }

    @Override
    protected void onDialogOK() {
        finish();
        // Besides finishing, the screen is taken out of the Wi-Fi setup group it joined in
        // onCreate.
        removeWifiConfigActivity();
    }

    /**
     * Only CFGTimeSendBack does anything here; every message code, known or not, is logged
     * afterwards.
     */
    private class MsgHandler extends Handler {

        public static final int CfgSuccessACK = 0x00;
        public static final int DiscoverACK = 0x01;
        public static final int CFGTimeSendBack = 5;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case CfgSuccessACK:
                    break;

                case CFGTimeSendBack:
                    hideProgressDialog();
                    break;

                default:
                    break;
            }

            LogUtil.printLog("++++++++++++MsgHandler ret ===="+msg.what);
        }
    }

}

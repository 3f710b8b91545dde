/*
 * First step of the Wi-Fi setup flow: it shows the intro screen, plays a spoken instruction clip,
 * and sends the user on to either the reset screen or the next setup step. onCreate registers the
 * activity with addWifiConfigActvity, sets the volume, wires the views and then asks for GPS
 * permission; onDestroy undoes the registration. The mediaPlayer field is shared by playAudio and
 * stopAudio, and each way off the screen (header back, reset, done, Back key) calls stopAudio
 * first so the clip does not run on over the next screen.
 */
package com.camera.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.camera.component.HeaderBar;
import com.camera.permission.PermissionUtils;
import com.wiseecamera.R;

import java.util.Locale;

/**
 * Wifi连接配置第一个页面
 */
public class WifiConfigSetup1Activity extends BaseActivity {
    private TextView reset_btn;
    private Button done_btn;
    MediaPlayer mediaPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_setup1_screen);
        addWifiConfigActvity(this);
        autoSetAudioVolumn(0.6F);
        initView();
        // Requested after initView, so the instruction clip has already been started by the time
        // the permission request appears.
        PermissionUtils.requestGpsPermission(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the addWifiConfigActvity call in onCreate.
        removeWifiConfigActivity();
    }

    private void initView() {
        header_bar = findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_setup1_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                stopAudio();
                finish();
            }
        });
        reset_btn = (TextView) findViewById(R.id.reset_btn);
        done_btn = (Button) findViewById(R.id.done_btn);

        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
                openActivity(WifiConfigResetActivity.class);
            }
        });
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudio();
                openActivity(WifiConfigSetup2Activity.class);
            }
        });
        // Started last, after every listener is attached, so any button can stop the clip as soon
        // as it plays.
        playAudio();
    }

    public void stopAudio() {
        // The null check covers the case where playAudio never assigned a player. The player is
        // only stopped here, not released.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void playAudio() {

        try {
            // With lanIndex above 1 the English clip is always used. Otherwise the device language
            // decides: a default language of "zh" upper-cases to "ZH" and picks the Chinese clip,
            // while "en" or any other code falls through to English.
            if (lanIndex > 1) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup1_en);
                mediaPlayer.start();
            } else {
                String lang = Locale.getDefault().getLanguage();
                if (lang.toUpperCase().equals("ZH") || lang.equals("zh_CN")) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup1_cn);
                    mediaPlayer.start();
                } else {
                    mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup1_en);
                    mediaPlayer.start();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Back stops the clip and finishes the activity, and the key is still passed on to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopAudio();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

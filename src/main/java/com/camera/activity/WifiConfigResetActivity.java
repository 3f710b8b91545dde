/*
 * Shows the reset step of Wi-Fi setup: an instruction line with a coloured part rendered as HTML,
 * and a spoken prompt that starts as the view is built. The done button opens
 * WifiConfigSetup2Activity and closes this screen. The screen joins the Wi-Fi setup group and
 * stops its prompt when destroyed.
 */
package com.camera.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.camera.component.HeaderBar;
import com.camera.utils.CommonUtils;
import com.wiseecamera.R;

import java.util.Locale;

public class WifiConfigResetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_reset_screen);
        initView();
        addWifiConfigActvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAudio();
    }

    private void initView(){
        header_bar = (HeaderBar)findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_reset_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        TextView reset_toast = (TextView)findViewById(R.id.reset_toast);
        String s1 = getTextString(R.string.wifi_config_reset_en);
        // The colour string is passed to CommonUtils.getFond and the result is parsed by
        // Html.fromHtml with the toast text in front, so its markup is rendered rather than shown
        // as text.
        String s2 = CommonUtils.getFond(s1,"#EB7373");
        reset_toast.setText(Html.fromHtml(getTextString(R.string.wifi_config_reset_toast1) + s2));

        Button done_btn = (Button)findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(WifiConfigSetup2Activity.class);
                // Finishing after opening the next step means Back from there does not return
                // here.
                finish();
            }
        });
        playAudio();
    }
    MediaPlayer mediaPlayer = null;
    /**
     * Only the player created by the latest playAudio call is stopped.
     */
    public void stopAudio() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }
    public void playAudio() {
        try {
            // Any lanIndex above 1 forces the English prompt whatever the device locale is.
            if (lanIndex > 1) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup4_en);
                mediaPlayer.start();
                return;
            }

            // Otherwise the device locale decides: codes starting "zh" in upper case give the
            // Chinese prompt, all others English.
            if (Locale.getDefault().getLanguage().toUpperCase().equals("ZH")
                    || Locale.getDefault().getLanguage().equals("zh_CN")) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup4_cn);
                mediaPlayer.start();
            } else {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup4_en);
                mediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}

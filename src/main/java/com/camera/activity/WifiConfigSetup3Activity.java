/*
 * Third step: it sends the Wi-Fi credentials to the camera as a sound signal and shows a 20-second
 * countdown before moving to the device search screen. onCreate reads the name, password, key and
 * IP passed by step 2, builds the hint text, starts the instruction clip and obtains a VoicePlayer
 * from DeviceAPI. Tapping done shows a full-screen popup with an animation and the countdown,
 * starts the sound loop on poolExecutor, and stops the clip. timerHandler ticks once a second and,
 * at the end, opens CommonActivity and leaves the flow. onDestroy calls stopConnect, which sets
 * isExit so the background loop stops at its next round.
 */
package com.camera.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renretia.api.DeviceAPI;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageAnim;
import com.mediatek.elian.ElianNative;
import com.wiseecamera.R;

import java.util.Locale;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * Wifi连接配置页面（通过声波发送Wifi信息）
 */
public class WifiConfigSetup3Activity extends BaseActivity {
    private TextView toast1_tv;
    private TextView toast2_tv;
    private ImageView cam_view;
    private TextView done_btn;

    private Dialog dialog;
    private ImageView send_iv;
    private TextView timer_tv;
    private ImageAnim anim;

    private PopupWindow dialogWin;

    private String wifi_name;
    private String wifi_pwd;
    private String key;
    private int mLocalIp;

    /**
     * Set only by stopConnect. The send loop reads it from the pool thread at the start of each
     * round.
     */
    private boolean isExit = false;
    MediaPlayer mediaPlayer = null;

    /**
     * Seconds left on the countdown, shown in timer_tv. It starts at 20 and only timerHandler
     * decrements it.
     */
    private int timer = 20;
    /**
     * Trace: the popup shows "20s" and posts the first message. Each message lowers timer and
     * reposts itself a second later, down to "1s". The next message, about 20 seconds after the
     * popup appeared, finds timer at 1 and navigates instead.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (timer == 1) {
                stopAnimation();
                // Navigation and finish happen before the popup is dismissed. The dismiss sits in
                // a try with an empty catch, so a failure there cannot undo the navigation.
                openActivity("wifi_config", CommonActivity.class, "com.camera.fragment.Add_SearchFragment");
                finish();
                removeWifiConfigActivity();
                try {
                    if (dialogWin != null && dialogWin.isShowing()) {
                        dialogWin.dismiss();
                    }
                } catch (Exception e) {

                }

            } else {
                timer--;
                timer_tv.setText(timer + "s");
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_setup3_screen);
        wifi_name = getIntent().getStringExtra("wifi_name");
        wifi_pwd = getIntent().getStringExtra("wifi_pwd");
        key = getIntent().getStringExtra("key");
        // Defaults to 0 when step 2 passed no IP.
        mLocalIp = getIntent().getIntExtra("mLocalIp", 0);
        LogUtil.printLog("wifi_name == "+wifi_name+" ,key == "+key+" , mLocalIp == "+mLocalIp);
        addWifiConfigActvity(this);
        initView();
        autoSetAudioVolumn(0.6F);
        // The player is created here, but nothing is sent until the done button starts
        // startSendVoice. Both listener callbacks are empty.
        player = DeviceAPI.startVoicePlayer();
        player.setListener(new VoicePlayerListener() {
            @Override
            public void onPlayStart(VoicePlayer player) {

            }

            @Override
            public void onPlayEnd(VoicePlayer player) {
            }
        });
    }

    /**
     * Runs on poolExecutor. Each round plays the data encoded from wifi_name and wifi_pwd, passing
     * 1 and 200, then sleeps 5 s. The rounds counter reaches 1, 2 and then 3, so the loop plays
     * three times, about 15 s of sleeping in all. The first play uses the player's current
     * frequencies and the next two use the set installed after round one.
     */
    private void startSendVoice(){
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // No player means nothing can be sent, so the task ends at once.
                if (player == null) {
                    return;
                }
                try {
                    int rounds = 0;
                    do {
                        // isExit is checked only when a round begins. A stop requested during the
                        // 5 s sleep takes effect at the next round, and after the third round the
                        // loop ends without this check.
                        if (isExit) {
                            player.stop();
                            return;
                        }
                        player.play(DataEncoder.encodeSSIDWiFi(wifi_name,wifi_pwd), 1, 200);
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // 如果声音发送一段时间没收到，可重新设置频率段，并重新发送声波。
                        rounds++;
                        // rounds is at least 1 here, so the new frequency set is applied after
                        // every round. It holds 19 values from 4000 to 7600 in steps of 200.
                        if (rounds > 0) {
                            int[] freqs = new int[]{4000, 4200, 4400, 4600, 4800, 5000, 5200, 5400, 5600, 5800,
                                    6000, 6200, 6400, 6600, 6800, 7000, 7200, 7400, 7600};
                            player.setFreqs(freqs);
                        }
                    } while (rounds <= 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same credentials, plus the key from step 2, through ElianNative after a 2 s wait
     * on a pool thread. The version queries' results are not used, and the return code of
     * StartSmartConnection is only logged.
     */
    private void startSendElian(){

        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ElianNative.GetLibVersion();
                ElianNative.GetProtoVersion();

                LogUtil.printLog("WifiConfigSetup3Activity send Elian ssid==" + wifi_name + " key=="+key);
                ElianNative.InitSmartConnection(null, 0, 1);
                int ret = ElianNative.StartSmartConnection(wifi_name, wifi_pwd, key);
                LogUtil.printLog("StartSmartConnection ret == " + ret);

            }
        });

    }
    @Override
    protected void onDestroy() {
        // Stops both senders and drops any pending countdown message, so a tick already queued
        // cannot open the search screen after this activity is gone.
        super.onDestroy();
        stopConnect();
        timerHandler.removeMessages(0);
    }

    private VoicePlayer player;

    private void stopConnect(){
        // Set first so the sound loop stops at its next check. StopSmartConnection runs whether or
        // not startSendElian was ever called.
        isExit = true;
        ElianNative.StopSmartConnection();
        if(player!=null) {
            LogUtil.printLog("Voice send is stop ==" + player.isStopped());
            player.stop();
        }
    }

    private void initView() {
        header_bar = findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_setup3_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                stopAudio();
                finish();
            }
        });
        toast1_tv = (TextView) findViewById(R.id.toast1_tv);
        toast2_tv = (TextView) findViewById(R.id.toast2_tv);
        // For languages other than Chinese, the plain part ends with a line break and the
        // highlighted part is appended after it as HTML. For Chinese, both parts go into one HTML
        // string on the same line. The highlight comes from CommonUtils.getFond with colour
        // #EB7373.
        StringBuffer s1 = new StringBuffer();
        StringBuffer s2 = new StringBuffer();
        String lang = Locale.getDefault().getLanguage();
        if (!lang.toUpperCase().equals("ZH") && !lang.equals("zh_CN")) {
            s1.append(getTextString(R.string.wifi_config_setup3_toast1)).append("\n");
            s2.append(getTextString(R.string.wifi_config_setup3_toast3)).append("\n");
            toast1_tv.setText(s1.toString());
            toast1_tv.append(Html.fromHtml(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast2), "#EB7373")));
            toast2_tv.setText(s2.toString());
            toast2_tv.append(Html.fromHtml(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast4), "#EB7373")));
        } else {
            s1.append(getTextString(R.string.wifi_config_setup3_toast1)).append(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast2), "#EB7373"));
            s2.append(getTextString(R.string.wifi_config_setup3_toast3)).append(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast4), "#EB7373"));
            toast1_tv.setText(Html.fromHtml(s1.toString()));
            toast2_tv.setText(Html.fromHtml(s2.toString()));
        }
        cam_view = (ImageView) findViewById(R.id.cam_view);
        done_btn = (TextView) findViewById(R.id.done_btn);

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown first, so the countdown and animation begin at the same time
                // as the sound loop. The instruction clip is then stopped so it does not mix with
                // the sent signal.
                showSendVoiceDialog();
                startSendVoice();
                stopAudio();
            }
        });
        playAudio();
    }

    /**
     * Stops a clip that is still playing and releases the player, played out or not.
     */
    public void stopAudio() {
        try {
            // isPlaying guards stop() on a clip that has already ended. The player is then
            // released and the field nulled, so a second call does nothing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void playAudio() {

        try {
            // Chooses the clip the same way as in the earlier steps: English for lanIndex above 1,
            // otherwise Chinese only for a "zh" default language. The player created here is
            // released by stopAudio.
            if (lanIndex > 1) {
                mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup3_en);
                mediaPlayer.start();
            }else {
                String lang = Locale.getDefault().getLanguage();
                if (lang.toUpperCase().equals("ZH") || lang.equals("zh_CN")) {
                    mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup3_cn);
                    mediaPlayer.start();
                } else {
                    mediaPlayer = MediaPlayer.create(this, R.raw.wifi_config_setup3_en);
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
            // Returning true consumes Back, so the device key cannot leave this step. The header's
            // back still stops the clip and finishes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSendVoiceDialog() {
        // The popup fills the screen, does not take focus and ignores outside touches. It is
        // anchored at the centre over cam_view. The first countdown message is posted one second
        // after it appears.
        View view = LayoutInflater.from(this).inflate(R.layout.wifi_send_voice_dialog, null);
        send_iv = (ImageView) view.findViewById(R.id.send_iv);
        timer_tv = view.findViewById(R.id.timer_tv);
        timer_tv.setText(timer + "s");
        startAnimation();
        dialogWin = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogWin.setFocusable(false);
        dialogWin.setOutsideTouchable(false);
        dialogWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWin.showAtLocation(cam_view, Gravity.CENTER, 0, 0);

        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Ten frames handed to ImageAnim.startAnim together with 200.
     */
    private  int[] imgResId = {R.mipmap.voice_anim1, R.mipmap.voice_anim2, R.mipmap.voice_anim3,
            R.mipmap.voice_anim4, R.mipmap.voice_anim5, R.mipmap.voice_anim6, R.mipmap.voice_anim7,
            R.mipmap.voice_anim8, R.mipmap.voice_anim9, R.mipmap.voice_anim10};
    private void startAnimation(){
        // send_iv is assigned only when showSendVoiceDialog inflates the popup, so a call before
        // that does nothing.
        if(send_iv == null){
            return;
        }
        anim = new ImageAnim();
        anim.startAnim(send_iv, imgResId, 200);
    }
    private void stopAnimation(){
        // anim is set only once startAnimation has run. When the countdown ends without it, there
        // is nothing to stop.
        if(anim != null){
            anim.stopAnim();
        }
    }
}

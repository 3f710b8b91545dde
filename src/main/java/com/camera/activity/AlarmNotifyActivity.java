/*
 * Shows an alarm screen for one camera: the camera ID, time and message come from intent extras,
 * the camera is looked up by ID, and its name, the time and the message are displayed beside a
 * five-frame animation. The open button jumps to playback for that camera and the close button
 * just finishes; both cancel notification 1000. Leaving the screen by any path stops the animation
 * and clears the camera's alarm flag.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.camera.utils.ImageAnim;
import com.wiseecamera.R;

public class AlarmNotifyActivity extends BaseActivity {
    private String camID, time, msg;
    private BCamera camera;
    private TextView title_tv, time_tv, type_tv;
    private ImageView alarm_anim, close_btn, open_btn;
    private ImageAnim imageAnim;
    private int[] imgResID = {
            R.mipmap.alarm_icon,
            R.mipmap.alarm1_icon,
            R.mipmap.alarm2_icon,
            R.mipmap.alarm3_icon,
            R.mipmap.alarm4_icon};
    private NotificationManager mCustomMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_notify_screen);
        camID = getIntent().getStringExtra("camID");
        time = getIntent().getStringExtra("time");
        msg = getIntent().getStringExtra("message");
        // May be null for an unknown ID; then the text fields keep their layout defaults and the
        // open button does nothing.
        camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(camID);
        initView();
        initData();
        startAnimation();
        // Fetched after initView, but the listeners read it only on a later click, by which time
        // it is assigned.
        mCustomMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimation();
        if (camera != null) {
            // Runs however the screen closes, so the alarm flag is cleared even when the user
            // leaves with the back key.
            camera.setAlarm(false);
        }
    }

    private void initView() {
        title_tv = findViewById(R.id.title_tv);
        time_tv = findViewById(R.id.time_tv);
        alarm_anim = findViewById(R.id.alarm_anim);
        type_tv = findViewById(R.id.type_tv);
        close_btn = findViewById(R.id.close_btn);
        open_btn = findViewById(R.id.open_btn);

        open_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    removeWifiConfigActivity();
                    Intent intent = new Intent(AlarmNotifyActivity.this, CameraPlayActivity.class);
                    intent.putExtra("camHandler", camera.getCamHandler());
                    // CLEAR_TOP removes any activities stacked above an existing playback screen
                    // in its task before it is shown.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    if (mCustomMgr != null) {
                        mCustomMgr.cancel(1000);
                    }
                }
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (mCustomMgr != null) {
                    mCustomMgr.cancel(1000);
                }
            }
        });
    }

    private void initData() {
        if (camera != null) {
            title_tv.setText(String.format("%s %s", camera.getCameraBean().getDevName(), getTextString(R.string.alerm_jiankong_lable)));
            time_tv.setText(time);
            type_tv.setText(msg);
        }
    }

    private void startAnimation() {
        imageAnim = new ImageAnim();
        // Steps through the five frames at 200 ms per frame, one second per pass.
        imageAnim.startAnim(alarm_anim, imgResID, 200);
    }

    private void stopAnimation() {
        if (imageAnim != null) {
            imageAnim.stopAnim();
        }
    }
}

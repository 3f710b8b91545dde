/*
 * Shows a splash layout for two seconds, then opens MainActivity and finishes itself, so back does
 * not return here. onCreate posts an empty message with a 2000 ms delay to mHander, which makes
 * the switch; onResume only logs CamService.isBackground.
 */
package com.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renretia.util.LogUtil;
import com.camera.camservice.CamService;
import com.camera.fragment.MainActivity;
import com.wiseecamera.R;

public class IndexActivity extends BaseActivity {
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(IndexActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        mHander.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.printLog("isBackground == " + CamService.isBackground);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

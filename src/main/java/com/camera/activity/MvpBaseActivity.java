/*
 * Base activity that gets its presenter from the subclass's createPresenter in onCreate, binds it
 * to this activity and the application context, and unbinds it in onDestroy. An inner broadcast
 * receiver turns a "state" extra into the headPlugIn or headPlugOut hooks. For a broadcast without
 * that extra, it shows a slow-network toast when the action matches.
 */
package com.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Toast;

import com.renretia.util.LogUtil;
import com.camera.presenter.BasePresenter;

/**
 * Activity基类
 *
 */

public abstract class MvpBaseActivity<V,T extends BasePresenter<V>> extends BaseActivity {
    protected T mPresenter;
    protected AudioManager audioManager;
    protected HeadSetPlugListenner headSetPlugListenner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base activity is set up before the presenter is bound.
        mPresenter = createPresenter();
        mPresenter.bindView(this, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unBindView();
    }

    protected abstract T createPresenter();


    class HeadSetPlugListenner extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // A state value other than 0 or 1 matches neither branch, so neither hook is
                // called.
                if (intent.getIntExtra("state", 2) == 0) {// 耳机拔出
                    LogUtil.printLog("HeadSetPlugListenner----------------耳机 拔出------------------");
                    headPlugOut();
                } else if (intent.getIntExtra("state", 2) == 1) {// 耳机插入
                    LogUtil.printLog("HeadSetPlugListenner----------------耳机 插入------------------");
                    headPlugIn();
                }
            } else {
                if (intent.getAction().equals("com.wiseecamera.network_speed_action")) {
                    Toast.makeText(MvpBaseActivity.this, "当前网络速度比较慢，影响正常观看。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Both hooks do nothing here; subclasses override them to react to the receiver.
     */
    protected void headPlugIn() {

    }

    protected void headPlugOut() {

    }
}

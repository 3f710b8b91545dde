/*
 * Hosts three tabs (camera list, add, about) by switching fragments inside one content container,
 * and keeps a chosen display language applied. onCreate starts CamService, wires the tab views and
 * shows tab 0. Each tap then goes through setTabSelection, which resets every tab icon, hides each
 * fragment already created, and adds or shows the chosen one in a single transaction. onResume
 * reapplies the language index saved under "language_set" through setLan. The back key sends the
 * task to the background instead of closing it, and a system locale change finishes the activity.
 */
package com.camera.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.renretia.camManager.CameraManager;
import com.renretia.util.PreferencesUtil;
import com.camera.camservice.CamService;
import com.camera.permission.PermissionUtils;
import com.wiseecamera.R;

import java.util.Locale;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private boolean isExit = false;
    private boolean background_push = true;

    /**
     * Used only by the locale receiver, to cancel notification id 1000.
     */
    private NotificationManager mCustomMgr;

    private View cameraLayout;
    private View addLayout;
    private View aboutLayout;

    private ImageView cameraImage;
    private ImageView addImage;
    private ImageView aboutImage;

    /**
     * Tab fragments are created lazily on first selection and kept afterwards. Null means that tab
     * has never been opened, and hideFragments and onRefreshCamera skip null ones.
     */
    private CameraListFragment cameraFragment;
    private AddFragment addFragment;
    private AboutFragment aboutFragment;

    private CameraManager cameraManager;

    private FragmentManager fragmentManager;

    /**
     * Language index read from preferences in onResume; 0 follows the device default, and setLan
     * maps the other values.
     */
    private int lanIndex;

    private SharedPreferences share;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        // startService runs on every onCreate. CamService.isBackground is toggled by onResume and
        // by the back key handler below.
        Intent intent= new Intent(MainActivity.this, CamService.class);
        startService(intent);

        share = getSharedPreferences("AlarmBellSet", MODE_MULTI_PROCESS);
        editor=share.edit();

        cameraManager = CameraManager.getDeviceManager(getApplicationContext());

        initViews();

        // Both fragmentManager and the views from initViews must be set before setTabSelection(0)
        // below, which sets the tab icons and opens a transaction.
        fragmentManager = getSupportFragmentManager();

        // Registered here and unregistered in onDestroy. The two calls must stay paired: without
        // the unregister the receiver leaks, and unregistering one that was never registered
        // throws.
        localBroadcastReceiver = new LocalBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localBroadcastReceiver, intentFilter);

        mCustomMgr= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        isExit=false;

        // 申请摄像头及存储卡权限
        PermissionUtils.requestCameraAndSdCardPermission(this,this);


        setTabSelection(0);

        // Hands this activity to Setting_Fragment through a static setter.
        Setting_Fragment.setMainActivity(this);

    }

    /**
     * Maps a language index to a Locale and writes it into the app Resources configuration. 0
     * takes Locale.getDefault() and 1 to 12 pick fixed locales. Any other value leaves the current
     * locale in place, but updateConfiguration is still called. For example, index 2 sets
     * Locale.ENGLISH and index 8 sets Locale.JAPAN.
     */
    private void setLan(int i) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (i == 0) {
            config.locale = Locale.getDefault();
        }else if (i == 1) {
            config.locale = Locale.CHINESE;
        }else if (i == 2) {
            config.locale = Locale.ENGLISH;
        }else if (i == 3) {
            config.locale = new Locale("IT", "it", "");
        }else if (i == 4) {
            config.locale = new Locale("DE", "de", "");
        }else if (i == 5) {
            config.locale = new Locale("FR", "fr", "");
        }else if (i == 6) {
            config.locale = new Locale("NL", "nl", "");
        }else if (i == 7) {
            config.locale = new Locale("PT", "pt", "");
        }else if (i == 8) {
            config.locale = Locale.JAPAN;
        }else if (i == 9) {
            config.locale = new Locale("ES", "es", "");
        }else if (i == 10) {
            config.locale = new Locale("RU", "ru", "");
        }else if (i == 11) {
            config.locale = new Locale("VI", "vn", "");
        }else if (i == 12) {
            config.locale = new Locale("el", "GR", "");
        }
        // updateConfiguration changes the shared Resources object, so strings loaded after this
        // call use the new locale.
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume; the back key handler sets it to true when the task moves to the
        // background.
        CamService.isBackground=false;
        //语言切换 更新UI显示
        lanIndex = PreferencesUtil.getInt(this, "language_set", 0);
        setLan(lanIndex);
    }


    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(localBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    private void initViews(){
        cameraLayout = findViewById(R.id.camera_layout);
        addLayout = findViewById(R.id.add_layout);
        aboutLayout = findViewById(R.id.about_layout);

        cameraImage = (ImageView) findViewById(R.id.camera_image);
        addImage = (ImageView) findViewById(R.id.add_image);
        aboutImage = (ImageView) findViewById(R.id.about_image);

        cameraLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab layout maps to an index for setTabSelection: camera 0, add 1, about 2. Any
        // other id does nothing.
        switch (v.getId()){
            case R.id.camera_layout:
                setTabSelection(0);
                break;
            case R.id.add_layout:
                setTabSelection(1);
                break;
            case R.id.about_layout:
                setTabSelection(2);
                break;
        }
    }

    /**
     * Runs in a fixed order: reset all icons to their normal image, hide each created fragment,
     * then mark the chosen icon pressed and add or show its fragment, all in one transaction. A
     * fragment is added to R.id.content only on its first selection; later selections show the
     * existing instance. An index outside 0 to 2 leaves every icon normal and every fragment
     * hidden.
     */
    public void setTabSelection(int index){
        clearSelection();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index){
            case 0:
                cameraImage.setImageResource(R.mipmap.index_device_pressed);
                if (cameraFragment == null){
                    cameraFragment = new CameraListFragment();
                    cameraFragment.setMainActivity(this);
                    transaction.add(R.id.content, cameraFragment);
                } else {
                    transaction.show(cameraFragment);
                }
                // The camera list is asked to reload on every selection of tab 0, not only the
                // first.
                if (cameraFragment != null){
                    cameraFragment.reloadCamList();
                }
                break;
            case 1:
                addImage.setImageResource(R.mipmap.index_add_pressed);
                if (addFragment == null){
                    addFragment = new AddFragment();
                    addFragment.setMainActivity(this);
                    transaction.add(R.id.content, addFragment);
                } else {
                    transaction.show(addFragment);
                }
                break;
            case 2:
                aboutImage.setImageResource(R.mipmap.index_about_pressed);
                if (aboutFragment == null){
                    aboutFragment = new AboutFragment();
                    transaction.add(R.id.content, aboutFragment);
                } else {
                    transaction.show(aboutFragment);
                }
                break;
        }
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once the
        // activity state has been saved. In that case the tab change can be lost if the activity
        // is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing until the camera tab has been opened at least once.
     */
    public void onRefreshCamera() {
        if (cameraFragment != null){
            cameraFragment.onRefresh();
        }
    }

    private void clearSelection(){
        cameraImage.setImageResource(R.mipmap.index_device_normal);
        addImage.setImageResource(R.mipmap.index_add_normal);
        aboutImage.setImageResource(R.mipmap.index_about_normal);
    }

    private void hideFragments(FragmentTransaction transaction){
        if (cameraFragment != null){
            transaction.hide(cameraFragment);
        }
        if (addFragment != null){
            transaction.hide(addFragment);
        }
        if (aboutFragment != null){
            transaction.hide(aboutFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. The task moves behind other apps instead of finishing, so this
        // activity and its fragments stay alive, and returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CamService.isBackground=true;
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 语言切换广播
    private LocalBroadcastReceiver localBroadcastReceiver;
    /**
     * On a system locale change the activity finishes itself and cancels notification 1000.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                finish();
                mCustomMgr.cancel(1000);
            }
        }
    }
}

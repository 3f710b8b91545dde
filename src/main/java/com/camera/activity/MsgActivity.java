/*
 * Hosts four message tabs for one camera (alarm, picture, local video and tf video) in one
 * container, switching them by hiding all of them and then showing or adding one in a single
 * transaction. Each tab fragment is created the first time its tab is picked, gets the camera id
 * under "fragment_param" and is tagged so it can be found again after recreation. The tf tab is
 * shown unless a camera is found whose bean's isTimeline() is true. Back is swallowed during a
 * download, ends delete mode in the fragments while that mode is on, and otherwise finishes the
 * screen.
 */
package com.camera.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.fragment.Msg_AlarmFragment;
import com.camera.fragment.Msg_LocalFragment;
import com.camera.fragment.Msg_PictureFragment;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.fragment.MvpBaseFragment;
import com.wiseecamera.R;

public class MsgActivity extends FragmentActivity implements View.OnClickListener {

    private View alarm_layout, picture_layout, local_video_layout, tf_layout;
    private ImageView alarm_image, picture_image, local_video_image, tf_image;
    private TextView alarm_text, picture_text, local_video_text, tf_text;
    private Msg_AlarmFragment msg_alarmFragment;
    private Msg_PictureFragment msg_pictureFragment;
    private Msg_LocalFragment msg_localFragment;
    private Msg_TfVideoFragment msg_tfVideoFragment;
    private FragmentManager fragmentManager;

    private String camID;
    private BCamera camera;
    /**
     * One Bundle is shared as the arguments of every tab fragment; it holds the camera id taken
     * from the launching intent's "fragment_path" extra.
     */
    private Bundle fragmentArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_screen);
        initViews();
        fragmentManager = getSupportFragmentManager();
        // After a recreation the restored tabs are taken up again instead of being added twice.
        msg_alarmFragment = (Msg_AlarmFragment) fragmentManager.findFragmentByTag("alarm");
        msg_pictureFragment = (Msg_PictureFragment) fragmentManager.findFragmentByTag("picture");
        msg_localFragment = (Msg_LocalFragment) fragmentManager.findFragmentByTag("local");
        msg_tfVideoFragment = (Msg_TfVideoFragment) fragmentManager.findFragmentByTag("tf");
        // fragmentArgs is filled before setTabSelection(0), because that call may create the first
        // fragment with these arguments.
        camID = getIntent().getStringExtra("fragment_path");
        fragmentArgs = new Bundle();
        fragmentArgs.putString("fragment_param", camID);
        LogUtil.printLog("MsgActivity -------> camID" + camID);
        // Opens on the alarm tab; after a recreation the restored alarm fragment is shown instead
        // of a new one being added.
        setTabSelection(0);
        camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(camID);
        tf_layout.setVisibility(View.GONE);
        // A found camera whose bean reports isTimeline() hides the tf tab; an unknown camera id
        // leaves it visible.
        if (camera != null && camera.getCameraBean().isTimeline()) {
            tf_layout.setVisibility(View.GONE);
        } else {
            tf_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void initViews() {
        alarm_layout = findViewById(R.id.alarm_layout);
        picture_layout = findViewById(R.id.picture_layout);
        local_video_layout = findViewById(R.id.local_video_layout);
        tf_layout = findViewById(R.id.tf_layout);
        alarm_image = (ImageView) findViewById(R.id.alarm_image);
        picture_image = (ImageView) findViewById(R.id.picture_image);
        local_video_image = (ImageView) findViewById(R.id.local_video_image);
        tf_image = (ImageView) findViewById(R.id.tf_image);
        alarm_text = (TextView) findViewById(R.id.alarm_text);
        picture_text = (TextView) findViewById(R.id.picture_text);
        local_video_text = (TextView) findViewById(R.id.local_video_text);
        tf_text = (TextView) findViewById(R.id.tf_text);
        alarm_layout.setOnClickListener(this);
        picture_layout.setOnClickListener(this);
        local_video_layout.setOnClickListener(this);
        tf_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_layout:
                setTabSelection(0);
                break;
            case R.id.picture_layout:
                setTabSelection(1);
                break;
            case R.id.local_video_layout:
                setTabSelection(2);
                break;
            case R.id.tf_layout:
                setTabSelection(3);
                break;
            default:
                break;
        }
    }

    /**
     * Resets every tab's style, hides each existing fragment, then shows or adds the chosen one in
     * the same transaction. A valid index leaves exactly one tab visible after the commit; an
     * index outside 0 to 3 leaves all of them hidden.
     */
    public void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                alarm_image.setImageResource(R.mipmap.msg_alarm_pressed);
                alarm_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                // The first visit creates the fragment with the shared arguments and the tag
                // "alarm", which onCreate looks up after recreation; later visits only show it.
                // The other three cases follow the same pattern.
                if (msg_alarmFragment == null) {
                    msg_alarmFragment = new Msg_AlarmFragment();
                    msg_alarmFragment.setArguments(fragmentArgs);
                    transaction.add(R.id.content, msg_alarmFragment, "alarm");
                } else {
                    transaction.show(msg_alarmFragment);
                }
                break;
            case 1:
                picture_image.setImageResource(R.mipmap.msg_picture_pressed);
                picture_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                if (msg_pictureFragment == null) {
                    msg_pictureFragment = new Msg_PictureFragment();
                    msg_pictureFragment.setArguments(fragmentArgs);
                    transaction.add(R.id.content, msg_pictureFragment, "picture");
                } else {
                    transaction.show(msg_pictureFragment);
                }
                break;
            case 2:
                local_video_image.setImageResource(R.mipmap.msg_local_pressed);
                local_video_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                if (msg_localFragment == null) {
                    msg_localFragment = new Msg_LocalFragment();
                    msg_localFragment.setArguments(fragmentArgs);
                    transaction.add(R.id.content, msg_localFragment, "local");
                } else {
                    transaction.show(msg_localFragment);
                    // Only the local tab is told to refresh on a repeat visit; the other tabs are
                    // just shown again.
                    msg_localFragment.onRefresh();
                }
                break;
            case 3:
                tf_image.setImageResource(R.mipmap.msg_tf_video_pressed);
                tf_text.setTextColor(getResources().getColor(R.color.color_msg_text));
                if (msg_tfVideoFragment == null) {
                    msg_tfVideoFragment = new Msg_TfVideoFragment();
                    msg_tfVideoFragment.setArguments(fragmentArgs);
                    transaction.add(R.id.content, msg_tfVideoFragment, "tf");
                } else {
                    transaction.show(msg_tfVideoFragment);
                }
                break;
            default:
                break;
        }
        // commit() schedules the hide, show and add steps, and the FragmentManager applies them
        // asynchronously.
        transaction.commit();
    }


    /**
     * Puts every tab back to its normal icon and color, so that setTabSelection can then highlight
     * just one.
     */
    private void clearSelection() {
        alarm_image.setImageResource(R.mipmap.msg_alarm_normal);
        picture_image.setImageResource(R.mipmap.msg_picture_normal);
        local_video_image.setImageResource(R.mipmap.msg_local_normal);
        tf_image.setImageResource(R.mipmap.msg_tf_video_normal);
        alarm_text.setTextColor(getResources().getColor(R.color.color_add_text));
        picture_text.setTextColor(getResources().getColor(R.color.color_add_text));
        local_video_text.setTextColor(getResources().getColor(R.color.color_add_text));
        tf_text.setTextColor(getResources().getColor(R.color.color_add_text));
    }

    /**
     * Only fragments that exist are hidden; a null field means that tab was never opened and not
     * restored.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (msg_alarmFragment != null) {
            transaction.hide(msg_alarmFragment);
        }
        if (msg_pictureFragment != null) {
            transaction.hide(msg_pictureFragment);
        }
        if (msg_localFragment != null) {
            transaction.hide(msg_localFragment);
        }
        if (msg_tfVideoFragment != null) {
            transaction.hide(msg_tfVideoFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the tf fragment's download flag is set, every key, back included, is consumed, so
        // the screen cannot be left during a download.
        if (Msg_TfVideoFragment.isDownLoading) {
            return true;
        }
        // Delete mode: back leaves delete mode instead of closing the screen.
        if (MvpBaseFragment.isDelete) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The shared flag is cleared first, and then the alarm, local and picture
                // fragments, where they exist, get the back key to leave their own delete state.
                // Returning true keeps the screen open.
                MvpBaseFragment.isDelete = false;
                if (msg_alarmFragment != null) {
                    msg_alarmFragment.onKeyDown(keyCode, event);
                }
                if (msg_localFragment != null) {
                    msg_localFragment.onKeyDown(keyCode, event);
                }
                if (msg_pictureFragment != null) {
                    msg_pictureFragment.onKeyDown(keyCode, event);
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Outside delete mode back finishes the screen.
            finish();
        }
        // Other keys, and back outside delete mode after finish(), go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}

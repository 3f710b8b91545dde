/*
 * Shows the settings menu for one camera and routes each row to its sub-screen or action. onCreate
 * builds the row labels in a fixed order. initView hands them to a vertical RecyclerView adapter,
 * which reports taps to onItemClick. Restart and reset first ask for confirmation, then send
 * camera parameters in onDialogOK and close the screen five seconds later. A registered Event
 * makes the screen close itself, switch the static MainActivity to tab 0 and refresh its cameras.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.adapter.CameraSettingListAdapter;
import com.camera.component.HeaderBar;
import com.camera.event.Event;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置的fragment
 */

public class Setting_Fragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener,CameraSettingListAdapter.OnSettingItemClickListener{
    /**
     * Row labels whose order fixes the positions onItemClick uses: 0 to 7 are sub-screens, then
     * restart, reset and system update.
     */
    private List<String> listData = new ArrayList<String>();
    private RecyclerView setting_list_view;
    private CameraSettingListAdapter settingListAdapter;

    private String camID;

    /**
     * Static, so setMainActivity can set it before any instance exists, and every instance shares
     * it.
     */
    private static MainActivity mainActivity;
    /**
     * When the event manager fires this event, mHandler runs 100 ms later on the handler's thread.
     */
    private Event event = new Event() {
        @Override
        public void addEvent() {
            mHandler.sendEmptyMessageDelayed(0, 100);
        }
    };

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Acts only once setMainActivity has been called. It finishes the host activity, selects tab 0
     * on the main screen and refreshes its cameras.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mainActivity != null) {
                ((Activity)context).finish();
                mainActivity.setTabSelection(0);
                mainActivity.onRefreshCamera();
            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_Fragment camID::" + camID);

        listData.add(getTextString(R.string.setting_cam_info));
        listData.add(getTextString(R.string.setting_user_set));
        listData.add(getTextString(R.string.setting_wifi_set));
        listData.add(getTextString(R.string.setting_alarm_set));
        listData.add(getTextString(R.string.setting_sdcard_set));
        listData.add(getTextString(R.string.setting_time_set));
        listData.add(getTextString(R.string.setting_mail_set));
        listData.add(getTextString(R.string.setting_other_lable));
        BCamera camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        listData.add(getTextString(R.string.setting_restart_lable));
        listData.add(getTextString(R.string.setting_reset_lable));
        listData.add(getTextString(R.string.setting_sysupdate_lable));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_main_screen,container,false);
        initView(view);
        // Registered here and unregistered in onDestroy, so the event cannot reach this fragment
        // after it is destroyed.
        if (eventManager != null)
            eventManager.registerEventListener(event);
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventManager != null)
            eventManager.unRegisterEventListener(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view){
        header_bar = (HeaderBar)view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_title_lable));
        header_bar.setClickListener(this);
        setting_list_view = (RecyclerView)view.findViewById(R.id.setting_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        setting_list_view.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter reports taps by row position to onItemClick.
        settingListAdapter = new CameraSettingListAdapter(context,listData,this);
        setting_list_view.setAdapter(settingListAdapter);

    }

    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onItemClick(int pos) {
        // Positions 0 to 7 map one-to-one to sub-screens opened in CommonActivity with camID.
        // Later rows are matched by label text, and anything else, the system update row, opens
        // Setting_SysUpdateFragment.
        String text = listData.get(pos);
        if (pos == 0) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_CameraInfoFragment");
        } else if (pos == 1) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_UserFragment");
        } else if (pos == 2) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_WiFiFragment");
        } else if (pos == 3) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_AlarmFragment");
        } else if (pos == 4) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_SdCardFragment");
        } else if (pos == 5) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_TimeFragment");
        } else if (pos == 6) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_MailFragment");
        } else if (pos == 7) {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_OtherFragment");
        }
        else if (getTextString(R.string.setting_restart_lable).equals(text)) {
            BCamera camera = CameraManager.getDeviceManager(context).getCamera(camID);
            // The 8 passed here comes back as pos in onDialogOK when the user confirms; reset
            // passes 9.
            showDialog(getTextString(R.string.setting_restart_lable_tip), camera,
                    8);
        } else if (getTextString(R.string.setting_reset_lable).equals(text)) {
            BCamera camera = CameraManager.getDeviceManager(context).getCamera(camID);
            showDialog(getTextString(R.string.setting_reset_lable_tip), camera,
                    9);
        }
        else {
            openActicity(camID,CommonActivity.class, "com.camera.fragment.Setting_SysUpdateFragment");
        }
    }

    @Override
    protected void onDialogOK(BCamera camera, int pos) {
        // Restart sends parameter 24615. Any other pos, meaning reset, sends 24619 and then 24615,
        // each with an empty value.
        if (pos == 8) {
            String nameStr = getTextString(R.string.setting_restart_lable);
            camera.SetCameraParam(24615, "");
            showToast(nameStr);
        } else {
            String nameStr = getTextString(R.string.setting_reset_lable);
            camera.SetCameraParam(24619, "");
            camera.SetCameraParam(24615, "");
            showToast(nameStr);
        }

        // Five seconds (5000 ms) after a confirmed restart or reset, the handler calls back(),
        // which finishes the host activity.
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                back();
            }
        };
        handler.postDelayed(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 5000L);
    }

}

/*
 * Shows the 433 devices paired to one camera, identified by the camID argument, and sends changes
 * to them through CameraSettingPresenter. Each onResume, swipe refresh or successful set request
 * asks the presenter for the list. onGetParamResult parses the reply into two lists: listData
 * holds entries with alarmcam 2 and is what the adapter shows, and disListData holds all other
 * entries and gates the add button. Row callbacks from the adapter first check that the camera
 * exists and has status 1. They then either open a detail screen with a JSON argument or send a
 * JSON command with the device's zone and sit. The isMatchCode flag mutes list replies while the
 * add flow is open.
 */
package com.camera.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.adapter.Alarm433DeviceListAdapter;
import com.camera.bean.Alarm433Model;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 433设备列表
 */
public class Alarm433_DeviceListFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements
        HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, Alarm433DeviceListAdapter.Alarm433ClickListener {
    /**
     * Camera id from the fragment_param argument; it is given to the presenter and put into every
     * JSON argument passed to other screens.
     */
    private String camID;
    /**
     * Looked up once in onCreate and may stay null; while it is null, every row action returns
     * without doing anything.
     */
    private BCamera camera;

    private ImageView back_iv, add_iv;
    private TextView title_txt;
    private LinearLayout main_camera_add_view;
    private ImageView add_btn;

    private SwipeRefreshLayout refresh_view;

    private ListView device_list_view;
    private Alarm433DeviceListAdapter alarm433DeviceListAdapter;
    /**
     * The adapter is given this same instance, so it is only cleared and refilled, never
     * reassigned, and each change needs notifyDataSetChanged before the rows redraw.
     */
    private List<Alarm433Model> listData = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        camID = arguments.getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // An empty id finishes the host activity, but this method keeps running, so the camera
        // lookup below still happens.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        camera = CameraManager.getDeviceManager(context).getCamera(camID);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_device_list_screen, container, false);
        initView(view);
        // The presenter gets the id here, before onResume first asks it for the list.
        mPresenter.initPresenter(camID);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return so list replies are handled again after the add flow set it.
        isMatchCode = false;
        mPresenter.getAlarm433List();
    }

    private void initView(View view) {
        back_iv = (ImageView) view.findViewById(R.id.back_iv);
        title_txt = (TextView) view.findViewById(R.id.title_txt);
        add_iv = (ImageView) view.findViewById(R.id.add_iv);

        title_txt.setText(getTextString(R.string.alarm433_list_title));

        main_camera_add_view = (LinearLayout) view.findViewById(R.id.main_camera_add_view);
        add_btn = (ImageView) view.findViewById(R.id.add_btn);

        refresh_view = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light)
                , getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));

        device_list_view = (ListView) view.findViewById(R.id.device_list_view);

        alarm433DeviceListAdapter = new Alarm433DeviceListAdapter(context,listData,this);
        device_list_view.setAdapter(alarm433DeviceListAdapter);

        // The dialog stays up until freshHandler gets message 1 or a set reply arrives.
        showProgressDialog(getTextString(R.string.setting_load_data));

        back_iv.setOnClickListener(this);
        add_iv.setOnClickListener(this);
        add_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_iv:
                back();
                break;
            case R.id.add_iv:
            case R.id.add_btn:
                // Adding needs at least one entry without alarmcam 2 from the last list reply;
                // with none, the tap does nothing.
                if (disListData.size() == 0) return;
                isMatchCode = true;
                openActicity(camID,CommonActivity.class,"com.camera.fragment.Alarm433_SelectTypeFragment");
                break;
        }
    }

    //添加设备
    private void showAddView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.alarm433_fun_window, null);
        final PopupWindow editWindow = new PopupWindow(inflate, 400, ViewGroup.LayoutParams.WRAP_CONTENT);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(0));
        editWindow.showAsDropDown(add_iv);

        TextView add_tv = (TextView) inflate.findViewById(R.id.add_tv);
        TextView open_audio_tv = (TextView) inflate.findViewById(R.id.open_audio_tv);
        TextView close_audio_tv = (TextView) inflate.findViewById(R.id.close_audio_tv);
        TextView clear_all_tv = (TextView) inflate.findViewById(R.id.clear_all_tv);

        add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editWindow.dismiss();
                if (disListData.size() == 0) return;
                Alarm433Model alarm433Model = disListData.remove(0);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("camID", camID);
                    jsonObject.put("zone", alarm433Model.getZone());
                    jsonObject.put("sit", alarm433Model.getSit());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openActicity(jsonObject.toString(), CommonActivity.class, "com.camera.fragment.Alarm433_SelectTypeFragment");
            }
        });

        //打开报警音
        open_audio_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editWindow.dismiss();
                showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));
            }
        });
        //关闭报警音
        close_audio_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editWindow.dismiss();
                showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));
            }
        });
        clear_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editWindow.dismiss();
                showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("zone", 0);
                    jsonObject.put("sit", 0);
                    jsonObject.put("clearall", 1);
                    jsonObject.put("alarm433type", 0);
                    LogUtil.printLog("set param == " + jsonObject.toString());
                    mPresenter.setAlarm433MatchCode(jsonObject.toString());
                    listData.clear();
                    alarm433DeviceListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置报警音
     */
    private void setAudio(int value, int zone, int sit) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", 2);
            jsonObject.put("value", value);//1开，0关
            jsonObject.put("zone", zone);
            jsonObject.put("sit", sit);
            mPresenter.setAlarm433Param(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long requestSerial, String jsonresult) {
        // While the add flow is open, list replies are dropped, so neither list is rewritten.
        if(isMatchCode) return;
        // Only the reply whose serial is 24767 is parsed; other get results are ignored.
        if (requestSerial == 24767L) {
            // The reply may come off the UI thread, so the lists the adapter reads are replaced,
            // and the view touched, only through freshHandler.
            synchronized (listData) {
                LogUtil.printLog("param == " + jsonresult);
                final List<Alarm433Model> add_List = new ArrayList<>();//有摄像头数据
                final List<Alarm433Model> dis_List = new ArrayList<>();//无摄像头数据
                try {
                    JSONObject jsonObject = new JSONObject(jsonresult);
                    // The value is discarded, but a reply without zonestatus throws here, so
                    // nothing is parsed and both lists end up empty.
                    jsonObject.getString("zonestatus");
                    // Indexes 0 to 7 map to the keys sit1 to sit8. Each entry is built with i and
                    // with its index j in that array, so the third entry of sit2 gets 1 and 2. A
                    // missing key or field throws and stops the loop, and only what was parsed
                    // before it is kept.
                    for (int i = 0; i <= 7; i++) {
                        int sit = i + 1;
                        JSONArray sitEntries = jsonObject.getJSONArray("sit" + sit);
                        for (int j = 0; j < sitEntries.length(); j++) {
                            JSONObject entry = sitEntries.getJSONObject(j);
                            int alarm433type = entry.getInt("alarm433type");
                            int alarmcam = entry.getInt("alarmcam");
                            int alarmptz = entry.getInt("alarmptz");
                            String alarmkey = entry.getString("alarmkey");
                            int alarmaudio = entry.getInt("alarmaudio");
                            int alarmswitch = entry.getInt("alarmswitch");
                            String alarm433name = entry.getString("alarm433name");
                            Alarm433Model alarm433Model = new Alarm433Model(i, j, alarm433type, alarmaudio, alarmcam, alarmkey,
                                    alarmptz, alarmswitch, alarm433name);
                            // Entries with alarmcam 2 go into the shown list; every other value
                            // goes to the list that gates adding.
                            if(alarmcam == 2){
                                add_List.add(alarm433Model); //有摄像头
                            }else{
                                dis_List.add(alarm433Model); //无摄像头
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The runnable and message 1 go to the same handler queue in this order. The lists
                // are therefore swapped before message 1 hides the dialog and picks the empty
                // prompt or the list view.
                freshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listData.clear();
                        listData.addAll(add_List);
                        disListData.clear();
                        disListData.addAll(dis_List);
                    }
                });
                freshHandler.sendEmptyMessage(1);
            }
        }
    }

    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 only redraws the rows; any other value ends loading and chooses between
            // the add prompt and the list.
            if (msg.what == 0) {
                alarm433DeviceListAdapter.notifyDataSetChanged();
            } else {
                hideProgressDialog();
                // With no listed devices, the add prompt replaces the list.
                if (listData.size() == 0) {
                    main_camera_add_view.setVisibility(View.VISIBLE);
                    refresh_view.setVisibility(View.GONE);
                } else {
                    main_camera_add_view.setVisibility(View.GONE);
                    refresh_view.setVisibility(View.GONE);
                    alarm433DeviceListAdapter.notifyDataSetChanged();
                    refresh_view.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onSetParamResult(long requestSerial, final int result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if (result == 1) {
                    mPresenter.getAlarm433List();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        mPresenter.getAlarm433List();
        // The spinner is stopped after 2.5 seconds whether or not the list reply has come.
        onRefreshHandler.sendEmptyMessageDelayed(0, 2500);
    }

    private Handler onRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refresh_view.setRefreshing(false);
        }
    };

    @Override
    public void onPresetClick(Alarm433Model model) {
        // Row actions need a known camera with status 1; any other status shows a toast and sends
        // nothing.
        if(camera == null) return;
        int status = camera.getStatus();
        if(status != 1){
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("camID", camID);
            jsonObject.put("zone", model.getZone());
            jsonObject.put("sit", model.getSit());
            jsonObject.put("type", model.getAlarm433Type());
            // The device's zone, sit and type, plus from 0, are passed to the preset screen as one
            // JSON string.
            jsonObject.put("from", 0);
            openActicity(jsonObject.toString(), CommonActivity.class, "com.camera.fragment.Alarm433_PresetFragment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioClick(Alarm433Model model) {
        if(camera == null) return;
        int status = camera.getStatus();
        if(status != 1){
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        // Flips 0 to 1 and any other value to 0. The model changes before any reply, so the row
        // shows the new state at once.
        int alarm_audio = model.getAlarm_audio();//0关、 1开
        if(alarm_audio == 0){
            alarm_audio = 1;
        }else{
            alarm_audio = 0;
        }
        model.setAlarm_audio(alarm_audio);
        setAudio(alarm_audio,model.getZone(),model.getSit());
        alarm433DeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelClick(Alarm433Model model) {
        if(camera == null) return;
        int status = camera.getStatus();
        if(status != 1){
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        // Nothing is sent here; the delete command goes out from onDialogOK after the user
        // confirms, with the model carried as the dialog's object.
        showDialog(getTextString(R.string.common_delete_confom), model, 0);
    }

    @Override
    public void onAlarmSwitchClick(Alarm433Model model) {
        if(camera == null) return;
        int status = camera.getStatus();
        if(status != 1){
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        // The same flip as the audio toggle, sent as command 5 and applied to the row before any
        // reply.
        int alarm_switch = model.getAlarmswitch();//0关 1开
        if(alarm_switch == 0){
            alarm_switch = 1;
        }else{
            alarm_switch = 0;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", 5);
            jsonObject.put("value", alarm_switch);
            jsonObject.put("zone", model.getZone());
            jsonObject.put("sit", model.getSit());
            LogUtil.printLog("onDelClick obj = " + jsonObject.toString());
            mPresenter.setAlarm433Param(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.setAlarmswitch(alarm_switch);
        alarm433DeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDialogOK(Object obj, int position) {
        // Sends command 4 with value 0 for the confirmed device, and the position argument is not
        // used. The row stays until a successful reply reloads the list.
        Alarm433Model model = (Alarm433Model) obj;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("command", 4);
            jsonObject.put("value", 0);
            jsonObject.put("zone", model.getZone());
            jsonObject.put("sit", model.getSit());
            LogUtil.printLog("onDelClick obj = " + jsonObject.toString());
            mPresenter.setAlarm433Param(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

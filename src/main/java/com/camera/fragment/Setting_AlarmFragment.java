/*
 * Shows and edits a camera's alarm settings. On creation it looks up the camera by the ID passed
 * in the arguments and asks the presenter for the alarm parameters. It then fills the checkboxes,
 * level labels and clear-time field from the JSON that comes back through onGetParamResult. The
 * parsed JSON is kept in paramObj as the shared working copy: checkbox clicks and the three level
 * pickers write into it, and nothing is sent until the done button checks the clear time and hands
 * a renamed subset, built by getAlarmParam, to the presenter. The camera's device type decides
 * which rows are shown and which labels are used. The set result arrives through onSetParamResult,
 * which reports success or failure and closes the host activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:alarm set
 */
public class Setting_AlarmFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView ,View.OnClickListener{
    /**
     * Working copy of the parameters received from the device, null until onShowAlarmResult parses
     * the first non-empty reply. Every checkbox handler and the done button test it for null
     * first, the pickers write their choices into it, and getAlarmParam reads it to build the
     * request.
     */
    private JSONObject paramObj;
    /**
     * Camera ID taken from the fragment argument fragment_param. It is used to look up camera, to
     * initialise the presenter and as the parameter for the pages opened from here.
     */
    private String camID;
    /**
     * Each checkbox mirrors one 1/0 flag in paramObj, and that flag is written only after the
     * parameters have loaded.
     */
    private CheckBox move_cb,io_cb,record_cb,mail_cb,voice_cb,pir_cb,figure_armed_cb;
    /**
     * Labels holding the current level text for the motion, IO, audio and face rows.
     */
    private TextView move_strong_tv, io_strong_tv, voice_strong_tv,figure_armed_strong_tv;
    /**
     * Rows that hold those labels. Tapping the motion, IO or audio row opens a picker, and tapping
     * framelayout_preset_view opens the preset page.
     */
    private FrameLayout move_strong_view, io_strong_view, voice_strong_view,figure_armed_strong_view,framelayout_preset_view;
    /**
     * A new picker is built each time one of the three level rows is tapped; only the latest one
     * is referenced here.
     */
    private OptionsPickerView optionsPicker;
    /**
     * Shared option list for all three pickers. Each row click clears and refills it before
     * building its picker, and the done callbacks read it back by wheel position, so its order is
     * what maps a position to a stored value.
     */
    private List<OptionBean>optionList = new ArrayList<>();
    private FrameLayout alarm_time_set_view;
    private Button done_btn;
    /**
     * alarm_one_view is hidden for device type 2, while pir_view and alarm_input_view are shown
     * only for types 1 and 2.
     */
    private View alarm_one_view,pir_view,alarm_input_view;
    private TextView move_txt,figure_armed_txt;
    /**
     * Alarm clear time; done_btn accepts only whole numbers from 10 to 120.
     */
    private EditText clear_time_et;
    private View alarm_time_clear_view;
    private LinearLayout linearLayout_figure_armed;
    /**
     * Camera looked up by camID, which may be null. Every device-type check tests it first, and
     * the null case falls back to the default layout.
     */
    private BCamera camera;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        camID = bundle.getString("fragment_param");
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        LogUtil.printLog("Setting_CameraInfoFragment camID::"+camID);
        // With no camera ID there is nothing to configure, so back() finishes the whole host
        // activity rather than only this fragment.
        if(TextUtils.isEmpty(camID)){
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.setting_alarm_screen, container,false);
        // Views must be bound before the request below, because the reply fills them and the
        // loading dialog opened in initView waits for it.
        initView(parentView);
        // The presenter is given camID before getAlarmParam asks it for the parameters. The answer
        // comes back later through onGetParamResult, not as a return value.
        mPresenter.initPresenter(camID);
        mPresenter.getAlarmParam();
        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        // A new presenter for this fragment; onCreateView calls initPresenter on mPresenter before
        // any request is made.
        return new CameraSettingPresenter();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        // Binds every view, sets row visibility and labels by device type, opens the loading
        // dialog and registers this fragment as the click listener. The click handlers only store
        // values once paramObj has loaded.
        header_bar = (HeaderBar)view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_alarm_set));
        header_bar.setClickListener(this);
        // ----------- 动态侦测布防区 -------------
        move_cb = (CheckBox) view.findViewById(R.id.move_cb);
        move_strong_view = (FrameLayout) view.findViewById(R.id.move_strong_view);
        move_strong_tv = (TextView) view.findViewById(R.id.move_strong_tv);
        // The preset row starts hidden and is shown further down only for device type 6.
        framelayout_preset_view = (FrameLayout) view.findViewById(R.id.framelayout_preset_view);
        framelayout_preset_view.setVisibility(View.GONE);
        framelayout_preset_view.setOnClickListener(this);
        // -----------  IO      -------------------
        io_cb = (CheckBox) view.findViewById(R.id.io_cb);
        io_strong_view = (FrameLayout) view.findViewById(R.id.io_strong_view);
        io_strong_tv = (TextView) view.findViewById(R.id.io_strong_tv);
        // -------------音频-----------------
        // 打开关闭音频报警时调用：alarm_audio参数
        voice_cb = (CheckBox) view.findViewById(R.id.voice_cb);
        voice_strong_view = (FrameLayout) view.findViewById(R.id.voice_strong_view);
        voice_strong_tv = (TextView) view.findViewById(R.id.voice_strong_tv);
        //-------------人脸识别布防区------------
        figure_armed_cb = (CheckBox) view.findViewById(R.id.figure_armed_cb);
        figure_armed_strong_view = (FrameLayout) view.findViewById(R.id.figure_armed_strong_view);
        figure_armed_strong_tv = (TextView) view.findViewById(R.id.figure_armed_strong_tv);
        linearLayout_figure_armed = (LinearLayout) view.findViewById(R.id.linearLayout_figure_armed);

        pir_cb = (CheckBox) view.findViewById(R.id.pir_cb);
        record_cb = (CheckBox) view.findViewById(R.id.record_cb);
        mail_cb = (CheckBox) view.findViewById(R.id.mail_cb);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        alarm_time_set_view = (FrameLayout) view.findViewById(R.id.alarm_time_set_view);
        alarm_one_view = view.findViewById(R.id.alarm_one_view);
        pir_view = view.findViewById(R.id.pir_view);
        alarm_input_view = view.findViewById(R.id.alarm_input_view);
        move_txt = (TextView) view.findViewById(R.id.move_txt);
        figure_armed_txt = (TextView) view.findViewById(R.id.figure_armed_txt);
        //修改报警时间的
        alarm_time_clear_view = view.findViewById(R.id.alarm_time_clear_view);
        clear_time_et = (EditText) view.findViewById(R.id.clear_time_et);
        // Type 2 hides alarm_one_view. The clear-time row is made visible in both branches, so it
        // shows for every type and also when camera is null.
        if(camera != null && camera.getCameraBean().getDeviceType()== 2){
            alarm_time_clear_view.setVisibility(View.VISIBLE);
            alarm_one_view.setVisibility(View.GONE);
        }else{
            alarm_time_clear_view.setVisibility(View.VISIBLE);
        }
        // The PIR and alarm-input rows show only for types 1 and 2; with a null camera they are
        // hidden.
        if(camera != null && (camera.getCameraBean().getDeviceType()==1 ||camera.getCameraBean().getDeviceType()== 2)){
            pir_view.setVisibility(View.VISIBLE);
            alarm_input_view.setVisibility(View.VISIBLE);
        }else{
            pir_view.setVisibility(View.GONE);
            alarm_input_view.setVisibility(View.GONE);
        }
        // 按设备类型显示人面布防区
        if(camera != null && (camera.getCameraBean().getDeviceType()== 1 || camera.getCameraBean().getDeviceType()== 5 )){
            linearLayout_figure_armed.setVisibility(View.VISIBLE);
        }else{
            linearLayout_figure_armed.setVisibility(View.GONE);
        }
        // Type 5 relabels the face row and hides the motion sensitivity row. Type 6 relabels the
        // motion row, hides its sensitivity row and shows the preset row. Any other type uses the
        // default motion label with the row visible. With a null camera none of this runs and the
        // layout defaults stay.
        if ((camera != null)) {
                if (camera.getCameraBean().getDeviceType() == 5) {
                    figure_armed_txt.setText(getTextString(R.string.setting_alarm_move_lable1));
                    move_strong_view.setVisibility(View.GONE);
                } else if (camera.getCameraBean().getDeviceType() == 6) {
                    move_txt.setText(getTextString(R.string.setting_alarm_move_lable2));
                    move_strong_view.setVisibility(View.GONE);
                    framelayout_preset_view.setVisibility(View.VISIBLE);

                } else {
                    move_txt.setText(getTextString(R.string.setting_alarm_move_lable));
                    move_strong_view.setVisibility(View.VISIBLE);
                }
            }
        // Stays up until onShowAlarmResult hides it on the UI thread.
        showProgressDialog(getTextString(R.string.setting_load_data));
        // One shared handler, onClick, tells the views apart by ID; the preset row's listener was
        // already set above.
        move_cb.setOnClickListener(this);
        figure_armed_cb.setOnClickListener(this);
        io_cb.setOnClickListener(this);
        voice_cb.setOnClickListener(this);
        pir_cb.setOnClickListener(this);
        record_cb.setOnClickListener(this);
        mail_cb.setOnClickListener(this);
        move_strong_view.setOnClickListener(this);
        io_strong_view.setOnClickListener(this);
        voice_strong_view.setOnClickListener(this);
        alarm_time_set_view.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checkbox cases only change paramObj and visibility locally. The device sees nothing
        // until done_btn sends the whole set.
        switch (v.getId()){
            case R.id.move_cb:
                //防区 动态含侦测 初始化
                if(paramObj==null)
                {
                    move_cb.setChecked(false);
                    return;
                }
                try {
                    // When enabled, the sensitivity row appears except on type 6, which keeps it
                    // hidden; when disabled, the row is hidden for every type. The flag is stored
                    // as 1 or 0 under alarm_motion_armed.
                    if(move_cb.isChecked()){
                        paramObj.put("alarm_motion_armed",1);
                        if (camera != null) {
                            if (camera.getCameraBean().getDeviceType() == 6) {
                                move_strong_view.setVisibility(View.GONE);
                            } else {
                                move_strong_view.setVisibility(View.VISIBLE);
                            }
                        }else{
                            move_strong_view.setVisibility(View.VISIBLE);
                        }
                    }else{
                        paramObj.put("alarm_motion_armed",0);
                        move_strong_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.figure_armed_cb://人脸识别布防区与动态监测的操作类似
                if(paramObj==null)
                {
                    figure_armed_cb.setChecked(false);
                    return;
                }
                try {
                    // Mirrors the motion case with the rule reversed: the face sensitivity row
                    // appears only on type 5 and stays hidden on other types or with a null
                    // camera.
                    if(figure_armed_cb.isChecked()){
                        paramObj.put("figure_armed",1);
                        if (camera != null) {
                            if (camera.getCameraBean().getDeviceType() == 5) {
                                figure_armed_strong_view.setVisibility(View.VISIBLE);
                            } else {
                                figure_armed_strong_view.setVisibility(View.GONE);
                            }
                        }else{
                            figure_armed_strong_view.setVisibility(View.GONE);
                        }
                    }else{
                        paramObj.put("figure_armed",0);
                        figure_armed_strong_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.io_cb:
                //IO 初始化
                if(paramObj==null)
                {
                    io_cb.setChecked(false);
                    return;
                }
                try {
                    // 1 shows the IO level row and 0 hides it.
                    if(io_cb.isChecked()){
                        paramObj.put("alarm_input_armed",1);
                        io_strong_view.setVisibility(View.VISIBLE);
                    }else{
                        paramObj.put("alarm_input_armed",0);
                        io_strong_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.voice_cb:
                //音频 初始化
                if(paramObj==null)
                {
                    voice_cb.setChecked(false);
                    return;
                }
                try {
                    // Turning audio on sets the label to the high text and turning it off sets the
                    // forbid text. Only 1 or 0 is stored, and onShowAlarmResult also reads a
                    // stored 1 as high.
                    if(voice_cb.isChecked()){
                        paramObj.put("alarm_audio",1);
                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelhigh));
                        voice_strong_view.setVisibility(View.VISIBLE);
                    }else{
                        paramObj.put("alarm_audio",0);
                        voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelforbid));
                        voice_strong_view.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.pir_cb:
                if(paramObj==null)
                {
                    pir_cb.setChecked(false);
                    return;
                }
                try {
                    // The PIR, record and mail cases only flip their flag between 1 and 0, with no
                    // visibility change.
                    if(pir_cb.isChecked()){
                        paramObj.put("pirenable",1);
                    }else{
                        paramObj.put("pirenable",0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.record_cb:
                //录像 初始化
                if(paramObj==null)
                {
                    record_cb.setChecked(false);
                    return;
                }
                try {
                    if(record_cb.isChecked()){
                        paramObj.put("alarm_record",1);
                    }else{
                        paramObj.put("alarm_record",0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.mail_cb:
                //邮件 初始化
                if(paramObj==null)
                {
                    mail_cb.setChecked(false);
                    return;
                }
                try {
                    if(mail_cb.isChecked()){
                        paramObj.put("alarm_mail",1);
                    }else{
                        paramObj.put("alarm_mail",0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.move_strong_view:
                //动态侦测强度
                optionList.clear();
                optionList.add(new OptionBean(0, this.getTextString(R.string.setting_alerm_audio_levelhigh)));
                optionList.add(new OptionBean(1, this.getTextString(R.string.setting_alerm_audio_levelmiddle)));
                optionList.add(new OptionBean(2, this.getTextString(R.string.setting_alerm_audio_levellow)));
                initOptionsMoveStrong();
                break;
            case R.id.io_strong_view:
                //IO选择
                optionList.clear();
                optionList.add(new OptionBean(0, this.getTextString(R.string.setting_alerm_ioin_level_low)));
                optionList.add(new OptionBean(1, this.getTextString(R.string.setting_alerm_ioin_level_high)));
                initOptionsIOStrong();
                break;
            case R.id.voice_strong_view:
                //音频报警强度
                optionList.clear();
                optionList.add(new OptionBean(0, this.getTextString(R.string.setting_alerm_audio_levelforbid)));
                optionList.add(new OptionBean(1, this.getTextString(R.string.setting_alerm_audio_levelhigh)));
                optionList.add(new OptionBean(0, this.getTextString(R.string.setting_alerm_audio_levelmiddle)));
                optionList.add(new OptionBean(2, this.getTextString(R.string.setting_alerm_audio_levellow)));
                initOptionsVoiceStrong();
                break;
            case R.id.alarm_time_set_view:
                //跳转到时间设置页面
                openActicity(camID, CommonActivity.class, Setting_AlarmTimeSetFragment.class.getName());
                break;
            case R.id.done_btn:
                //保存
                if(paramObj==null){
                    return;
                }
                String strClearTime = clear_time_et.getText().toString().trim();
                // The clear time must be present and between 10 and 120 inclusive. For example, 5
                // shows toast2, 130 shows toast1, and 60 passes and is stored in paramObj under
                // alarmcleartime. An empty field reuses the below-range message.
                if(TextUtils.isEmpty(strClearTime)){
                    showToast(getTextString(R.string.setting_alarm_time_clear_toast2));
                    return;
                }
                int clearTime = Integer.parseInt(strClearTime);
                if(clearTime>120){
                    showToast(getTextString(R.string.setting_alarm_time_clear_toast1));
                    return;
                }
                if(clearTime<10){
                    showToast(getTextString(R.string.setting_alarm_time_clear_toast2));
                    return;
                }
                try {
                    paramObj.put("alarmcleartime",clearTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is closed by onSetParamResult when the presenter reports back with
                // serial 24588.
                showProgressDialog(getTextString(R.string.setting_alarm_setparams));
                mPresenter.setAlarmParam(getAlarmParam());
                break;
            case R.id.framelayout_preset_view:
                // The preset page takes a JSON string rather than the bare ID. Every value is put
                // as a string, including the fixed zone, sit and type values.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("camID", camID);
                    jsonObject.put("zone", "100");
                    jsonObject.put("sit", "100");
                    jsonObject.put("type", "0");
                    openActicity(jsonObject.toString(), CommonActivity.class, Alarm433_PresetFragment.class.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置参数
     */
    private String getAlarmParam() {
        // Builds the request from paramObj. Most keys are renamed by dropping the alarm_ prefix,
        // so alarm_mail becomes mail and alarm_record becomes record, while alarm_audio,
        // pirenable, alarmcleartime and figure_armed keep their names.
        JSONObject jsonObject = new JSONObject();
        try {
            // All nine required values are read before anything is put. If any is missing or
            // cannot be read as an integer, the catch leaves jsonObject empty and the string {} is
            // returned.
            int motion_armed = paramObj.getInt("alarm_motion_armed");
            int motion_sensitivity = paramObj.getInt("alarm_motion_sensitivity");
            int input_armed = paramObj.getInt("alarm_input_armed");
            int ioin_level = paramObj.getInt("alarm_ioin_level");
            int iolinkage = paramObj.getInt("alarm_iolinkage");
            int alarm_record = paramObj.getInt("alarm_record");
            int alarm_audio = paramObj.getInt("alarm_audio");
            int pirenable =  paramObj.getInt("pirenable");
            int alarm_mail = paramObj.getInt("alarm_mail");
            // alarmcleartime is present here because done_btn puts it just before calling this.
            // figure_armed is sent only if the device reported it.
            if(paramObj.has("alarmcleartime")) {
                int cleartime = paramObj.getInt("alarmcleartime");
                jsonObject.put("alarmcleartime", cleartime);
            }
            if(paramObj.has("figure_armed")) {
                jsonObject.put("figure_armed", paramObj.getInt("figure_armed"));
            }
            jsonObject.put("motion_armed",motion_armed);// 动态检测 0关,1开
            jsonObject.put("motion_sensitivity",motion_sensitivity);// 敏感度,枚举
            jsonObject.put("input_armed",input_armed);// 0 关 1开
            jsonObject.put("ioin_level",ioin_level);
            jsonObject.put("iolinkage",iolinkage);// io联动
            jsonObject.put("mail",alarm_mail);// 发邮件
            jsonObject.put("record",alarm_record);// 录像
            jsonObject.put("alarm_audio",alarm_audio);// 音频
            jsonObject.put("pirenable",pirenable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 初始化音频报警强度
     */
    private void initOptionsVoiceStrong() {
        // The current alarm_audio value is used directly as the initial wheel position, which
        // works because done stores the position as the value. If the read fails, the wheel starts
        // at 0.
        int voiceLevel = 0;
        try {
            voiceLevel = paramObj.getInt("alarm_audio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                OptionBean opt = optionList.get(options1);
                String tx = opt.getPickerViewText();
            }
        })
                .setCancelText(this.getTextString(R.string.dialog_cancle_lable))
                .setSubmitText(this.getTextString(R.string.dialog_ok_lable))//确定按钮文字
                .setTitleText(this.getTextString(R.string.setting_alarm_voice_strong_lable))
                .setContentTextSize(22)//设置滚轮文字大小
                .setSelectOptions(voiceLevel)//设置默认选中项
                .build();
        optionsPicker.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options) {
                // Position 0 is the forbid entry, so it unchecks voice_cb, and any other position
                // checks it. The position is stored as alarm_audio; for example, choosing middle
                // at position 2 stores 2.
                OptionBean opt = optionList.get(options[0]);
                String tx = opt.getPickerViewText();
                voice_strong_tv.setText(tx);
                if(options[0]>0){
                    voice_cb.setChecked(true);
                }else{
                    voice_cb.setChecked(false);
                }
                if(paramObj !=null) {
                    try {
                        paramObj.put("alarm_audio",options[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsPicker.setPicker(optionList);
        optionsPicker.show();
    }

    /**
     * 初始化IO 强度
     */
    private void initOptionsIOStrong() {
        int ioinLevel = 0;
        try {
            // The stored level doubles as the wheel position: 0 selects low and 1 selects high.
            ioinLevel = paramObj.getInt("alarm_ioin_level");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                OptionBean opt = optionList.get(options1);
                String tx = opt.getPickerViewText();
            }
        })
                .setCancelText(this.getTextString(R.string.dialog_cancle_lable))
                .setSubmitText(this.getTextString(R.string.dialog_ok_lable))//确定按钮文字
                .setTitleText(this.getTextString(R.string.setting_alarm_io_dp_lable))
                .setContentTextSize(22)//设置滚轮文字大小
                .setSelectOptions(ioinLevel)//设置默认选中项
                .build();
        optionsPicker.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options) {
                // The chosen position is written back unchanged, so low stores 0 and high stores
                // 1, which onShowAlarmResult reads back the same way.
                OptionBean opt = optionList.get(options[0]);
                String tx = opt.getPickerViewText();
                io_strong_tv.setText(tx);
                if (paramObj != null) {
                    try {
                        paramObj.put("alarm_ioin_level",options[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsPicker.setPicker(optionList);
        optionsPicker.show();
    }

    /**
     * 初始化移动侦测强度
     */
    private void initOptionsMoveStrong() {
        int moveLevel = 0;
        try {
            moveLevel = paramObj.getInt("alarm_motion_sensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //特殊处理 -- 高中低
        if(moveLevel<5){
            moveLevel = 2;
        }else if(moveLevel==5 || moveLevel==6){
            moveLevel = 1 ;
        }else if(moveLevel>6){
            moveLevel = 0;
        }
        optionsPicker = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
            }
        })
                .setCancelText(this.getTextString(R.string.dialog_cancle_lable))
                .setSubmitText(this.getTextString(R.string.dialog_ok_lable))//确定按钮文字
                .setTitleText(this.getTextString(R.string.setting_alarm_move_strong_lable))
                .setContentTextSize(22)//设置滚轮文字大小
                .setSelectOptions(moveLevel)//设置默认选中项
                .build();
        optionsPicker.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] options) {
                OptionBean opt = optionList.get(options[0]);
                String tx = opt.getPickerViewText();
                move_strong_tv.setText(tx);
                // The position is turned back into a sensitivity: high gives 10, middle 5 and low
                // 1. Each value lands in the same bucket on the next read, so 5 shows as middle
                // and 1 as low.
                int sensitivity = 1;
                if (options[0] == 0) {
                    sensitivity = 10;
                } else if (options[0] == 1) {
                    sensitivity = 5;
                } else if (options[0] == 2) {
                    sensitivity = 1;
                }
                if (paramObj != null) {
                    try {
                        paramObj.put("alarm_motion_sensitivity", sensitivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsPicker.setPicker(optionList);
        optionsPicker.show();
    }

    /**
     * Required by the view interface; this screen does nothing with it.
     */
    @Override
    public void onShowEditCamInfo(BCamera bCamera) {

    }

    /**
     * Finishes the host activity, cast from context, so the whole page closes and not only this
     * fragment.
     */
    @Override
    public void back() {
        ((Activity)context).finish();
    }

    /**
     * Only replies tagged with serial 24578 are treated as alarm parameters; any other serial is
     * ignored.
     */
    @Override
    public void onGetParamResult(long serial, String param) {
        if (serial == 24578L)
        {   onShowAlarmResult(param);
        }
    }

    /**
     * Only serial 24588 is handled. The widgets are updated on the UI thread: result 1 shows the
     * success toast, 0 the failure toast, other values show none, and the page closes in every
     * case.
     */
    @Override
    public void onSetParamResult(long serial, final int result) {
        if(serial== 24588L){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if(result== 1){
                        showToast(Setting_AlarmFragment.this.getTextString(R.string.setting_set_suc));
                    }else if(result== 0){
                        showToast(Setting_AlarmFragment.this.getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });
        }
    }

    /**
     * Parses the reply into paramObj, then updates every widget on the UI thread. An empty reply
     * is ignored.
     */
    public void onShowAlarmResult(final String param){
        if(TextUtils.isEmpty(param)){
            return;
        }
        try {
            // paramObj is replaced here on the calling thread, so later clicks see the new values.
            // If parsing fails, the old value stays and no UI update is posted.
            paramObj = new JSONObject(param);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is hidden before the reads, so it closes even if a required key
                    // is missing.
                    hideProgressDialog();
                    try {
                        LogUtil.printLog("param == " + param);
                        // The nine required keys are read before any widget changes. If one is
                        // missing, the JSONException skips all updates and the views keep their
                        // initial state.
                        int alarm_motion_armed = paramObj.getInt("alarm_motion_armed");//动态检测，参数
                        int alarm_motion_sensitivity = paramObj.getInt("alarm_motion_sensitivity");
                        int alarm_input_armed = paramObj.getInt("alarm_input_armed");
                        int alarm_ioin_level = paramObj.getInt("alarm_ioin_level");//io 的强度
                        int alarm_iolinkage = paramObj.getInt("alarm_iolinkage");
                        int alarm_record = paramObj.getInt("alarm_record");//录像
                        int alarm_audio = paramObj.getInt("alarm_audio");//音频
                        int pirenable = paramObj.getInt("pirenable");
                        int alarm_mail = paramObj.getInt("alarm_mail");//邮件
                        // The clear time is shown only if the device reports it; otherwise the
                        // field keeps its current text.
                        if(paramObj.has("alarmcleartime")) {
                            int clear_time = paramObj.getInt("alarmcleartime");
                            LogUtil.printLog("alarmcleartime == " + clear_time);
                            clear_time_et.setText("" + clear_time);
                        }
                        if(alarm_motion_armed==0){//动态检测是否开启
                            move_strong_view.setVisibility(View.GONE);
                            move_cb.setChecked(false);
                        }else{//显示类别
                            // Same type rule as initView: type 6 uses the alternative label and
                            // hides the sensitivity row, and other types show it. With a null
                            // camera the row shows and the label is left unchanged.
                            if ((camera != null)) {
                                if (camera.getCameraBean().getDeviceType() == 6) {
                                    move_txt.setText(getTextString(R.string.setting_alarm_move_lable2));
                                    move_strong_view.setVisibility(View.GONE);
                                } else {
                                    move_txt.setText(getTextString(R.string.setting_alarm_move_lable));
                                    move_strong_view.setVisibility(View.VISIBLE);
                                 }
                            }else{
                                move_strong_view.setVisibility(View.VISIBLE);
                             }
                            move_cb.setChecked(true);
                        }
                        // The face settings are optional; without the key, the face row keeps its
                        // current state.
                        if(paramObj.has("figure_armed")) {
                            int figure_armed = paramObj.getInt("figure_armed");
                            if (figure_armed == 0) {//人脸识别布防是否开启
                                figure_armed_strong_view.setVisibility(View.GONE);
                                figure_armed_cb.setChecked(false);
                            } else {//显示类别
                                if ((camera != null)) {
                                    // Types 5 and 6 relabel and hide the face sensitivity row;
                                    // other types use the default label and show it.
                                    if (camera.getCameraBean().getDeviceType() == 5) {
                                        figure_armed_txt.setText(getTextString(R.string.setting_alarm_move_lable1));
                                        figure_armed_strong_view.setVisibility(View.GONE);
                                    } else if (camera.getCameraBean().getDeviceType() == 6) {
                                        figure_armed_txt.setText(getTextString(R.string.setting_alarm_move_lable2));
                                        figure_armed_strong_view.setVisibility(View.GONE);
                                    } else {
                                        figure_armed_txt.setText(getTextString(R.string.setting_alarm_move_lable));
                                        figure_armed_strong_view.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    figure_armed_strong_view.setVisibility(View.VISIBLE);
                                }
                                figure_armed_cb.setChecked(true);
                            }
                        }
                        // Same buckets as initOptionsMoveStrong, so a stored 1 shows low, 5 shows
                        // middle and 10 shows high.
                        if(alarm_motion_sensitivity<5){//动态检测，参数设置
                            move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levellow));
                        }else if(alarm_motion_sensitivity==5 || alarm_motion_sensitivity==6){
                            move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levelmiddle));
                        }else if(alarm_motion_sensitivity>6){
                            move_strong_tv.setText(getTextString(R.string.setting_alerm_audio_levelhigh));
                        }
                        if(alarm_input_armed==0){
                            io_strong_view.setVisibility(View.GONE);
                            io_cb.setChecked(false);
                        }else{
                            io_strong_view.setVisibility(View.VISIBLE);
                            io_cb.setChecked(true);
                        }
                        // Any non-zero level shows as high.
                        if(alarm_ioin_level==0){
                            io_strong_tv.setText(getResources().getString(R.string.setting_alerm_ioin_level_low));
                        }else{
                            io_strong_tv.setText(getResources().getString(R.string.setting_alerm_ioin_level_high));
                        }
                        // PIR, record and mail are checked only for exactly 1; any other value
                        // leaves them unchecked.
                        if(pirenable==1){
                            pir_cb.setChecked(true);
                        }else{
                            pir_cb.setChecked(false);
                        }
                        // 0 means off, and 1, 2 and 3 map to high, middle and low to match the
                        // picker order. Any other non-zero value checks the box but leaves the
                        // label as it was.
                        if(alarm_audio==0){
                            voice_cb.setChecked(false);
                            voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelforbid));
                            voice_strong_view.setVisibility(View.GONE);
                        }else{
                            voice_cb.setChecked(true);
                            voice_strong_view.setVisibility(View.VISIBLE);
                            switch (alarm_audio){
                                case 1:
                                    voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelhigh));
                                    break;
                                case 2:
                                    voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levelmiddle));
                                    break;
                                case 3:
                                    voice_strong_tv.setText(getResources().getString(R.string.setting_alerm_audio_levellow));
                                    break;
                            }
                        }
                        if(alarm_record==1){
                            record_cb.setChecked(true);
                        }else{
                            record_cb.setChecked(false);
                        }
                        if(alarm_mail==1){
                            mail_cb.setChecked(true);
                        }else{
                            mail_cb.setChecked(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

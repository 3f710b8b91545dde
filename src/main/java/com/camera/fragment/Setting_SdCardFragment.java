/*
 * Shows a camera's SD card capacity, status and recording options, and lets the user change them
 * or format the card. A background loop requests the SD card parameters every second until
 * onGetParamResult receives the first reply. onShowSdCardResult keeps that reply in paramObj and
 * fills every control from it, while later replies only refresh capacity and status. Checkbox taps
 * write into paramObj, and done builds the outgoing object from the checkboxes, the length field
 * and paramObj. Formatting starts a 60-second countdown on timeHandler, and incoming SD card
 * results are ignored until it ends.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.threadpool.ThreadPoolExecutor;
import com.wiseecamera.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_SdCardFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
        implements SwipeRefreshLayout.OnRefreshListener, HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener
{

    private SwipeRefreshLayout flesh_view;
    private TextView capacity_tv;
    private TextView capacity_last_tv;
    private TextView sdcard_status_tv;
    private CheckBox record_fg_cb;
    private CheckBox record_voice_cb;
    private CheckBox record_time_cb;
    private EditText record_time_len_et;
    private Button format_btn;
    /**
     * Set when formatting starts. onSetParamResult clears it on the next set result without
     * closing the screen.
     */
    private boolean isFormat = false;
    private Button done_btn;
    private View record_tiems_set_view;
    private View toast_view;
    private TextView tv_message_toast;
    private String camID;
    /**
     * isPolling keeps the poll loop running. While isDone or isFormatCountdown is set, incoming SD
     * card results are ignored. isFirstShown marks that a first result has been fully applied.
     */
    private boolean isPolling = true;
    private boolean isDone = false;
    private boolean isFirstShown = false;
    /**
     * Last known card status code. It is taken from the first displayed result, forced to 4 when
     * formatting starts, and checked by timeHandler at the 30-second mark.
     */
    private int sd_status = 0;

    /**
     * The first full SD card reply, kept as the base for later edits. It stays null until then,
     * and onClick ignores every tap while it is null.
     */
    private JSONObject paramObj;

    /**
     * Seconds left in the format countdown, reset to 60 when the countdown starts and when it
     * ends.
     */
    int time = 60;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // An empty or missing id closes the activity before any view is built.
        if (TextUtils.isEmpty(camID))
        {
            back();
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.setting_sdcard_screen, container, false);
        initView(rootView);

        mPresenter.initPresenter(camID);

        // Poll the SD card parameters once a second until a result arrives or the screen closes.
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The loop checks the flag only between requests, so one more request can go out
                // after the first reply clears it.
                while(isPolling){
                    mPresenter.getSdCardParam();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the polling loop if no reply has ended it yet.
        isPolling = false;
    }

    @Override
    protected CameraSettingPresenter createPresenter()
    {
        return new CameraSettingPresenter();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void initView(View rootView)
    {
        header_bar = (HeaderBar) rootView.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_sdcard_set));
        header_bar.setClickListener(this);
        flesh_view = (SwipeRefreshLayout) rootView.findViewById(R.id.flesh_view);
        flesh_view.setOnRefreshListener(this);
        flesh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));
        capacity_tv = (TextView) rootView.findViewById(R.id.capacity_tv);
        capacity_last_tv = (TextView) rootView.findViewById(R.id.capacity_last_tv);
        sdcard_status_tv = (TextView) rootView.findViewById(R.id.sdcard_status_tv);
        record_fg_cb = (CheckBox) rootView.findViewById(R.id.record_fg_cb);
        record_voice_cb = (CheckBox) rootView.findViewById(R.id.record_voice_cb);
        record_time_cb = (CheckBox) rootView.findViewById(R.id.record_time_cb);
        format_btn = (Button) rootView.findViewById(R.id.format_btn);
        done_btn = (Button) rootView.findViewById(R.id.done_btn);
        record_time_len_et = (EditText) rootView.findViewById(R.id.record_time_len_et);
        record_tiems_set_view = rootView.findViewById(R.id.record_tiems_set_view);
        // The loading dialog stays up until the first result reaches the UI thread.
        showProgressDialog(getTextString(R.string.setting_load_data));
        toast_view = rootView.findViewById(R.id.toast_view);
        tv_message_toast = (TextView) rootView.findViewById(R.id.tv_message_toast);
        record_fg_cb.setOnClickListener(this);
        record_voice_cb.setOnClickListener(this);
        record_time_cb.setOnClickListener(this);
        format_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        record_tiems_set_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();

        // No tap acts before the first SD card reply, because every branch reads or writes
        // paramObj.
        if(paramObj == null){
            return;
        }
        if (viewId == R.id.format_btn) {
            if(paramObj != null){
                BCamera camera = mPresenter.getCamera();
                showDialog(getTextString(R.string.setting_sdcard_format_toast_msg), camera, 0);
            }

        }
        else if(viewId == R.id.record_fg_cb){
            // Cover and audio states are copied into paramObj as 1 or 0, but done reads these two
            // back from the checkboxes themselves.
            try {
                if(record_fg_cb.isChecked()){
                    paramObj.put("record_cover_enable",1);
                }
                else {
                    paramObj.put("record_cover_enable",0);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(viewId == R.id.record_voice_cb){
            try {
                if(record_voice_cb.isChecked()){
                    paramObj.put("record_audio",1);
                }
                else {
                    paramObj.put("record_audio",0);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(viewId == R.id.record_time_cb){
            // Unlike the other two boxes, this state reaches the camera only through paramObj,
            // which done sends as time_schedule_enable.
            try {
                if(record_time_cb.isChecked()){
                    paramObj.put("record_time_enable",1);
                }
                else {
                    paramObj.put("record_time_enable",0);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(viewId == R.id.done_btn){
            done();
        }
        else if(viewId == R.id.record_tiems_set_view){
            // Opens Setting_RecordTimeSetFragment by class name inside CommonActivity, passing
            // camID.
            openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_RecordTimeSetFragment");
        }
    }

    @Override
    protected void onDialogOK(BCamera camera, int tag)
    {
        // Runs when the format confirmation is accepted. The countdown text starts at 60 and is
        // shown both in the custom progress dialog and in tv_message_toast.
        time = 60;
        String formatShow = String.format(getTextString(R.string.setting_set_sd_format_show1), time);
        initProgressDialogView();
        showCustomProgressDialog(formatShow);
        tv_message_toast.setText(formatShow);
        mPresenter.formartSdcard();
        // isFormat makes the next set result keep the screen open. isFormatCountdown makes SD card
        // results be ignored until the countdown ends.
        isFormat = true;
        isFormatCountdown = true;
        // Shows status 4 right away, since SD card results are ignored until the countdown ends.
        sd_status = 4;
        sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status4));
        timeHandler.sendEmptyMessageDelayed(0, 1000);
    }
    private boolean isFormatCountdown = false;
    // Counts down the formatting progress once a second.
    private Handler timeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(time == 1){
                hideProgressDialog();
                // Ending clears isFormatCountdown so the next poll or refresh result is shown
                // again, and it resets time for another format.
                isFormatCountdown = false;
                time = 60;
                showToast(getTextString(R.string.setting_sdcard_format_show2));
                return;
            }
            else if(time == 30){
                if(sd_status ==2 || sd_status ==1) {
                    hideProgressDialog();
                    isFormatCountdown = false;
                    time = 60;
                    showToast(getTextString(R.string.setting_sdcard_format_show2));
                    return;
                }
            }
            time--;
            String formatShow = String.format(getTextString(R.string.setting_set_sd_format_show1), time);
            if(tvMessage != null){
                tvMessage.setText(formatShow);
            }
            timeHandler.sendEmptyMessageDelayed(0,1000);
        }
    };

    @Override
    public void back()
    {
        // Clears isPolling so the background loop stops once the activity is gone.
        isPolling = false;
        ((Activity) context).finish();
    }


    @Override
    public void onGetParamResult(long paramId, String param)
    {
        // The first reply for this id ends the polling loop. Later replies come from
        // pull-to-refresh or from a request already in flight.
        if (paramId == 24582L){

            isPolling = false;
            onShowSdCardResult(param);
        }
    }

    @Override
    public void onSetParamResult(long paramId, int status)
    {
        // Only results for this id are handled. While isFormat is set, the first one is consumed
        // and the screen stays open for the countdown. Otherwise the dialog closes, a toast
        // reports 1 or 0, and the screen closes.
        if (paramId == 24617L)
        {
            ((Activity) context).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if(isFormat)
                    {
                        isFormat = false;
                    }else {
                        hideProgressDialog();
                        if(status == 1){
                            showToast(getTextString(R.string.setting_set_suc));
                        }
                        else if(status == 0){
                            showToast(getTextString(R.string.setting_set_fail));
                        }
                        isDone = false;
                        back();
                    }

                }
            });
        }
    }


    public void onShowSdCardResult(final String param)
    {
        // Empty replies are dropped, and so are replies that arrive during formatting or while a
        // done request is pending.
        if(TextUtils.isEmpty(param)){
            return;
        }

        if(isFormatCountdown){
            return;
        }

        if(isDone){
            return;
        }
        try {
            // Only the first reply is kept in paramObj. It is parsed on the calling thread, so a
            // malformed reply throws here and nothing is posted.
            if(!isFirstShown){
                paramObj = new JSONObject(param);
            }

            ((Activity) context).runOnUiThread(new Runnable()
            {
                public void run()
                {

                    hideProgressDialog();
                    try {
                        LogUtil.printLog("onShowSdCardResult--param == "+param);
                        // Later replies refresh capacity and status only. The checkboxes and
                        // length field keep the user's edits, and paramObj is not replaced.
                        if(isFirstShown){
                            JSONObject paramObj2 = new JSONObject(param);

                            int sdTotal = paramObj2.getInt("sdtotal");
                            int sdFree = paramObj2.getInt("sdfree");
                            int recordSdStatus = paramObj2.getInt("record_sd_status");
                            int recordCoverEnable = paramObj.getInt("record_cover_enable");
                            int recordAudio = paramObj.getInt("record_audio");
                            int recordTimeEnable = paramObj.getInt("record_time_enable");
                            int recordTimer = paramObj.getInt("record_timer");

                            // Sizes are shown as received with an M suffix; for example, sdtotal
                            // 30000 shows as 30000M.
                            capacity_tv.setText(sdTotal + "M");
                            capacity_last_tv.setText(sdFree + "M");
                            try {
                                showSdCardStatus(recordSdStatus);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }


                        }
                        else{
                            int sdTotal = paramObj.getInt("sdtotal");
                            int sdFree = paramObj.getInt("sdfree");
                            int recordSdStatus = paramObj.getInt("record_sd_status");
                            int recordCoverEnable = paramObj.getInt("record_cover_enable");
                            int recordAudio = paramObj.getInt("record_audio");
                            int recordTimeEnable = paramObj.getInt("record_time_enable");
                            int recordTimer = paramObj.getInt("record_timer");
                            LogUtil.printLog("sd status == "+recordSdStatus);
                            // sd_status is recorded only here, from the first full reply.
                            sd_status = recordSdStatus;
                            capacity_tv.setText(sdTotal + "M");
                            capacity_last_tv.setText(sdFree + "M");

                            showSdCardStatus(recordSdStatus);
                            record_time_len_et.setText(recordTimer + "");
                            // Only a value of 1 checks a box, and 0 or any other value leaves it
                            // unchecked.
                            if (recordCoverEnable == 1)
                            {
                                record_fg_cb.setChecked(true);
                            }
                            else
                            {
                                record_fg_cb.setChecked(false);
                            }
                            if (recordAudio == 1)
                            {
                                record_voice_cb.setChecked(true);
                            }
                            else
                            {
                                record_voice_cb.setChecked(false);
                            }
                            if (recordTimeEnable == 1)
                            {
                                record_time_cb.setChecked(true);
                            }
                            else
                            {
                                record_time_cb.setChecked(false);
                            }
                        }
                        // Reached only when every field parsed. If a key is missing, isFirstShown
                        // stays false and the next result fills the whole screen again.
                        isFirstShown = true;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSdCardStatus( int recordSdStatus) {
        // 1：表示未分区  2：表示分区，当前录像进行中  3：表示分区，当前录像停止中  4：表示正在格式化
        if(recordSdStatus ==1 ){
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status1));
        }
        else if(recordSdStatus ==2) {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status2));
        }
        else if(recordSdStatus ==3) {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status3));
        }
        else if(recordSdStatus ==4) {
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status4));
        }
        else{
            sdcard_status_tv.setText(getResources().getString(R.string.setting_dcard_status5));
        }
    }

    public void done(){
        try {
            JSONObject obj = new JSONObject();
            // Cover and audio come from the checkboxes and record_timer from the length field. The
            // schedule flag and recordstream come from paramObj. Some keys are renamed: record_cover_enable goes out
            // as record_cover, and record_time_enable as time_schedule_enable.
            obj.put("record_cover",(record_fg_cb.isChecked() ? 1 : 0));
            // An empty or non-numeric length makes parseInt throw, and the catch then skips the
            // send, leaving isDone false and no dialog shown. For example, cover checked, audio
            // unchecked and a length of 30 give record_cover 1, record_audio 0 and record_timer
            // 30.
            obj.put("record_timer",Integer.parseInt(record_time_len_et.getText().toString().trim()));
            obj.put("time_schedule_enable",paramObj.getInt("record_time_enable"));
            obj.put("record_audio",(record_voice_cb.isChecked() ? 1 : 0));
            obj.put("recordstream",paramObj.getInt("recordstream"));
            // isDone keeps SD card results from redrawing the screen until the set result closes
            // it.
            isDone = true;
            showProgressDialog(getTextString(R.string.setting_set_sd_toast));
            mPresenter.setSdCardParam(obj.toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Asks once more for the parameters and stops the spinner after three seconds, whether or
        // not a reply came.
        if(!TextUtils.isEmpty(camID)){
            mPresenter.getSdCardParam();
            handler.sendEmptyMessageDelayed(0,3000);
        }
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flesh_view.setRefreshing(false);
        }
    };

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }
}

/*
 * Shows and edits a camera's recording schedule as rows of time slots. onCreateView binds the
 * presenter to the camera id and requests the schedule. onGetParamResult parses the reply into
 * RecordRowBean rows, hands them to TimeSetView on the UI thread and hides the loading dialog.
 * Tapping done reads the edited rows back from TimeSetView, flattens them into one JSON object
 * through getNewTimeArr and sends it. A missing camera id closes the screen in onCreate.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.bean.RecordRowBean;
import com.camera.bean.TimeItemBean;
import com.camera.component.TimeSetView;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_RecordTimeSetFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
            implements  ICameraSettingView, View.OnClickListener
{
    private TextView header_done_btn;

    private String camID;

    private ImageView back_iv;

    private TextView title_txt;

    private TimeSetView time_set_layout;

    /**
     * Rows parsed from the last schedule reply. They are cleared before each parse, so a repeated
     * reply does not append duplicate rows.
     */
    private List<RecordRowBean> timeList = new ArrayList<RecordRowBean>();

    /**
     * One entry per top-level key of the reply, in key iteration order. An entry's position here
     * becomes its row and weekday number.
     */
    private JSONArray recordTimeArr;

    /**
     * Payload filled by getNewTimeArr and sent by onClick. getNewTimeArr must run first because it
     * replaces this object.
     */
    private JSONObject obj;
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
        View rootView = inflater.inflate(R.layout.time_set_screen, container, false);
        initView(rootView);

        // initPresenter must run before the request so the presenter knows which camera to ask.
        // The loading dialog opened in initView stays up until onGetParamResult hides it.
        mPresenter.initPresenter(camID);
        mPresenter.getRecordTimeParam();

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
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
        back_iv = (ImageView) rootView.findViewById(R.id.back_iv);
        title_txt = (TextView) rootView.findViewById(R.id.title_txt);
        title_txt.setText(getTextString(R.string.setting_sdcard_record_time_set)) ;

        header_done_btn = (TextView) rootView.findViewById(R.id.header_done_btn);
        title_txt.setText(getTextString(R.string.setting_sdcard_record_time_set));
        time_set_layout = (TimeSetView) rootView.findViewById(R.id.time_set_layout);

        back_iv.setOnClickListener(this);
        header_done_btn.setOnClickListener(this);
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.back_iv) {
           back();
        } else if (viewId == R.id.header_done_btn)
        {
            // Sends the edited schedule and closes at once, without waiting for onSetParamResult.
            getNewTimeArr();
            mPresenter.setRecordTimeParam(obj.toString());
            back();
        }
    }

    // Every time slot of each weekday is sent; a weekday without slots sends none.
    private void getNewTimeArr()
    {
        // Keys are flat strings per weekday and slot. For example, the first slot of row 2 gives
        // "wday[2]time[0]starthour".
        // The row index is sent as the weekday number.
        obj = new JSONObject();
        // Reads the rows as edited in time_set_layout, not timeList, so the user's changes are
        // what gets sent. A row with two slots adds eight keys.
        int recordRowCount = time_set_layout.getTimeList().size();
        for(int i = 0;i<recordRowCount;i++){
            JSONArray arr = new JSONArray();
            int recordItemCount = time_set_layout.getTimeList().get(i).getItemList().size();
            for(int j = 0;j<recordItemCount;j++){
                TimeItemBean item =  time_set_layout.getTimeList().get(i).getItemList().get(j);
                try {
                    obj.put(String.format("wday[%d]time[%d]starthour",i,j),item.getStarthour());
                    obj.put(String.format("wday[%d]time[%d]endhour",i,j),item.getEndhour());
                    obj.put(String.format("wday[%d]time[%d]startmin",i,j),item.getStartmin());
                    obj.put(String.format("wday[%d]time[%d]endmin",i,j),item.getEndmin());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    public void back()
    {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long paramId, String param) {
        // BA_CGI_GET_RECORD_TIME
        if (paramId == 24839L) {
            LogUtil.printLog("BA_CGI_GET_RECORD_TIME param==" + param);
            timeList.clear();
            try {
                // This local obj shadows the field that holds the outgoing payload. Each key of
                // the reply must map to an array of slot objects, and a value of another type
                // throws and stops the parse.
                final JSONObject obj = new JSONObject(param);
                recordTimeArr = new JSONArray();
                for(Iterator<String> iterator = obj.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    JSONArray recordItem = obj.getJSONArray(key);
                    recordTimeArr.put(recordItem);
                }

                // Rows are numbered by position, not by key text, so the second key iterated
                // becomes row 1. Slot j takes index j, and each slot needs all four integer
                // fields.
                for(int i = 0;i<recordTimeArr.length();i++){
                    JSONArray recordItem = recordTimeArr.getJSONArray(i);
                    RecordRowBean row = new RecordRowBean(i);
                    for(int j = 0;j<recordItem.length();j++){
                        JSONObject recordObj = recordItem.getJSONObject(j);
                        TimeItemBean item = new TimeItemBean(j,recordObj.getInt("starthour"),recordObj.getInt("endhour"),recordObj.getInt("startmin"),recordObj.getInt("endmin"));
                        row.addItem(item);
                    }
                    timeList.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    time_set_layout.addTimeList(timeList);
                    hideProgressDialog();
                }
            });

        }
    }

    @Override
    public void onSetParamResult(long paramId, final int result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                hideProgressDialog();
                // paramId is not checked here. A result of 1 or 0 shows a toast, any other result
                // shows none, and the screen closes in every case.
                if (result == 1) {
                    showToast(getTextString(R.string.setting_set_suc));
                } else if (result == 0) {
                    showToast(getTextString(R.string.setting_set_fail));
                }
               back();
            }
        });
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }
}

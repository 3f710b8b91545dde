/*
 * Edits the per-day time windows of a camera's recording schedule. onCreateView inits the
 * presenter with the camera id and requests the schedule while a progress dialog shows.
 * onGetParamResult parses the reply into one RecordRowBean per day and hands the rows to
 * TimeSetView on the UI thread. The Done button flattens the view's rows into a JSONObject with
 * getNewTimeArr, sends it through the presenter and finishes the activity; onSetParamResult toasts
 * the result and finishes as well.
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

public class Setting_AlarmTimeSetFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements ICameraSettingView, View.OnClickListener {

    private String camID;
    private ImageView back_iv;
    private TextView header_done_btn;
    private TextView title_txt;
    private TimeSetView time_set_layout;
    /**
     * Holds each day's array in the order the reply object's keys are iterated; that position
     * becomes the day index.
     */
    private JSONArray alarmTimeArr;
    private List<RecordRowBean> timeList = new ArrayList<>();
    /**
     * Built by getNewTimeArr just before it is sent; null until Done is pressed.
     */
    private JSONObject obj;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // back() finishes the host activity, but onCreate itself does not return early.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_set_screen, container, false);
        initView(view);
        // The presenter must know the camera id before the parameter request goes out.
        mPresenter.initPresenter(camID);
        mPresenter.getAlarmTimeParam();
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
    }

    private void initView(View view) {
        back_iv = view.findViewById(R.id.back_iv);
        title_txt = view.findViewById(R.id.title_txt);
        title_txt.setText(getTextString(R.string.setting_sdcard_record_time_set));
        header_done_btn = view.findViewById(R.id.header_done_btn);
        title_txt.setText(getTextString(R.string.setting_sdcard_record_time_set));
        time_set_layout = view.findViewById(R.id.time_set_layout);
        back_iv.setOnClickListener(this);
        header_done_btn.setOnClickListener(this);
        // The dialog stays up until onGetParamResult for key 24812 or onSetParamResult hides it.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv: {
                back();
            }
            break;
            case R.id.header_done_btn: {
                // Must run first: it assigns obj, which the next line reads. back() then finishes
                // at once, without waiting for onSetParamResult.
                getNewTimeArr();
                mPresenter.setAlarmTimeParam(obj.toString());
                back();
            }
            break;
        }
    }

    /**
     * Writes every window of each day, with keys such as "wday[2]time[0]starthour" for the first
     * window of day index 2. A day without windows writes no keys.
     */
    private void getNewTimeArr() {
        obj = new JSONObject();
        int dayNum = time_set_layout.getTimeList().size();
        for (int i = 0; i < dayNum; i++) {
            JSONArray arr = new JSONArray();
            int itemNum = time_set_layout.getTimeList().get(i).getItemList().size();
            for (int j = 0; j < itemNum; j++) {
                TimeItemBean itemBean = time_set_layout.getTimeList().get(i).getItemList().get(j);
                try {
                    obj.put(String.format("wday[%d]time[%d]starthour", i, j), itemBean.getStarthour());
                    obj.put(String.format("wday[%d]time[%d]endhour", i, j), itemBean.getEndhour());
                    obj.put(String.format("wday[%d]time[%d]startmin", i, j), itemBean.getStartmin());
                    obj.put(String.format("wday[%d]time[%d]endmin", i, j), itemBean.getEndmin());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onGetParamResult(long key, String param) {
        // Results for any other key are ignored, so the dialog stays up for them.
        if (key == 24812L) {
            LogUtil.printLog("GET_RECORD_TIME_PARAM_KEY param==" + param);
            timeList.clear();
            try {
                JSONObject obj = new JSONObject(param);
                alarmTimeArr = new JSONArray();
                // Day indexes follow key iteration order, not the key names. Each array element
                // needs starthour, endhour, startmin and endmin, and is passed to TimeItemBean as
                // (index, starthour, endhour, startmin, endmin).
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key1 = it.next();
                    JSONArray arr = obj.getJSONArray(key1) ;
                    alarmTimeArr.put(arr);
                }
                for (int i = 0; i < alarmTimeArr.length(); i++) {
                    JSONArray arr = alarmTimeArr.getJSONArray(i);
                    RecordRowBean recordRowBean = new RecordRowBean(i);
                    for(int j = 0; j < arr.length(); j++){
                        JSONObject itemObj = arr.getJSONObject(j);
                        TimeItemBean beanItem = new TimeItemBean(j, itemObj.getInt("starthour"), itemObj.getInt("endhour"), itemObj.getInt("startmin"), itemObj.getInt("endmin"));
                        recordRowBean.addItem(beanItem);
                    }
                    timeList.add(recordRowBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    time_set_layout.addTimeList(timeList);
                    hideProgressDialog();
                }
            });
        }
    }

    @Override
    public void onSetParamResult(long key, final int result) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // Result 1 shows the success toast and 0 the failure toast; any other value shows
                // none, and the activity finishes in every case.
                if (result == 1) {
                    showToast(getTextString(R.string.setting_set_suc));
                } else if (result == 0) {
                    showToast(getTextString(R.string.setting_set_fail));
                }
                back();
            }
        });
    }

}

/*
 * Shows and edits a camera's clock settings: current time, time zone, the automatic NTP switch and
 * the NTP server. On view creation it asks the presenter for the camera time, and the reply comes
 * back through onGetParamResult as JSON, which is parsed into paramObj and shown on the UI thread.
 * The zone picker, the NTP picker and the checkbox write tz, ntp_svr and ntp_enable into that same
 * paramObj, and the two buttons serialize it back through setCameraTime. Until the first reply
 * parses, paramObj is null and every edit and send is skipped. The set reply closes the screen
 * whatever its status.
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
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.bean.OptionBean;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own presenter view, header listener and click listener, so presenter replies and
 * UI events all land on this one instance.
 */
public class Setting_TimeFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView, View.OnClickListener {
    /**
     * Camera id read from the fragment_param argument in onCreate and bound to the presenter
     * before any request is made.
     */
    private String camID;
    private TextView cur_time_tv, time_ntp_tv, time_zone_tv;
    private CheckBox autu_cb;
    private View timezone_view, ntp_view;
    private Button local_btn, done_btn;

    /**
     * Time zone labels for the picker; position i pairs with timeZ[i], so both must keep the same
     * order and the same 29 entries.
     */
    private List<OptionBean> optionList = new ArrayList();
    /**
     * NTP server choices; showNtpDialog both matches and stores entries by getOption().
     */
    private List<OptionBean> ntpOptionList = new ArrayList();
    /**
     * Holds whichever picker was opened last; each dialog method builds a fresh one and replaces
     * it.
     */
    private OptionsPickerView<OptionBean> optionsView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. An empty or missing id finishes the host activity,
        // but back() does not return from this method, so initData still runs.
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }

        initData();
    }
    /**
     * Fills both picker lists from string resources. It is called once from onCreate, and a second
     * call would duplicate every entry.
     */
    private void initData() {
        optionList.add(new OptionBean(0, getTextString(R.string.date_middle_island)));
        optionList.add(new OptionBean(1, getTextString(R.string.date_hawaii)));
        optionList.add(new OptionBean(2, getTextString(R.string.date_alaska)));
        optionList.add(new OptionBean(3, getTextString(R.string.date_pacific_time)));
        optionList.add(new OptionBean(4, getTextString(R.string.date_mountain_time)));
        optionList.add(new OptionBean(5, getTextString(R.string.date_middle_part_time)));
        optionList.add(new OptionBean(6, getTextString(R.string.date_eastern_time)));
        optionList.add(new OptionBean(7, getTextString(R.string.date_ocean_time)));
        optionList.add(new OptionBean(8, getTextString(R.string.date_newfoundland)));
        optionList.add(new OptionBean(9, getTextString(R.string.date_brasilia)));
        optionList.add(new OptionBean(10, getTextString(R.string.date_center_ocean)));
        optionList.add(new OptionBean(11, getTextString(R.string.date_cape_verde_island)));
        optionList.add(new OptionBean(12, getTextString(R.string.date_greenwich)));
        optionList.add(new OptionBean(13, getTextString(R.string.date_brussels)));
        optionList.add(new OptionBean(14, getTextString(R.string.date_athens)));
        optionList.add(new OptionBean(15, getTextString(R.string.date_nairobi)));
        optionList.add(new OptionBean(16, getTextString(R.string.date_teheran)));
        optionList.add(new OptionBean(17, getTextString(R.string.date_baku)));
        optionList.add(new OptionBean(18, getTextString(R.string.date_kebuer)));
        optionList.add(new OptionBean(19, getTextString(R.string.date_islamabad)));
        optionList.add(new OptionBean(20, getTextString(R.string.date_calcutta)));
        optionList.add(new OptionBean(21, getTextString(R.string.date_alamotu)));
        optionList.add(new OptionBean(22, getTextString(R.string.date_bangkok)));
        optionList.add(new OptionBean(23, getTextString(R.string.date_beijing)));
        optionList.add(new OptionBean(24, getTextString(R.string.date_seoul)));
        optionList.add(new OptionBean(25, getTextString(R.string.date_darwin)));
        optionList.add(new OptionBean(26, getTextString(R.string.date_guam)));
        optionList.add(new OptionBean(27, getTextString(R.string.date_suolumen)));
        optionList.add(new OptionBean(28, getTextString(R.string.date_auckland)));

        // Ids 0 to 3 follow list order, and picker rows are list positions.
        ntpOptionList.add(new OptionBean(0, getTextString(R.string.date_ntp_server_time_nist_gov)));
        ntpOptionList.add(new OptionBean(1, getTextString(R.string.date_ntp_server_time_kriss_re_kr)));
        ntpOptionList.add(new OptionBean(2, getTextString(R.string.date_ntp_server_time_windows_com)));
        ntpOptionList.add(new OptionBean(3, getTextString(R.string.date_ntp_server_time_nuri_net)));
    }

    /**
     * Last camera time reply, parsed in onShowTimeResult. It is the single copy that the pickers
     * and the checkbox edit and that setTime and localTimeCheck send, so edits stay in it until
     * the next reply replaces the object.
     */
    private JSONObject paramObj;

    // Time zone offsets in seconds (negated UTC offset), in the same order as optionList
    private int[] timeZ = {
                            39600,
                            36000,
                            32400,
                            28800,
                            25200,
                            21600,
                            18000,
                            14400,
                            12600,
                            10800,
                            7200,
                            3600,
                            0,
                            -3600,
                            -7200,
                            -10800,
                            -12600,
                            -14400,
                            -16200,
                            -18000,
                            -19800,
                            -21600,
                            -25200,
                            -28800,
                            -32400,
                            -34200,
                            -36000,
                            -39600,
                            -43200 };

    /**
     * Views are bound and the loading dialog is shown before getCameraTime is requested, so the
     * reply handler finds them ready; initPresenter receives camID before that request.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_time_screen, container, false);
        initView(v);
        mPresenter.initPresenter(camID);
        mPresenter.getCameraTime();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the CameraSettingPresenter this fragment calls as mPresenter.
     */
    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_time_set));
        header_bar.setClickListener(this);
        cur_time_tv = (TextView) view.findViewById(R.id.cur_time_tv);
        time_ntp_tv = (TextView) view.findViewById(R.id.time_ntp_tv);
        time_zone_tv = (TextView) view.findViewById(R.id.time_zone_tv);
        timezone_view = view.findViewById(R.id.timezone_view);
        ntp_view = view.findViewById(R.id.ntp_view);
        autu_cb = (CheckBox) view.findViewById(R.id.autu_cb);
        local_btn = (Button) view.findViewById(R.id.local_btn);
        done_btn = (Button) view.findViewById(R.id.done_btn);

        // This dialog stays up until a time reply with content reaches onShowTimeResult.
        showProgressDialog(getTextString(R.string.setting_load_data));
        timezone_view.setOnClickListener(this);
        ntp_view.setOnClickListener(this);
        autu_cb.setOnClickListener(this);
        local_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.timezone_view:
            showTimeZoneDialog();
            break;
        case R.id.ntp_view:
            showNtpDialog();
            break;
        // The checkbox has already toggled when onClick runs, so isChecked reports the state the
        // user just chose; the NTP row is visible only while it is checked.
        case R.id.autu_cb:
        {
            int ntp_enable;
            if (autu_cb.isChecked()) {
                ntp_view.setVisibility(View.VISIBLE);
                ntp_enable = 1;
            } else {
                ntp_view.setVisibility(View.GONE);
                ntp_enable = 0;
            }
            // Without a parsed reply the toggle only changes the view, not the value that would be
            // sent.
            if (paramObj != null) {
                try {
                    paramObj.put("ntp_enable", ntp_enable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        break;
        case R.id.local_btn:
            try {
                localTimeCheck();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case R.id.done_btn:
            try {
                setTime();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Sends the edited settings with now set to 0, unlike localTimeCheck, which sends the phone
     * clock; the progress dialog stays up until onSetParamResult.
     */
    private void setTime() throws JSONException {
        if (paramObj == null) return;
        paramObj.put("now", 0);
        mPresenter.setCameraTime(paramObj.toString());
        showProgressDialog(getTextString(R.string.setting_time_set_toast));
    }

    private void localTimeCheck() throws JSONException {
        if (paramObj == null) return;
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is milliseconds east of UTC without daylight saving; dividing by 1000 and
        // negating gives the sign used by timeZ. Example: a phone at UTC+08:00 gives 28800000, so
        // tz becomes -28800, the value at index 23.
        int rawOffset = -tz.getRawOffset() / 1000;

        // Seconds since the epoch from the phone clock, narrowed to int.
        int unix_time = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        paramObj.put("now", unix_time);
        paramObj.put("tz", rawOffset);
        mPresenter.setCameraTime(paramObj.toString());
        showProgressDialog(getTextString(R.string.setting_time_set_toast));
    }

    /**
     * Preselects the picker row whose timeZ value equals the stored tz. If paramObj is null, tz is
     * missing or the value is not in timeZ, row 0 is preselected.
     */
    private void showTimeZoneDialog() {
        int position = 0;
        if (paramObj != null) {
            try {
                // getInt throws when tz is absent; the catch leaves position at 0.
                int tz = paramObj.getInt("tz");
                for (int i = 0; i < timeZ.length; i++) {
                    if (tz == timeZ[i]) {
                        position = i;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Title, buttons, text size and the preselected row are set here, while setPicker below
        // supplies the rows.
        optionsView = new OptionsPickerView.Builder(context, null)
                .setCancelText(getTextString(R.string.dialog_cancle_lable)).setSubmitText(getTextString(R.string.dialog_ok_lable))
                .setTitleText(getTextString(R.string.setting_time_zone_select)).setContentTextSize(22).setSelectOptions(position).build();

        optionsView.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] selectedOptions) {
                // The chosen row indexes both optionList and timeZ, so the shown label and the
                // stored offset stay paired.
                String op1 = optionList.get(selectedOptions[0]).getPickerViewText();
                time_zone_tv.setText(op1);
                if (paramObj != null) {
                    try {
                        paramObj.put("tz", timeZ[selectedOptions[0]]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsView.setPicker(optionList);
        optionsView.show();
    }
    /**
     * Uses the same preselection as the zone picker, comparing ntp_svr with each entry's
     * getOption(); a missing or unmatched value falls back to row 0.
     */
    private void showNtpDialog() {
        int position = 0;
        if (paramObj != null) {
            try {
                String tx = paramObj.getString("ntp_svr");
                for (int i = 0; i < ntpOptionList.size(); i++) {
                    if (tx.equals(ntpOptionList.get(i).getOption())) {
                        position = i;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        optionsView = new OptionsPickerView.Builder(context, null)
                .setCancelText(getTextString(R.string.dialog_cancle_lable)).setSubmitText(getTextString(R.string.dialog_ok_lable))
                .setTitleText(getTextString(R.string.setting_time_ntp_select)).setContentTextSize(22).setSelectOptions(position).build();

        optionsView.setFuntionListener(new OptionsPickerView.OnFuntionListener() {
            @Override
            public void done(int[] selectedOptions) {
                // getOption() is both shown and stored, so the label matches the string that will
                // be sent.
                String tx = ntpOptionList.get(selectedOptions[0]).getOption();
                LogUtil.printLog("tx == " + tx);
                time_ntp_tv.setText(tx);
                if (paramObj != null) {
                    try {
                        paramObj.put("ntp_svr", tx);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        optionsView.setPicker(ntpOptionList);
        optionsView.show();
    }


    /**
     * Finishes the host activity; context must be an Activity for the cast to hold.
     */
    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onShowEditCamInfo(BCamera cam) {

    }

    /**
     * Replies with any other id are ignored.
     */
    @Override
    public void onGetParamResult(long paramId, String param) {
        // message type of the camera time query result
        if (paramId == 24578L) {

            onShowTimeResult(param);
        }
    }

    /**
     * The UI work is posted with runOnUiThread, so it runs on the main thread whatever thread
     * delivers the reply. Status 1 shows success and 0 shows failure; any other status shows no
     * toast, and the screen closes in every case.
     */
    @Override
    public void onSetParamResult(long msgType, final int iStatus) {
        // message type of the camera time update result
        if (msgType == 24595L) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (iStatus == 1) {
                        showToast(getTextString(R.string.setting_set_suc));
                    } else if (iStatus == 0) {
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });
        }
    }

    /**
     * An empty reply is ignored and leaves the loading dialog up. Parsing runs on the calling
     * thread and assigns paramObj before the UI work is posted, so clicks after that see the new
     * object.
     */
    public void onShowTimeResult(String json){

        if (TextUtils.isEmpty(json)) return;

        try {
            paramObj = new JSONObject(json);

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // All four keys must be present. A missing one throws, which skips the
                    // remaining fields and setTimeZone, although the dialog is already hidden.
                    try {
                        int udt = paramObj.getInt("now");
                        int tz = paramObj.getInt("tz");
                        int ntpEnable = paramObj.getInt("ntp_enable");
                        String ntpServer = paramObj.getString("ntp_svr");
                        time_ntp_tv.setText(ntpServer);

                        // Any ntp_enable other than 1 is treated as off.
                        if (ntpEnable == 1) {
                            autu_cb.setChecked(true);
                            ntp_view.setVisibility(View.VISIBLE);
                        } else {
                            autu_cb.setChecked(false);
                            ntp_view.setVisibility(View.GONE);
                        }

                        setTimeZone(udt, tz);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each case is one timeZ value; its sign is flipped to build the GMT id, and the matching
     * label is picked. Example: tz -28800 selects GMT+08:00 and date_beijing, so udt 3600, which
     * is 01:00 UTC, shows a clock of 09:00:00. A tz outside timeZ leaves ms empty, which blanks
     * cur_time_tv and keeps the old zone label.
     */
    private void setTimeZone(int udt, int tz) {
        // As a long, time_stamp * 1000 is a long multiplication. In int, 1700000000 * 1000 would
        // overflow.
        long time_stamp = udt;
        String ms = "";
        switch (tz) {
        case -43200:
            ms = setDeviceTime(time_stamp * 1000, "GMT+12:00");
            time_zone_tv.setText(R.string.date_auckland);
            break;
        case -39600:
            ms = setDeviceTime(time_stamp * 1000, "GMT+11:00");
            time_zone_tv.setText(R.string.date_suolumen);
            break;
        case -36000:
            ms = setDeviceTime(time_stamp * 1000, "GMT+10:00");
            time_zone_tv.setText(R.string.date_guam);
            break;
        case -34200:
            ms = setDeviceTime(time_stamp * 1000, "GMT+09:30");
            time_zone_tv.setText(R.string.date_darwin);
            break;
        case -32400:
            ms = setDeviceTime(time_stamp * 1000, "GMT+09:00");
            time_zone_tv.setText(R.string.date_seoul);
            break;
        case -28800:
            ms = setDeviceTime(time_stamp * 1000, "GMT+08:00");
            time_zone_tv.setText(R.string.date_beijing);
            break;
        case -25200:
            ms = setDeviceTime(time_stamp * 1000, "GMT+07:00");
            time_zone_tv.setText(R.string.date_bangkok);
            break;
        case -21600:
            ms = setDeviceTime(time_stamp * 1000, "GMT+06:00");
            time_zone_tv.setText(R.string.date_alamotu);
            break;
        case -19800:
            ms = setDeviceTime(time_stamp * 1000, "GMT+05:30");
            time_zone_tv.setText(R.string.date_calcutta);
            break;
        case -18000:
            ms = setDeviceTime(time_stamp * 1000, "GMT+05:00");
            time_zone_tv.setText(R.string.date_islamabad);
            break;
        case -16200:
            ms = setDeviceTime(time_stamp * 1000, "GMT+04:30");
            time_zone_tv.setText(R.string.date_kebuer);
            break;
        case -14400:
            ms = setDeviceTime(time_stamp * 1000, "GMT+04:00");
            time_zone_tv.setText(R.string.date_baku);
            break;
        case -12600:
            ms = setDeviceTime(time_stamp * 1000, "GMT+03:30");
            time_zone_tv.setText(R.string.date_teheran);
            break;
        case -10800:
            ms = setDeviceTime(time_stamp * 1000, "GMT+03:00");
            time_zone_tv.setText(R.string.date_nairobi);
            break;
        case -7200:
            ms = setDeviceTime(time_stamp * 1000, "GMT+02:00");
            time_zone_tv.setText(R.string.date_athens);
            break;
        case -3600:
            ms = setDeviceTime(time_stamp * 1000, "GMT+01:00");
            time_zone_tv.setText(R.string.date_brussels);
            break;
        case 0:
            ms = setDeviceTime(time_stamp * 1000, "GMT");
            time_zone_tv.setText(R.string.date_greenwich);
            break;
        case 3600:
            ms = setDeviceTime(time_stamp * 1000, "GMT-01:00");
            time_zone_tv.setText(R.string.date_cape_verde_island);
            break;
        case 7200:
            ms = setDeviceTime(time_stamp * 1000, "GMT-02:00");
            time_zone_tv.setText(R.string.date_center_ocean);
            break;
        case 10800:
            ms = setDeviceTime(time_stamp * 1000, "GMT-03:00");
            time_zone_tv.setText(R.string.date_brasilia);
            break;
        case 12600:
            ms = setDeviceTime(time_stamp * 1000, "GMT-03:30");
            time_zone_tv.setText(R.string.date_newfoundland);
            break;
        case 14400:
            ms = setDeviceTime(time_stamp * 1000, "GMT-04:00");
            time_zone_tv.setText(R.string.date_ocean_time);
            break;
        case 18000:
            ms = setDeviceTime(time_stamp * 1000, "GMT-05:00");
            time_zone_tv.setText(R.string.date_eastern_time);
            break;
        case 21600:
            ms = setDeviceTime(time_stamp * 1000, "GMT-06:00");
            time_zone_tv.setText(R.string.date_middle_part_time);
            break;
        case 25200:
            ms = setDeviceTime(time_stamp * 1000, "GMT-07:00");
            time_zone_tv.setText(R.string.date_mountain_time);
            break;

        case 28800:
            ms = setDeviceTime(time_stamp * 1000, "GMT-08:00");
            time_zone_tv.setText(R.string.date_pacific_time);
            break;
        case 32400:
            ms = setDeviceTime(time_stamp * 1000, "GMT-09:00");
            time_zone_tv.setText(R.string.date_alaska);
            break;
        case 36000:
            ms = setDeviceTime(time_stamp * 1000, "GMT-10:00");
            time_zone_tv.setText(R.string.date_hawaii);
            break;
        case 39600:
            ms = setDeviceTime(time_stamp * 1000, "GMT-11:00");
            time_zone_tv.setText(R.string.date_middle_island);
            break;
        default:
            break;
        }
        cur_time_tv.setText(ms);
    }

    /**
     * Formats the millisecond instant as seen in timeZoneId, without changing any clock. The parts
     * are year, month, date, hour, minute and second, joined by dashes, a space and colons, and
     * every part but the year goes through CommonUtils.formatNum.
     */
    private String setDeviceTime(long time_stamp, String timeZoneId) {

        // TimeZone.getTimeZone accepts custom GMT+hh:mm ids and falls back to GMT for an id it
        // cannot parse.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(time_stamp);

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        // HOUR_OF_DAY gives a 24-hour value, so no AM/PM marker is needed.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return new StringBuilder().append(year).append("-").append(CommonUtils.formatNum(month)).append("-").append(CommonUtils.formatNum(date)).append(" ")
                .append(CommonUtils.formatNum(hour)).append(":").append(CommonUtils.formatNum(minute)).append(":").append(CommonUtils.formatNum(second)).toString();
    }
}

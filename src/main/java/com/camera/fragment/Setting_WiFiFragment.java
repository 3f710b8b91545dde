/*
 * Shows and changes the Wi-Fi settings of one camera, whose id comes from the fragment arguments.
 * Creating the view asks the presenter for the camera's Wi-Fi status. Results come back through
 * onGetParamResult, keyed by a numeric id: the status fills three text views, and the list of
 * networks fills a RecyclerView sorted strongest first. Tapping a network opens a password popup.
 * Done builds a JSON request from that network's entry and the login name and password taken from
 * the last status reply, then passes it to the presenter. The set result toasts, starts a
 * reconnect loop on success and finishes the host activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.adapter.CameraWifiListAdapter;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the MVP view for CameraSettingPresenter and as the click listener for both the header
 * bar and the network list adapter.
 */
public class Setting_WiFiFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter>
        implements HeaderBar.OnHeaderBarClickListener , ICameraSettingView, CameraWifiListAdapter.OnWifiItemClickListener{

    private RecyclerView setting_wifi_list_view;
    private TextView cam_wifi_name_txt,cam_wifi_safe_txt,cam_wifi_channel_txt;
    private CameraWifiListAdapter wifiListAdapter;
    private View load_view;

    /**
     * Set only through onShowEditCamInfo; connectHandler does nothing while it is null.
     */
    private BCamera camera;
    private String camID;
    /**
     * wifiStatusObj keeps the last parsed status reply; wifiStatusNewObj is recreated each time
     * the password dialog opens and filled when Done is pressed.
     */
    private JSONObject wifiStatusObj,wifiStatusNewObj;
    private String loginuse;
    private String loginpas;

    /**
     * These codes are matched against both "wifi_authtype" in the status reply and "ap_security"
     * in each scanned network, so both switches below depend on them.
     */
    private final int NO = 0;
    private final int WEP = 1;
    private final int WPA_PSK_AES = 2;
    private final int WPA_PSK_TKIP = 3;
    private final int WPA2_PSK_AES = 4;
    private final int WPA2_PSK_TKIP = 5;

    /**
     * The adapter receives this same list instance, so it is changed only on the UI thread and
     * each change is followed by notifyDataSetChanged.
     */
    private List<JSONObject> wifiList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        camID = params.getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        // Without a camera id there is nothing to query, so the host activity is finished.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_wifi_screen, container, false);
        initView(view);
        // The presenter gets the camera id before the first status request is sent.
        mPresenter.initPresenter(camID);
        mPresenter.getWifiStatus();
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
    public void onResume() {
        super.onResume();

    }

    private void initView(View view){
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_wifi_set));
        header_bar.setClickListener(this);
        header_bar.setDoneClickListener(new HeaderBar.OnDoneClickListener() {
            @Override
            public void done() {
                // onShowWifiList appends rather than replaces, so the list is cleared first;
                // otherwise a refresh would mix old and new scan results.
                wifiList.clear();
                wifiListAdapter.notifyDataSetChanged();
                mPresenter.getWifiStatus();
                showProgressDialog(getTextString(R.string.setting_load_data));
            }
        });
        header_bar.showDoneBtn(getResources().getText(R.string.camera_refresh).toString());

        load_view = view.findViewById(R.id.load_view);
        cam_wifi_name_txt = (TextView) view.findViewById(R.id.cam_wifi_name_txt);
        cam_wifi_safe_txt = (TextView) view.findViewById(R.id.cam_wifi_safe_txt);
        cam_wifi_channel_txt = (TextView) view.findViewById(R.id.cam_wifi_channel_txt);
        setting_wifi_list_view = (RecyclerView) view.findViewById(R.id.setting_wifi_list_view);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        setting_wifi_list_view.setLayoutManager(manager);
        /* 设置为垂直布局，这也是默认的 */
        manager.setOrientation(OrientationHelper.VERTICAL);

        // The adapter keeps wifiList itself and calls back to onItemClick when a row is tapped.
        wifiListAdapter = new CameraWifiListAdapter(context,wifiList,this);
        setting_wifi_list_view.setAdapter(wifiListAdapter);
        // This dialog stays up until onShowWifiStatus hides it.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    /**
     * Sorts in place by "ap_dbm0", highest first: for -40 and -70, compare(-40, -70) is
     * Integer.compare(-70, -40), which is negative, so -40 comes first. If a key is missing or not
     * an integer, that value and any not yet read stay 0.
     */
    private void sort(List<JSONObject> wifiList){
        Collections.sort(wifiList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                int result1 = 0 ,result2 = 0 ;
                try {
                    result1 = o1.getInt("ap_dbm0");
                    result2 = o2.getInt("ap_dbm0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return Integer.compare(result2, result1);
            }
        });
    }

    /**
     * Assumes context is an Activity; the whole screen closes rather than popping just this
     * fragment.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * Counts reconnect attempts made by connectHandler. Nothing here resets it, so the cap of 20
     * holds for the life of the fragment.
     */
    int count = 0;

    @Override
    public void onGetParamResult(long id, String param) {
        // Id 24578 carries the status reply and id 24618 the network list; any other id is
        // ignored.
        if (id == 24578L){
            onShowWifiStatus(param);
        }else if (id == 24618L){
            onShowWifiList(param);
        }
    }

    @Override
    public void onSetParamResult(long id, int result) {
        // Only id 24593, the Wi-Fi set reply, is handled. A result of 1 means success and 0 means
        // failure; any other value shows no toast, and the activity is finished in every case.
        if (id == 24593L){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (result == 1){
                        showToast(getTextString(R.string.setting_set_suc));
                        // The first reconnect attempt is queued before back() so it runs after the
                        // screen closes.
                        connectHandler.sendEmptyMessage(0);
                    }else if (result == 0){
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });
        }
    }
    /**
     * Each message first stops if no camera is known or 20 attempts have been made. Otherwise it
     * counts the attempt, calls connectCamera and schedules the next message 6000 ms later. With a
     * camera set, attempts run at 0, 6, 12 … 114 seconds, 20 in all.
     */
    private Handler connectHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (camera == null){
                return;
            }
            LogUtil.printLog("++++++++++++++++count == " + count);
            if (count == 20){
                return;
            }
            count++;
            camera.connectCamera();
            connectHandler.sendEmptyMessageDelayed(0,1000 * 6);
        }
    };

    @Override
    public void onShowEditCamInfo(BCamera mCamera) {
        camera = mCamera;
    }
    /**
     * Runs on the UI thread because it touches views and hides the progress dialog. The user3 name
     * and password stored here are sent back unchanged in every set request.
     */
    public void onShowWifiStatus(final String param) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                try {
                    wifiStatusObj = new JSONObject(param);
                    cam_wifi_name_txt.setText(wifiStatusObj.getString("wifi_ssid"));
                    cam_wifi_channel_txt.setText(wifiStatusObj.getInt("wifi_channel") + "");
                    loginuse = wifiStatusObj.getString("user3_name");
                    loginpas = wifiStatusObj.getString("user3_pwd");
                    // An authtype outside 0–5 leaves the security label as it was.
                    switch (wifiStatusObj.getInt("wifi_authtype")){
                        case NO:
                            cam_wifi_safe_txt.setText(getTextString(R.string.setting_wifi_no_safe));
                            break;
                        case WEP:
                            cam_wifi_safe_txt.setText("WEP");
                            break;
                        case WPA_PSK_AES:
                            cam_wifi_safe_txt.setText("WPA_PSK(AES)");
                            break;
                        case WPA_PSK_TKIP:
                            cam_wifi_safe_txt.setText("WPA_PSK(TKIP)");
                            break;
                        case WPA2_PSK_AES:
                            cam_wifi_safe_txt.setText("WPA2_PSK(AES)");
                            break;
                        case WPA2_PSK_TKIP:
                            cam_wifi_safe_txt.setText("WPA2_PSK(TKIP)");
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onShowWifiList(String param) {
        // An empty reply returns early, so the loading view stays visible.
        if (TextUtils.isEmpty(param)){
            return;
        }
        final List<JSONObject> list = new ArrayList<>();
        try {
            // The parsing runs on the caller's thread into a list of its own; the adapter's list
            // and the view are updated on the UI thread. If the JSON is malformed, entries added
            // before the error are kept and still shown.
            JSONArray wifiArray = new JSONObject(param).getJSONArray("array");
            JSONObject jsonObject;
            for (int i = 0 ; i < wifiArray.length() ; i ++){
                jsonObject = wifiArray.getJSONObject(i);
                list.add(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // New entries are appended to whatever the list already holds, and then the whole
                // list is re-sorted by signal.
                wifiList.addAll(list);
                sort(wifiList);
                wifiListAdapter.notifyDataSetChanged();
                // Swaps the loading placeholder for the list once the first results arrive.
                load_view.setVisibility(View.GONE);
                setting_wifi_list_view.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(JSONObject obj) {
        showInputPwdDialog(obj);
    }
    /**
     * Tracks whether the eye toggle currently masks the password. It lives on the fragment, so its
     * value carries over from one dialog to the next.
     */
    private boolean isPwdMasked = true;
    private void showInputPwdDialog(final JSONObject obj) {
        // A fresh object for each dialog keeps keys from an earlier choice out of this request.
        wifiStatusNewObj = new JSONObject();
        View view = LayoutInflater.from(context).inflate(
                R.layout.setting_wifi_pwd_dialog, null);
        TextView cancelTxt = (TextView) view.findViewById(R.id.cancel_item);
        TextView doneTxt = (TextView) view.findViewById(R.id.done_item);
        final EditText wifi_pwd_et = (EditText) view.findViewById(R.id.wifi_pwd_et);
        final ImageView see_iv = (ImageView) view.findViewById(R.id.see_iv);

        // Full-screen, focusable popup. The transparent background together with outside-touchable
        // lets taps outside the popup and the back key dismiss it.
        final PopupWindow editWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        editWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(0));

        editWindow.showAtLocation(setting_wifi_list_view, Gravity.BOTTOM, 0, 0);

        cancelTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editWindow.isShowing()) {
                    editWindow.dismiss();
                }
            }
        });
        see_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPwdMasked){
                    isPwdMasked = false;
                    wifi_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    see_iv.setImageResource(R.mipmap.setting_see_passwd);
                }else{
                    isPwdMasked = true;
                    wifi_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
                }
            }
        });
        doneTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The security type, channel and mode are read from the tapped network's scan
                // entry, not from the current status.
                String pwd = wifi_pwd_et.getText().toString();
                try {
                    int authtype = obj.getInt("ap_security");
                    int channel = obj.getInt("ap_channel");
                    int mode = obj.getInt("ap_mode");
                    // An open network sends empty "key1" and "wpa_psk". WEP puts the password in
                    // "key1". The four WPA codes and any unknown code put it in "wpa_psk". For
                    // every secured type, an empty password shows a hint and returns early,
                    // leaving the dialog open. The password is URL-encoded as UTF-8, so "a b&c" is
                    // sent as "a+b%26c".
                    switch (authtype){
                        case NO:
                            wifiStatusNewObj.put("key1","");
                            wifiStatusNewObj.put("wpa_psk","");
                            break;
                        case WEP:
                            if (TextUtils.isEmpty(pwd)){
                                showToast(getTextString(R.string.dialog_setting_hint_wifi_pwd));
                                return;
                            }
                            try {
                                pwd = URLEncoder.encode(pwd,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            wifiStatusNewObj.put("key1",pwd);
                            break;
                        case WPA_PSK_AES:
                            if (TextUtils.isEmpty(pwd)){
                                showToast(getTextString(R.string.dialog_setting_hint_wifi_pwd));
                                return;
                            }
                            try {
                                pwd = URLEncoder.encode(pwd,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            wifiStatusNewObj.put("wpa_psk",pwd);
                            break;
                        case WPA_PSK_TKIP:
                            if (TextUtils.isEmpty(pwd)){
                                showToast(getTextString(R.string.dialog_setting_hint_wifi_pwd));
                                return;
                            }
                            try {
                                pwd = URLEncoder.encode(pwd,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            wifiStatusNewObj.put("wpa_psk",pwd);
                            break;
                        case WPA2_PSK_AES:
                            if (TextUtils.isEmpty(pwd)){
                                showToast(getTextString(R.string.dialog_setting_hint_wifi_pwd));
                                return;
                            }
                            try {
                                pwd = URLEncoder.encode(pwd,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            wifiStatusNewObj.put("wpa_psk",pwd);
                            break;
                        case WPA2_PSK_TKIP:
                        default:
                            if (TextUtils.isEmpty(pwd)){
                                showToast(getTextString(R.string.dialog_setting_hint_wifi_pwd));
                                return;
                            }
                            try {
                                pwd = URLEncoder.encode(pwd,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            wifiStatusNewObj.put("wpa_psk",pwd);
                            break;
                    }
                    // "enable" is always 0. If no status reply has been parsed yet, loginuse and
                    // loginpas are null, and put with a null value removes the key instead of
                    // storing it.
                    wifiStatusNewObj.put("authtype",authtype);
                    wifiStatusNewObj.put("ssid",obj.getString("ap_ssid"));
                    wifiStatusNewObj.put("channel",channel);
                    wifiStatusNewObj.put("enable",0);
                    wifiStatusNewObj.put("mode",mode);
                    wifiStatusNewObj.put("loginuse",loginuse);
                    wifiStatusNewObj.put("loginpas",loginpas);
                    // The progress dialog shown here is hidden by onSetParamResult when the set
                    // reply arrives.
                    mPresenter.setWifiParam(wifiStatusNewObj.toString());
                    showProgressDialog(getTextString(R.string.setting_wifi_setparams));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is reached after a request is sent or after a JSON error, but not after the
                // empty-password returns above.
                if (editWindow.isShowing()) {
                    editWindow.dismiss();
                }

            }
        });
    }

}

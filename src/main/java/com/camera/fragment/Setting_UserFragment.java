/*
 * Shows and edits a camera's two user accounts: the admin_* fields map to keys user3/pwd3 and the
 * opt* fields to user2/pwd2. On creation it takes the camera id from the arguments, builds the
 * view and asks the presenter for the current settings. The reply comes back through
 * onGetParamResult, which fills the fields and keeps the values in paramObj, and the date-time
 * values in timeParamObj. done checks the input and may show a warning dialog whose OK button
 * repeats the save, and the save sometimes pushes the phone's time first. onSetParamResult hides
 * the progress dialog, shows the outcome and closes the activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_UserFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener,ICameraSettingView{
    private EditText admin_username_et, admin_passswd_et, optusername_et, opt_passswd_et;
    private ImageView admin_see_iv, opt_see_iv;
    private Button done_btn;

    /**
     * User keys from the last successful read. It stays null until the first reply is parsed, and
     * done refuses to save while it is null. Each save overwrites its keys and clears user1/pwd1.
     */
    private JSONObject paramObj;
    /**
     * Date-time keys taken from the same reply as the user keys; setTime refreshes "now" and "tz"
     * before sending them.
     */
    private JSONObject timeParamObj;
    /**
     * True while the matching password field shows masked text; the eye icons flip these flags.
     */
    private boolean isAdminPwdMasked = true;
    private boolean isOptPwdMasked = true;

    /**
     * Filled by onShowEditCamInfo. Its stored username and password decide whether a save also
     * pushes the time.
     */
    private BCamera camera;

    private String camID;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or missing id closes the hosting activity through back().
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {// 返回设置的 view
        View view = inflater.inflate(R.layout.setting_user_screen, container, false);
        initView(view);
        // The presenter must get camID before getUserInfo. The answer arrives later through
        // onGetParamResult.
        mPresenter.initPresenter(camID);
        mPresenter.getUserInfo();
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

    // 初始化
    private void initView(View view) {

        header_bar = view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_user_set));
        header_bar.setClickListener(this);

        admin_username_et = view.findViewById(R.id.admin_username_et);
        admin_passswd_et = view.findViewById(R.id.admin_passswd_et);
        optusername_et = view.findViewById(R.id.optusername_et);
        opt_passswd_et = view.findViewById(R.id.opt_passswd_et);

        admin_see_iv = view.findViewById(R.id.admin_see_iv);
        opt_see_iv = view.findViewById(R.id.opt_see_iv);

        done_btn = view.findViewById(R.id.done_btn);

        admin_see_iv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdminPwd();
            }
        });
        opt_see_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptPwd();
            }
        });

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        // The dialog stays up until onShowUserResult hides it, which also happens for an empty or
        // unparsable reply.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    /**
     * Switches between shown and masked text and swaps the eye icon to match, using
     * isAdminPwdMasked as the current state.
     */
    private void showAdminPwd() {
        if (isAdminPwdMasked) {// 点击眼睛后,可示密码
            isAdminPwdMasked = false;
            admin_passswd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            admin_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isAdminPwdMasked = true;
            admin_passswd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            admin_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(admin_passswd_et);
    }


    private void showOptPwd() {
        if (isOptPwdMasked) {//点击眼睛后,可示密码
            isOptPwdMasked = false;
            opt_passswd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            opt_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isOptPwdMasked = true;
            opt_passswd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            opt_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(opt_passswd_et);
    }


    /**
     * Checks run in a fixed order and the first failure shows a toast and returns: empty admin
     * name, empty admin password, forbidden characters in either name, equal names, operator named
     * admin, then no data read yet. Only after these come the warning dialogs and the save.
     */
    public void done() {
        String adminName = admin_username_et.getText().toString();
        String adminPwd = admin_passswd_et.getText().toString();
        String optName = optusername_et.getText().toString();
        String optPwd = opt_passswd_et.getText().toString();

        if (TextUtils.isEmpty(adminName)) {
            showToast(getTextString(R.string.setting_admin_username_toast));
            return;
        }
        if (TextUtils.isEmpty(adminPwd)) {
            showToast(getTextString(R.string.setting_admin_passwd_toast));
            return;
        }

        //用户名不能包含特殊字符
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(adminName);
        Matcher n = p.matcher(optName);
        if (m.find() || n.find()) {
            showToast(getTextString(R.string.setting_user_name_char_toast));
            return;
        }
        //用户名不能重复
        if (adminName.equals(optName)) {
            showToast(getResources().getString(R.string.setting_user_optera_namesame_toast));
            return;
        }
        //不能用admin作为操作员用户名
        if (optName.equalsIgnoreCase("admin")) {
            showToast(getResources().getString(R.string.setting_user_optera_admin_toast));
            return;
        }
        // Null means no user reply has been parsed yet, so there are no keys to send.
        if (paramObj == null) {
            showToast(getResources().getString(R.string.setting_system_err_toast));
            return;
        }

        boolean isAdmin = adminName.equalsIgnoreCase("admin");
        // Weak means CommonUtils.isNumeric or CommonUtils.isChar accepts the whole password.
        boolean isPwdChar = (CommonUtils.isNumeric(adminPwd) || CommonUtils.isChar(adminPwd));

        //用户名为admin，其密码不能为纯字符或纯数字
        if (isAdmin && isPwdChar) {
            showDialog(getTextString(R.string.setting_admin_user_toast1) + "、" + getTextString(R.string.setting_admin_passwd_toast1) + getTextString(R.string.setting_admin_passwd_toast2), camera, 0);
            return;
        }

        //用户名不能设为admin
        if (isAdmin) {
            showDialog(getTextString(R.string.setting_admin_user_toast1) + getTextString(R.string.setting_admin_passwd_toast2), camera, 1);
            return;
        }

        //密码不能为纯字符或纯数字
        if (isPwdChar) {
            showDialog(getTextString(R.string.setting_admin_passwd_toast1) + getTextString(R.string.setting_admin_passwd_toast2), camera, 2);
            return;
        }

        // JSONObject.put replaces existing keys. user1/pwd1 are always sent as empty strings.
        try {
            paramObj.put("user3", adminName);
            paramObj.put("pwd3", adminPwd);
            paramObj.put("user2", optName);
            paramObj.put("pwd2", optPwd);
            paramObj.put("user1", "");
            paramObj.put("pwd1", "");
            if(camera!=null){
                LogUtil.printLog("username == " + camera.getCameraBean().getUsername());
                // The time is pushed only when the camera's stored credentials are admin/admin,
                // ignoring case. It is sent before the user info.
                if(camera.getCameraBean().getUsername().equalsIgnoreCase("admin") &&  camera.getCameraBean().getPassword().equalsIgnoreCase("admin")){
                    setTime();
                }
            }
            else{
                LogUtil.printLog("+++++++++++++++null++++++++++++++++");
            }

            // The progress dialog stays up until onSetParamResult gets command 24590.
            mPresenter.setUserInfo(adminName, adminPwd, paramObj.toString());
            showProgressDialog(getTextString(R.string.setting_user_setparams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTime(){
        // timeParamObj is only set once parseDateTimeParam parsed all four datetime keys.
        // Until then the time is not sent.
        if(timeParamObj!=null) {
            try {
                // getRawOffset is in milliseconds and excludes daylight saving. It is negated and
                // turned into seconds, so UTC+8 gives 28800000 and then -28800.
                int rawOffset = -(TimeZone.getDefault().getRawOffset()/1000);
                Calendar calendar = Calendar.getInstance();
                // Epoch seconds cast to int.
                int time_now =(int) (calendar.getTimeInMillis()/1000);

                timeParamObj.put("now", time_now);
                timeParamObj.put("tz", rawOffset);
                LogUtil.printLog("timeParamObj == " + timeParamObj.toString());
                mPresenter.setCameraTime(timeParamObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            LogUtil.printLog("null++++++++++++++++++++++++++++++++++");
        }
    }

    @Override
    protected void onDialogOK(BCamera camera, int type) {
        String adminName = admin_username_et.getText().toString();
        String adminPwd = admin_passswd_et.getText().toString();
        String optName = optusername_et.getText().toString();
        String optPwd = opt_passswd_et.getText().toString();
        try {
            paramObj.put("user3", adminName);
            paramObj.put("pwd3", adminPwd);
            paramObj.put("user2", optName);
            paramObj.put("pwd2", optPwd);
            paramObj.put("user1", "");
            paramObj.put("pwd1", "");
            if(camera!=null){
                LogUtil.printLog("username == " + camera.getCameraBean().getUsername());
                if(camera.getCameraBean().getUsername().equalsIgnoreCase("admin") &&  camera.getCameraBean().getPassword().equalsIgnoreCase("admin")){
                    setTime();
                }
            }
            mPresenter.setUserInfo(adminName, adminPwd, paramObj.toString());
            showProgressDialog(getTextString(R.string.setting_user_setparams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    /**
     * The content is parsed on the calling thread and all view work is posted with runOnUiThread.
     * Empty or invalid JSON only hides the dialog, leaving paramObj as it was.
     */
    public void onShowUserResult(String content) {
        if (TextUtils.isEmpty(content)) {
            ((Activity) context).runOnUiThread(this::hideProgressDialog);
            return;
        }
        try {
            final JSONObject jsonParam = new JSONObject(content);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    try {
                        // Replaced on every reply. If a key is missing, the puts stop at that key,
                        // so paramObj stays non-null but holds only the keys put before it.
                        paramObj = new JSONObject();
                        paramObj.put("user3", jsonParam.getString("user3_name"));
                        paramObj.put("pwd3", jsonParam.getString("user3_pwd"));
                        paramObj.put("user2", jsonParam.getString("user2_name"));
                        paramObj.put("pwd2", jsonParam.getString("user2_pwd"));

                        admin_username_et.setText(jsonParam.getString("user3_name"));
                        admin_passswd_et.setText(jsonParam.getString("user3_pwd"));
                        optusername_et.setText(jsonParam.getString("user2_name"));
                        opt_passswd_et.setText(jsonParam.getString("user2_pwd"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ((Activity) context).runOnUiThread(this::hideProgressDialog);
        }
    }

    @Override
    public void onGetParamResult(long cmd, String parambuf) {

        // Only command 24578 is handled. The same buffer feeds both the user fields and the
        // date-time values.
        if(cmd == 24578L){
            onShowUserResult(parambuf);
            parseDateTimeParam(parambuf);
        }
    }

    @Override
    public void onSetParamResult(long cmd, final int result) {
        // Other command codes are ignored. A result of 1 shows success and -1 shows failure, any
        // other value shows no toast, and every case closes the activity.
        if (cmd == 24590L) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (result == 1)
                        showToast(getTextString(R.string.setting_set_suc));
                    else if (result == -1)
                        showToast(getTextString(R.string.setting_set_fail));
                    back();
                }
            });
        }
    }

    /**
     * Runs on the calling thread. If any key is missing, the previous timeParamObj is kept.
     */
    private void parseDateTimeParam(String _param) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(_param);
            int now = obj.getInt("now");
            int tz = obj.getInt("tz");
            int ntp_enable = obj.getInt("ntp_enable");
            String ntp_svr = obj.getString("ntp_svr");

            timeParamObj = new JSONObject();
            timeParamObj.put("tz", tz);
            timeParamObj.put("ntp_enable", ntp_enable);
            timeParamObj.put("ntp_svr", ntp_svr);
            timeParamObj.put("now", now);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera _camera) {
        // Kept for later saves and for the dialog calls in done.
        camera = _camera;
        LogUtil.printLog("username == " + camera.getCameraBean().getUsername());
    }
}

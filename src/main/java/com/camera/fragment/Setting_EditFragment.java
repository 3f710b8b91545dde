/*
 * Edits a saved camera's name, type, ID, username and password. onCreateView binds the presenter
 * to the id passed in, and the presenter later hands the camera to onShowEditCamInfo, which stores
 * it and fills the form. The type row opens a picker whose result comes back through
 * onActivityResult. done() checks the input, writes the changes into the camera's bean, calls
 * editCamera, and then closes the screen. The eye icon toggles password masking.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraBean;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.utils.CommonUtils;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

/**
 * 摄像机设置的编辑摄像机的fragment
 */

public class Setting_EditFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener,View.OnClickListener,ICameraSettingView{
    private EditText name_item,did_item,username_item,passwd_item;
    private ImageView pwd_see_iv;
    private TextView type_txt_item;
    private FrameLayout type_item;
    private Button done_btn;
    private View cam_name_view;
    private String camID;
    private BCamera camera;

    /**
     * A 1-based type index shown by showType. initData sets it to the device type + 1, and done()
     * stores it back as pos - 1.
     */
    private int pos = 1;
    /**
     * Starts false, so the first tap on pwd_see_iv switches the password field to masked.
     */
    private boolean isPwdMasked = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_EditFragment camID::" + camID);
        // An empty or missing "fragment_param" id finishes the hosting activity.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_input_screen,container,false);
        initView(view);
        // Binds the presenter to camID; the camera arrives later through onShowEditCamInfo, which
        // fills the form.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the type picker opened from onClick. A missing "postion" extra
        // gives 0, which showType leaves unlabelled.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            pos = data.getIntExtra("postion", 0);
            LogUtil.printLog("pos == " + pos);
            showType();
        }

    }

    private void showType() {
        // Values outside 1 to 4 leave the previous label in place.
        if (pos == 1)
            type_txt_item.setText(getTextString(R.string.add_type_ipc_camera));
        else if (pos == 2)
            type_txt_item.setText(getTextString(R.string.add_type_alarm_camera));
        else if (pos == 3)
            type_txt_item.setText(getTextString(R.string.add_type_card_camera));
        else if (pos == 4)
            type_txt_item.setText(getTextString(R.string.add_type_qj_camera));
    }

    private void initView(View view){
        header_bar = (HeaderBar)view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_edit_input));
        header_bar.setClickListener(this);
        cam_name_view = view.findViewById(R.id.cam_name_view);
        cam_name_view.setVisibility(View.VISIBLE);
        name_item = (EditText)view.findViewById(R.id.name_item);
        type_item = (FrameLayout)view.findViewById(R.id.type_item);
        did_item = (EditText)view.findViewById(R.id.did_item);
        type_txt_item = (TextView)view.findViewById(R.id.type_txt_item);
        passwd_item = (EditText)view.findViewById(R.id.passwd_item);
        username_item = (EditText)view.findViewById(R.id.username_item);
        pwd_see_iv = (ImageView)view.findViewById(R.id.pwd_see_iv);
        done_btn = (Button)view.findViewById(R.id.done_btn);

        // Before any camera arrives, pos is 1, so the IPC camera label shows.
        showType();

        CommonUtils.toTextEnd(name_item);
        type_item.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        pwd_see_iv.setOnClickListener(this);
    }


    private void initData(CameraBean bean){
            // Device type 0 shows as pos 1; for example, type 3 becomes pos 4, the qj label.
            pos = bean.getDeviceType() + 1;
            showType();
            // A blank stored name is shown as IPCAM.
            if (TextUtils.isEmpty(bean.getDevName()))
                name_item.setText("IPCAM");
            else
                name_item.setText(bean.getDevName());
            did_item.setText(bean.getDevID());
            username_item.setText(bean.getUsername());
            passwd_item.setText(bean.getPassword());

    }

    private void done(){
        String name_T = name_item.getText().toString();
        String id_T = did_item.getText().toString();
        String username_T = username_item.getText().toString();
        String password_T = passwd_item.getText().toString();
        // The checks run in order and stop at the first failure with its toast; an empty password
        // is accepted.
        if (TextUtils.isEmpty(name_T)){
            showToast(getTextString(R.string.add_input_camname_toast));
            return;
        }
        if (TextUtils.isEmpty(id_T)){
            showToast(getTextString(R.string.add_input_camid_toast));
            return;
        }
        if (TextUtils.isEmpty(username_T)){
            showToast(getTextString(R.string.add_input_username_toast));
            return;
        }
        // The ID needs at least 11 characters with '-' at indices 3 and 10, so the substrings
        // below are in range. For example, ABC-123456-XYZ passes, while ABCD123456-XYZ fails
        // because index 3 is 'D'.
        if (id_T.length() < 11){
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }
        String id_1_T = id_T.substring(3, 4);
        String id_2_T = id_T.substring(10, 11);
        if (TextUtils.isEmpty(id_1_T)){
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }
        if (TextUtils.isEmpty(id_2_T)){
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }
        // Name and type are always written back. ID, username and password are replaced, and
        // need_reLogin is set, only when one of them differs. The ID is compared and stored in
        // upper case, so editing just the name calls editCamera(camera, false).
        if (id_1_T.equals("-") && id_2_T.equals("-")){
            // camera is set only by onShowEditCamInfo; while it is null the screen closes without
            // saving.
            if (camera != null){

                boolean need_reLogin = false;
                camera.getCameraBean().setDevName(name_T);
                camera.getCameraBean().setDeviceType(pos - 1);
                if (!(id_T.toUpperCase().equals(camera.getCameraBean().getDevID()) && username_T.equals(camera.getCameraBean().getUsername()) && password_T.equals(camera.getCameraBean().getPassword()))){
                    need_reLogin = true;
                    camera.getCameraBean().setUsername(username_T);
                    camera.getCameraBean().setPassword(password_T);
                    camera.getCameraBean().setDevID(id_T.toUpperCase());
                }
                mPresenter.editCamera(camera, need_reLogin);
            }
            back();
        }else{
            showToast(getTextString(R.string.add_input_camid_err));
        }
    }

    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.done_btn) {
            done();
        } else if (id == R.id.type_item) {
            openActivityForResult(CommonActivity.class, "com.camera.fragment.Add_SelectTypeFragment", 1);
        } else if (id == R.id.pwd_see_iv) {
            showAdminPwd();
        }
    }

    private void showAdminPwd() {
        // Each tap flips between masked and plain text and swaps the icon to match the new state.
        if (isPwdMasked) {
            isPwdMasked = false;
            passwd_item.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isPwdMasked = true;
            passwd_item.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(passwd_item);
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {
        // Keeps the camera so done() can edit its bean in place, then fills the form from that
        // bean.
        this.camera = camera;
        initData(camera.getCameraBean());
    }

    @Override
    public void onGetParamResult(long param, String result) {

    }

    @Override
    public void onSetParamResult(long param, int nValue) {

    }
}

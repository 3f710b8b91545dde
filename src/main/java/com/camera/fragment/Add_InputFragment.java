/*
 * Shows a form for entering a camera by hand: name, ID, user name, password, and a type picked on
 * Add_SelectTypeFragment. Choosing a type opens that page for result 1 and stores the answer in
 * pos, which showType turns into a label. On the done button the fields are checked and a
 * CameraBean is built from them. A Camera holding that bean is added through CameraManager on a
 * background task. When the task ends, the hosting activity returns RESULT_OK and closes, which
 * AddFragment handles as request 2.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.utils.CommonUtils;
import com.wiseecamera.R;

public class Add_InputFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener, View.OnClickListener {
    private EditText name_item;
    private EditText did_item;
    private EditText username_item;
    private EditText passwd_item;
    private TextView type_txt_item;
    private FrameLayout type_item;
    private Button done_btn;
    private ImageView pwd_see_iv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_input_screen, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The extra key is spelled "postion" to match the picking page. If it is missing,
                // pos becomes 0, no label branch matches, and the old text stays.
                pos = data.getIntExtra("postion",0);
                LogUtil.printLog("pos == " + pos);
                showType();
            }
        }
    }

    /**
     * Holds 1 to 4 for the four types; it starts at 1, so the form opens showing the IPC camera
     * label.
     */
    private int pos = 1;
    private void showType() {
        if (pos == 1) {
            type_txt_item.setText(getTextString(R.string.add_type_ipc_camera));
        } else if (pos == 2) {
            type_txt_item.setText(getTextString(R.string.add_type_alarm_camera));
        } else if (pos == 3) {
            type_txt_item.setText(getTextString(R.string.add_type_card_camera));
        }else if (pos == 4) {
            type_txt_item.setText(getTextString(R.string.add_type_qj_camera));
        }
    }

    private void initView(View view){
        header_bar = (HeaderBar)view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_add_input));
        header_bar.setClickListener(this);
        name_item = (EditText)view.findViewById(R.id.name_item);
        type_item = (FrameLayout)view.findViewById(R.id.type_item);
        did_item = (EditText)view.findViewById(R.id.did_item);
        type_txt_item = (TextView)view.findViewById(R.id.type_txt_item);
        passwd_item = (EditText)view.findViewById(R.id.passwd_item);
        username_item = (EditText)view.findViewById(R.id.username_item);
        done_btn = (Button)view.findViewById(R.id.done_btn);
        pwd_see_iv = (ImageView)view.findViewById(R.id.pwd_see_iv);
        showType();
        type_item.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        pwd_see_iv.setOnClickListener(this);
    }

    private void done(){
        String name = name_item.getText().toString();
        String did = did_item.getText().toString();
        final String username = username_item.getText().toString();
        final String password = passwd_item.getText().toString();
        // The checks run in this order and stop at the first failure with a toast: empty ID, empty
        // user name, length, then dashes. Name and password may be empty.
        if (android.text.TextUtils.isEmpty(did)) {
            showToast(getTextString(R.string.add_input_camid_toast));
            return;
        }
        if (android.text.TextUtils.isEmpty(username)) {
            showToast(getTextString(R.string.add_input_username_toast));
            return;
        }
        // Requiring at least 16 characters keeps both substring calls below in range, so they
        // cannot throw.
        if (did.length() < 16) {
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }

        // A valid camera ID has a '-' at positions 3 and 10
        String dot1 = did.substring(3,4);
        String dot2 = did.substring(10, 11);

        if (android.text.TextUtils.isEmpty(dot1)) {
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }
        if (android.text.TextUtils.isEmpty(dot2)) {
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }
        // The picked type, 0-based as Setting_EditFragment stores it.
        int type = pos - 1;
        // Example: "ABC-123456-XYZAB" has 16 characters with '-' at indexes 3 and 10, so it
        // passes. Any other character in either spot shows the ID error.
        if (dot1.equals("-") && dot2.equals("-")) {

        } else {
            showToast(getTextString(R.string.add_input_camid_err));
            return;
        }
        CameraBean camera  = new CameraBean();
        camera.setDevName(name);
        // The ID is stored upper-cased, so "abc-…" and "ABC-…" give the same stored ID.
        camera.setDevID(did.toUpperCase());
        camera.setUsername(username);
        camera.setPassword(password);
        camera.setDeviceType(type);
        final BCamera bCamera = new Camera();
        bCamera.setCameraBean(camera);

        LogUtil.printLog("camID==" + camera.getDevID());
        // addCamera runs off the main thread. Only after it returns does onPostExecute set the
        // result and finish, so the caller never sees RESULT_OK before the camera is added.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                CameraManager.getDeviceManager(context).addCamera(bCamera);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Intent intent = new Intent();
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        }.execute();
    }


    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.done_btn) {
            done();

        } else if (i == R.id.type_item) {
            // Request code 1 here is the one matched in onActivityResult above.
            openActivityForResult(CommonActivity.class, "com.camera.fragment.Add_SelectTypeFragment",1);
        } else if (i == R.id.pwd_see_iv) {
            showAdminPwd();
        }
    }

    /**
     * Starts false, so the first tap masks the password and shows the no-see icon; each later tap
     * flips back.
     */
    private boolean isPwdMasked = false;
    private void showAdminPwd() {
        if (isPwdMasked) {
            isPwdMasked = false;
            passwd_item.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isPwdMasked = true;
            passwd_item.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_see_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        CommonUtils.toTextEnd(passwd_item);
    }
}

/*
 * Lists the ways to add a camera and handles the results of two of them, the QR scan and manual
 * entry. Each option opens another page; the scan and the manual input are started for a result so
 * that onActivityResult can react to them. A scanned camera ID is turned into a CameraBean on a
 * background task. That bean is then passed through mHandler, which wraps it in a Camera, adds it
 * through CameraManager and switches the host to its first tab. A listener registered with
 * eventManager lets other pages trigger this fragment after an add.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.Camera;
import com.renretia.camManager.CameraBean;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.activity.APConfigActivity;
import com.camera.activity.CommonActivity;
import com.camera.activity.WifiConfigSetup1Activity;
import com.camera.component.HeaderBar;
import com.camera.event.Event;
import com.camera.permission.PermissionUtils;
import com.camera.utils.CommonUtils;
import com.camera.utils.ToastUtils;
import com.camera.zxing.CaptureActivity;
import com.wiseecamera.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout wifi_config_layout;
    private FrameLayout search_layout;
    private FrameLayout scan_layout;
    private FrameLayout input_layout;
    private View add_all_view;
    private FrameLayout ap_wifi_config_layout;

    /**
     * Must be set through setMainActivity before a scan or input result arrives, because
     * onPostExecute and onActivityResult call it without a null check.
     */
    private MainActivity mainActivity;
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_add_screen, container, false);
        initView(view);

        // Registered each time the view is created and removed in onDestroy, so the listener lives
        // as long as the fragment.
        if (eventManager != null) {
            eventManager.registerEventListener(event);
        }

        return view;
    }
    /**
     * Fired through eventManager, for example by Add_SearchFragment.back. It only acts when isAdd
     * is set, and then posts message 1 after 100 ms.
     */
    private Event event = new Event() {
        @Override
        public void addEvent() {
            if (isAdd) {
                mHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventManager != null) {
            eventManager.unRegisterEventListener(event);
        }
    }

    private void initView(View view) {
        header_bar =(HeaderBar)view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_camera_add_lable));
        header_bar.hideBack();
        wifi_config_layout = (FrameLayout) view.findViewById(R.id.wifi_config_layout);
        ap_wifi_config_layout = (FrameLayout) view.findViewById(R.id.ap_wifi_config_layout);
        search_layout = (FrameLayout) view.findViewById(R.id.search_layout);
        scan_layout = (FrameLayout) view.findViewById(R.id.scan_layout);
        input_layout = (FrameLayout) view.findViewById(R.id.input_layout);

        add_all_view = view.findViewById(R.id.add_all_view);

        wifi_config_layout.setOnClickListener(this);
        search_layout.setOnClickListener(this);
        scan_layout.setOnClickListener(this);
        input_layout.setOnClickListener(this);

        add_all_view.setOnClickListener(this);

        ap_wifi_config_layout.setOnClickListener(this);
        // The GPS permission request runs each time the view is built, with this fragment as the
        // requester.
        PermissionUtils.requestGpsPermission(this, getActivity());
    }

    /**
     * Message 0 carries the CameraBean built in addCam's worker thread. Wrapping it in a Camera
     * and registering it with CameraManager happens here on the handler's thread, and then the
     * first tab is shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                CameraBean cameraBean = (CameraBean) msg.obj;
                BCamera camera =  new Camera();
                camera.setCameraBean(cameraBean);
                CameraManager.getDeviceManager(context).addCamera(camera);
                if (mainActivity != null) {
                    mainActivity.setTabSelection(0);
                }
            }
        }
    };

    /**
     * Builds the bean in the background and hands it to mHandler rather than adding it directly.
     * An empty did returns false and shows a failure toast; otherwise onPostExecute switches to
     * tab 0. The user name and password are stored unchecked, and isVisitor is stored as 1 or 0.
     */
    private void addCam(final String did,final String username,final String password,final boolean isVisitor) {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {

                        if (TextUtils.isEmpty(did)) {
                            return false;
                        }
                        CameraBean camera = new CameraBean();
                        camera.setDevName("IPCAM");
                        camera.setDevID(did);
                        camera.setUsername(username);
                        camera.setPassword(password);
                        camera.setVisitor(isVisitor? 1:0);
                        if (mHandler != null) {
                            Message msg = mHandler.obtainMessage(0, camera);
                            mHandler.sendMessage(msg);
                        }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);
                if (ok) {
                    mainActivity.setTabSelection(0);
                } else {
                    ToastUtils.showToast(context, "扫描添加失败");
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled scan, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 is the QR scan started from onClick; its decoded text arrives under the
            // extra "result".
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                String scanDid = bundle.getString("result");
                if (scanDid == null) {
                    return;
                }

                // A JSON payload such as {"camID":"X","username":"u","password":"p"} becomes
                // addCam("X","u","p",true). If any of the three keys is missing, getString throws
                // and nothing is added.
                if (CommonUtils.isJson(scanDid)) {
                    try {
                        JSONObject obj = new JSONObject(scanDid);
                        String did = obj.getString("camID");
                        String username = obj.getString("username");
                        String password = obj.getString("password");
                        addCam(did,username,password,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.printLog("onActivityResult did==" + scanDid);
                    // Plain text is accepted only when it contains this marker. It is then added
                    // as a non-visitor camera with a fixed user name and password; anything else
                    // shows the invalid-ID toast.
                    if (scanDid.contains("HOW")) {
                        addCam(scanDid,"admin","admin",false);
                    } else {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.add_input_camid_err));
                    }
                }
            } else if (requestCode == 2){
                mainActivity.setTabSelection(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The search and input pages are opened inside CommonActivity by fragment class name;
        // request codes 1 and 2 tie the scan and input pages to onActivityResult.
        int id = v.getId();
        if (id == R.id.wifi_config_layout) {
            openActicity(0, WifiConfigSetup1Activity.class);
        } else if (id == R.id.search_layout) {
            openActicity(CommonActivity.class, "com.camera.fragment.Add_SearchFragment");
        } else if (id == R.id.scan_layout) {
            openActivityForResult(CaptureActivity.class,"",1);
        } else if (id == R.id.input_layout) {

            openActivityForResult(CommonActivity.class, "com.camera.fragment.Add_InputFragment",2);

        } else if (id == R.id.add_all_view) {

        } else if (id == R.id.ap_wifi_config_layout) {
            openActicity(0, APConfigActivity.class);
        }
    }
}

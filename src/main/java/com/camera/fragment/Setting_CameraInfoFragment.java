/*
 * Shows one camera's information and reports the result back to the UI. onCreate reads the camera
 * id and looks the camera up. onCreateView binds the presenter to that id, asks it for the camera
 * info, and starts a download of update.txt into the cache directory. The presenter answers
 * through onGetParamResult, which sends the info JSON to onShowCamInfoResult and handles the
 * run-time JSON itself. The views are updated on the UI thread via runOnUiThread. A hidden
 * run-time row is toggled by repeated taps on the version row.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.http.HttpUtil;
import com.camera.http.RequestCallback;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像机设置的摄像机信息页面fragment
 */

public class Setting_CameraInfoFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener,ICameraSettingView,RequestCallback{
    private TextView cam_sys_version,cam_name_txt,cam_id_txt,cam_mac_txt,cam_wifi_mac_txt,cam_wifi_status_txt,cam_run_time_status_txt;
    private View run_time_view,version_view,mac_view;
    private String camID;
    private BCamera camera;
    /**
     * Counts taps on the version row from 0 to 6. Tap 3 shows the run time row and tap 6 hides it
     * and resets to 0, so taps 4 and 5 do nothing.
     */
    private int count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the "fragment_param" argument; an empty or missing id finishes the
        // hosting activity through back().
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);

        camera = CameraManager.getDeviceManager(context).getCamera(camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_camera_info_screen,container,false);
        initView(view);
        // The presenter must be bound to camID before getCameraInfo is called; the answer arrives
        // later, asynchronously, through onGetParamResult.
        mPresenter.initPresenter(camID);
        mPresenter.getCameraInfo();

        // Makes sure the cache directory and an update.txt file in it exist, then downloads the
        // remote update.txt over that file's path, with this fragment as the RequestCallback.
        File fileRoot = new File(FileUtil.CACHE_PATH);
        FileUtil.createOrExistsDir(fileRoot);
        String fileName = "update.txt";
        File file = new File(FileUtil.CACHE_PATH, fileName);
        boolean isCreate = FileUtil.createOrExistsFile(file);
        LogUtil.printLog("path==" + file.getPath() + ",and isCreate==" + isCreate);
        String fsUrl = "http://update.example" + "/update.txt";
        HttpUtil.getInstance().download(fsUrl, file.getPath(), this);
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

        header_bar = (HeaderBar)view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_cam_info));
        header_bar.setClickListener(this);
        run_time_view = view.findViewById(R.id.run_time_view);
        version_view = view.findViewById(R.id.version_view);
        cam_sys_version = (TextView)view.findViewById(R.id.cam_sys_version);
        cam_name_txt = (TextView)view.findViewById(R.id.cam_name_txt);
        cam_id_txt = (TextView)view.findViewById(R.id.cam_id_txt);
        cam_mac_txt = (TextView)view.findViewById(R.id.cam_mac_txt);
        cam_wifi_mac_txt = (TextView)view.findViewById(R.id.cam_wifi_mac_txt);
        cam_wifi_status_txt = (TextView)view.findViewById(R.id.cam_wifi_status_txt);
        cam_run_time_status_txt = (TextView)view.findViewById(R.id.cam_run_time_status_txt);
        mac_view = view.findViewById(R.id.mac_view);
        // A camera whose device type is 2 gets no MAC row.
        if(camera.getCameraBean().getDeviceType() == 2)
            mac_view.setVisibility(View.GONE);
        // The loading dialog stays up until onShowCamInfoResult has a non-empty result to show.
        showProgressDialog(getTextString(R.string.setting_load_data));

        // tapping the version row 3 times shows the run time row, 6 times hides it again
        version_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                count++;
                if(count == 3)
                {
                    run_time_view.setVisibility(View.VISIBLE);
                }
                else if(count == 6)
                {
                    run_time_view.setVisibility(View.GONE);
                    count = 0;
                }

            }
        });
    }

    @Override
    public void back() {
        ((Activity)context).finish();
    }

    /*
    * 显示摄像机的信息
    * */
    public void onShowCamInfoResult(String param) {

        // An empty result returns before parsing, leaving the views and the dialog as they are.
        if (TextUtils.isEmpty(param))
            return ;
        LogUtil.printLog("param==" + param);
        JSONObject paramObj;
        try {
            // The JSON is parsed on the calling thread; a malformed string is only logged and
            // nothing on screen changes.
            paramObj = new JSONObject(param);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // getString throws on a missing key, so every field after the first absent key
                    // keeps its old text. For externwifi, 1 shows connected and any other number
                    // shows disconnected.
                    try {
                        cam_sys_version.setText(paramObj.getString("sys_ver"));
                        cam_name_txt.setText(paramObj.getString("alias"));
                        cam_id_txt.setText(paramObj.getString("deviceid"));
                        cam_mac_txt.setText(paramObj.getString("mac"));
                        cam_wifi_mac_txt.setText(paramObj.getString("wifimac"));
                        if (paramObj.getInt("externwifi") == 1)
                            cam_wifi_status_txt.setText(getResources().getString(R.string.setting_wifi_connected));
                        else
                            cam_wifi_status_txt.setText(getResources().getString(R.string.setting_wifi_disconnected));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    @Override
    public void onGetParamResult(long param, String result) {
        // Routes presenter results by parameter code. 24577 carries the camera info JSON, and
        // 24838 carries a JSON with the key ipc_run_time. Any other code is ignored.
        if(param == 24577L)
        {
           onShowCamInfoResult(result);
        }
        else if(param == 24838L)
        {
            LogUtil.printLog("get ipc run time ==" + result);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject paramObj = new JSONObject(result);
                        String ipc_run_time = paramObj.getString("ipc_run_time");
                        cam_run_time_status_txt.setText(ipc_run_time);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSetParamResult(long param, int nValue) {

    }

    @Override
    public void onSuccess(String result,String path) {
    }

    @Override
    public void onFailure() {
    }
}

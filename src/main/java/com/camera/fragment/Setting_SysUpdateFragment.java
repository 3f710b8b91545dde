/*
 * Runs a firmware update as a chain of callbacks that share sysVer, newFirmware and isUpdating.
 * onCreateView asks the presenter for camera info, and the first version reply to onGetParamResult
 * sets sysVer and calls checkFirmware. The server's answer comes back through a file that
 * onSuccess parses, to show either the new version with an update button or the latest-version
 * text. update sends the version and url to the camera. An accepted set in onSetParamResult starts
 * a 2 s version poll, which ends when a reply matches the offered version.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.camera.Common.Constants;
import com.camera.component.HeaderBar;
import com.camera.http.HttpUtil;
import com.camera.http.RequestCallback;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.renretia.camManager.BCamera;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.wiseecamera.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 系统升级: shows the camera's firmware version, asks the update server (Constants.getBaseUrl() +
 * Constants.updateFirmware) whether a newer one exists for it, and on the user's word tells the
 * camera to install it; the screen then waits until the camera reports the new version.
 */
public class Setting_SysUpdateFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter>
        implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView, RequestCallback {
    private TextView cur_version_tv, new_version_tv;
    private Button update_btn;
    private String camID;
    /**
     * Null until the camera first reports its version; only that first report triggers
     * checkFirmware.
     */
    private String sysVer;
    /** The server's answer when it offers a newer firmware {update, version, url}. */
    private JSONObject newFirmware;
    /**
     * True from an accepted update until the camera reports the offered version or the fragment is
     * destroyed; it gates the poll and the completion branch.
     */
    private boolean isUpdating = false;

    /** While updating, asks the camera for its version every 2 s. */
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isUpdating) {
                mPresenter.getCameraInfo();
                versionHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_SysUpdateFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            // back finishes the host Activity, so a missing camera id closes the screen.
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_sysupdate_screen, container, false);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_sysupdate_lable));
        header_bar.setClickListener(this);
        cur_version_tv = (TextView) view.findViewById(R.id.cur_version_tv);
        new_version_tv = (TextView) view.findViewById(R.id.new_version_tv);
        update_btn = (Button) view.findViewById(R.id.update_btn);
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        // The dialog stays up until onSuccess or onFailure of the server check hides it.
        showProgressDialog(getTextString(R.string.setting_load_data));
        mPresenter.initPresenter(camID);
        // The reply arrives in onGetParamResult, which starts the server check.
        mPresenter.getCameraInfo();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isUpdating = false;
        // Removing message 0 drops the pending poll, and clearing isUpdating stops a running one
        // from posting again.
        versionHandler.removeMessages(0);
    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    /** Asks the update server about this camera's firmware; the answer is saved to a file first. */
    private void checkFirmware() {
        File file = new File(FileUtil.CACHE_PATH, "firmware.txt");
        // The same file serves every check; download is given its path, and onSuccess reads the
        // answer back from the path it receives.
        FileUtil.createOrExistsFile(file);
        try {
            // sysVer is already set here, since checkFirmware is only called after it; UTF-8 is
            // always supported by Java, so the catch does not fire in practice.
            String url = Constants.getBaseUrl() + Constants.updateFirmware
                    + "?deviceid=" + URLEncoder.encode(camID, "UTF-8")
                    + "&sysver=" + URLEncoder.encode(sysVer, "UTF-8");
            HttpUtil.getInstance().download(url, file.getPath(), this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void update() {
        if (newFirmware == null) {
            return;
        }
        try {
            // Only version and url from the server's answer are forwarded; if either is missing,
            // getString throws and no dialog is shown and nothing is sent.
            JSONObject obj = new JSONObject();
            obj.put("version", newFirmware.getString("version"));
            obj.put("url", newFirmware.getString("url"));
            // The dialog stays up through the install and is hidden by a refused set or by the
            // matching version report.
            showProgressDialog1(getTextString(R.string.setting_sysupdate_updating));
            mPresenter.updateFirmware(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String result, String path) {
        JSONObject answer = null;
        try {
            // Any read or parse error leaves answer null, which the UI then shows as a failed
            // check.
            answer = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final JSONObject firmware = answer;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if (firmware == null) {
                    new_version_tv.setText(getTextString(R.string.setting_sysupdate_check_fail));
                } else if (firmware.optInt("update") == 1) {
                    newFirmware = firmware;
                    new_version_tv.setText(String.format(getTextString(R.string.setting_sysupdate_new), firmware.optString("version")));
                    update_btn.setVisibility(View.VISIBLE);
                } else {
                    new_version_tv.setText(getTextString(R.string.setting_sysupdate_latest));
                }
            }
        });
    }

    @Override
    public void onFailure() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                new_version_tv.setText(getTextString(R.string.setting_sysupdate_check_fail));
            }
        });
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    @Override
    public void onGetParamResult(long param, final String result) {
        // Only this parameter's reply is handled; all others are ignored.
        if (param != 24577L) {
            return;
        }
        final String version;
        try {
            // A reply with bad JSON or without sys_ver is dropped, and the screen stays as it was.
            version = new JSONObject(result).getString("sys_ver");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cur_version_tv.setText(version);
                if (sysVer == null) {
                    // first answer: now the server can be asked about this version
                    sysVer = version;
                    checkFirmware();
                } else if (isUpdating && version.equals(newFirmware.optString("version"))) {
                    isUpdating = false;
                    sysVer = version;
                    newFirmware = null;
                    hideProgressDialog();
                    update_btn.setVisibility(View.GONE);
                    new_version_tv.setText(getTextString(R.string.setting_sysupdate_latest));
                    showToast(getTextString(R.string.setting_set_suc));
                }
            }
        });
    }

    @Override
    public void onSetParamResult(long param, final int result) {
        // Only this parameter's set result is handled.
        if (param != 24620L) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result of 1 means accepted; any other value hides the dialog and reports
                // failure without polling.
                if (result == 1) {
                    // The camera installs it; its new version shows once it reports it.
                    isUpdating = true;
                    // The first version check waits 2 s; after that, versionHandler keeps posting
                    // itself.
                    versionHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    hideProgressDialog();
                    showToast(getTextString(R.string.setting_set_fail));
                }
            }
        });
    }
}

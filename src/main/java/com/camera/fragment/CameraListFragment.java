/*
 * A fragment that shows the user's cameras in a pull-to-refresh list and turns taps on list items
 * into connection, navigation, arming and deletion actions. A presenter supplies data through the
 * view callbacks (loadCameraList, cameraStatusChange, onCameraAddComplete and others), and each
 * writes into the shared listData backing the adapter. Two main-thread handlers do deferred work:
 * mHandler reloads an empty list and refreshes the UI after a delete, and alarm433Handler polls
 * devices of type 1 while the fragment is in the foreground. Most item actions first require
 * camera status 1 and a password that is neither empty nor "admin"; otherwise the set-password
 * dialog is shown.
 */
package com.camera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.Camera360PlayActivtity;
import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.CameraLandscapePreview;
import com.camera.activity.CameraRecordPreview;
import com.camera.activity.CommonActivity;
import com.camera.activity.MsgActivity;
import com.camera.adapter.CameraListAdapter;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraListPresenter;
import com.camera.utils.CommonUtils;
import com.camera.utils.NetworkUtils;
import com.camera.view.ICameraListView;
import com.threadpool.ThreadPoolExecutor;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraListFragment extends MvpBaseFragment<ICameraListView, CameraListPresenter> implements ICameraListView, SwipeRefreshLayout.OnRefreshListener, CameraListAdapter.OnItemClickListener {
    private LinearLayout main_camera_add_view;
    private ImageView add_btn;
    private SwipeRefreshLayout refresh_view;
    private RecyclerView device_list_view;
    private CameraListAdapter deviceListAdapter;
    /**
     * The one list instance handed to the adapter in initView; callbacks change its contents in
     * place and then notify the adapter, so it must never be reassigned.
     */
    private List<BCamera> listData = new ArrayList<>();

    private MainActivity mainActivity;
    /**
     * Pauses the 433 polling loop while true; set in onPause and onAlarm433Click, cleared in
     * onResume.
     */
    private boolean isAlarm433View = false;
    
    /**
     * Optional; the add button only switches tabs once this has been set.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_camera_list_screen, container, false);
        initView(view);
        // Starts the 433 polling loop 8000 ms after the view is built. Every branch in
        // alarm433Handler re-posts, so the loop keeps running until onDestroyView removes it.
        alarm433Handler.sendEmptyMessageDelayed(0, 8000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending poll and reload messages so the handlers stop touching views after
        // they are destroyed.
        alarm433Handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        setLan(lanIndex);
        // Resumes 433 polling, including after returning from the screen opened by
        // onAlarm433Click.
        isAlarm433View = false;
    }

    /**
     * The 500 ms delay goes through mHandler case 0, which reloads from CameraManager only when
     * listData is still null or empty.
     */
    public void reloadCamList() {
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set here rather than stopping the handler, so the loop keeps re-posting every 7000 ms
        // and picks up again on resume.
        isAlarm433View = true;
    }
    
    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_camera_title));
        header_bar.hideBack();

        main_camera_add_view = (LinearLayout) view.findViewById(R.id.main_camera_add_view);
        add_btn = (ImageView) view.findViewById(R.id.add_btn);

        refresh_view = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));

        device_list_view = (RecyclerView) view.findViewById(R.id.device_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        device_list_view.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter keeps listData itself, which is why later updates change that list and call
        // notify instead of passing a new list.
        deviceListAdapter = new CameraListAdapter(context, listData, this);
        device_list_view.setAdapter(deviceListAdapter);

        // The request is made only after the adapter is attached, so items that arrive later
        // always have a view to fill.
        mPresenter.loadCameraList();
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab index 1 is selected on the host activity; the tap is ignored if
                // setMainActivity was never called.
                if(mainActivity!=null){
                    mainActivity.setTabSelection(1);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The reconnect runs on the pool thread, off the UI thread; the spinner keeps turning
        // until freshComplete is called.
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                mPresenter.freshConnectCamera();
            }
        });
    }

    @Override
    public void cameraStatusChange(long nativeHandle, int status) {
        // Matches by native handle and updates only the first hit, then asks that camera for its
        // battery status.
        for (final BCamera camera : listData) {
            if (camera.getCamHandler() == nativeHandle) {
                camera.setStatus(status);
                final int position = listData.indexOf(camera);
                deviceListAdapter.notifyItemChanged(position);
                deviceListAdapter.notifyDataSetChanged();
                camera.getBatterStatusFor60s();
                break;
            }
        }
    }

    @Override
    public void cameraSnapShot(long nativeHandle, boolean nSign) {
        // No break here, so every entry with this handle is updated, unlike cameraStatusChange.
        for (final BCamera camera : listData) {
            if (camera.getCamHandler() == nativeHandle) {
                camera.setSnapshot(nSign);
                final int position = listData.indexOf(camera);
                deviceListAdapter.notifyItemChanged(position);
            }
        }
    }
    
    @Override
    public void loadCameraList(final List<BCamera> cameraList) {
        // Each camera is asked for parameter 24597 on the calling thread before the list is shown;
        // an empty list skips this and goes straight to the UI update.
        if(cameraList.size()>0){
            for(BCamera camera:cameraList){
                camera.GetCameraParam(24597);
            }
        }
        
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The UI change is posted to the UI thread because views may only be touched
                // there; this needs context to be an Activity.
                reRefreshUi(cameraList);
            }
        });
    }

    @Override
    public void freshComplete() {
        // Ends the spinner started by a swipe in onRefresh.
        refresh_view.setRefreshing(false);
    }

    @Override
    public void onCameraAddComplete(final BCamera camera) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null camera leaves the screen unchanged; otherwise the empty-state view is
                // hidden, the camera appended and the list scrolled to it, e.g. a fourth camera
                // lands at position 3.
                if (camera != null) {
                    main_camera_add_view.setVisibility(View.GONE);
                    refresh_view.setVisibility(View.VISIBLE);
                    listData.add(camera);
                    deviceListAdapter.notifyDataSetChanged();
                    device_list_view.scrollToPosition(listData.size() - 1);
                }
            }
        });
    }

    @Override
    public void onCameraUpdateComplete(final BCamera camera) {
        if (camera == null) {
            return;
        }
        // Cameras are matched by device ID, not by native handle, and only the first match is
        // updated.
        for (BCamera item : listData) {
            if (item.getCameraBean().getDevID().equals(camera.getCameraBean().getDevID())) {
                // Only the bean is swapped, so the stored BCamera keeps its own handle and status.
                item.setCameraBean(camera.getCameraBean());
                camera.getStatus();
                break;
            }
        }
        deviceListAdapter.notifyDataSetChanged();
    }

    private void reRefreshUi(List<BCamera> cameraList) {
        // A non-null empty list shows the add-camera view in place of the list; the null checks
        // cover a call made before initView has run.
        if (cameraList != null && cameraList.size() == 0) {
            if (main_camera_add_view != null && refresh_view != null) {
                main_camera_add_view.setVisibility(View.VISIBLE);
                refresh_view.setVisibility(View.GONE);
            }
        } else {
            main_camera_add_view.setVisibility(View.GONE);
            refresh_view.setVisibility(View.VISIBLE);
            // Clears and refills the same list instance the adapter holds, so, for example, 3 old
            // cameras and 2 new ones leave exactly the 2 new ones.
            listData.clear();
            deviceListAdapter.notifyDataSetChanged();
            listData.addAll(cameraList);
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected CameraListPresenter createPresenter() {
        return new CameraListPresenter();
    }
    
    @Override
    public void onItemClick(final BCamera camera, int position) {
        // Status 0 does nothing, status 1 may open a live view, and any other status starts a
        // reconnect on the thread pool.
        if (camera.getStatus() == 0) {

        } else if (camera.getStatus() == 1) {
            // An empty password and the password "admin" both lead to the set-password dialog
            // instead of the player.
            if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);
            } else {
                if (camera.getCameraBean().getPassword().equals("admin")) {
                    showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);
                } else {
                    // On 4G the user is warned first while the "4g_toast" preference is true (true
                    // when unset); onDialogOK opens the player once confirmed.
                    if (NetworkUtils.is4G(context) && PreferencesUtil.getBoolean(context, "4g_toast", true)) {
                        showDialog(getTextString(R.string.main_camera_4g_look_toast), camera, TOAST_4G);
                    } else {
                        // The connect progress is stopped just before the player opens.
                        camera.stopConnectProgress();
                        // Type 2 opens the doorbell player, type 3 the 360 player, and any other
                        // type the landscape preview.
                        if (camera.getCameraBean().getDeviceType() == 2) {
                            openActicity(camera.getCamHandler(), CameraDoorBellPlayActivity.class);
                        } else if (camera.getCameraBean().getDeviceType() == 3) {
                            openActicity(camera.getCamHandler(), Camera360PlayActivtity.class);
                        } else {
                            openActicity(camera.getCamHandler(), CameraLandscapePreview.class);
                        }
                    }
                }
            }
        } else {
            ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    mPresenter.freshConnectCamera();
                }
            });
        }
    }

    @Override
    public void onPasswdClick(BCamera camera) {
        String camID = camera.getCameraBean().getDevID();
        openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_UserFragment");
    }

    @Override
    public void onBfClick(BCamera camera) {
        int status = camera.getStatus();
        // Only status 1 passes; every other status shows the camera-in-use toast.
        if (status != 1) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }

        if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
            showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);
        } else {
            if (camera.getCameraBean().getPassword().equals("admin")) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);
            } else {
                boolean isOpenBF = false;
                int zone_arming = camera.getZone_arming();
                // Toggles the cached arming flag: 0 becomes 1 and sends command 0, sit 0; any
                // other value becomes 0 and sends command 1, sit 1.
                if (zone_arming == 0) {
                    camera.setZone_arming(1);
                } else {
                    camera.setZone_arming(0);
                    isOpenBF = true;
                }
                // The list shows the new arming state before the parameter is sent and whatever
                // the send's outcome.
                deviceListAdapter.notifyDataSetChanged();
                try {
                    // The command and sit fields take the same 0 or 1; value and zone are always
                    // 0.
                    JSONObject object = new JSONObject();
                    object.put("command", isOpenBF ? 1 : 0);
                    object.put("value", 0);
                    object.put("zone", 0);
                    object.put("sit", isOpenBF ? 1 : 0);
                    mPresenter.setAlarm433Param(camera, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAlarm433Click(BCamera camera) {
        int status = camera.getStatus();
        if (status != 1) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }

        if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
            showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);

        } else {
            if (camera.getCameraBean().getPassword().equals("admin")) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);
            } else {
                // Set before opening the 433 screen so polling pauses at once rather than waiting
                // for onPause.
                isAlarm433View = true;
                String camID = camera.getCameraBean().getDevID();
                openActicity(camID, CommonActivity.class, "com.camera.fragment.Alarm433_DeviceListFragment");
            }
        }
    }

    @Override
    public void onMsgClick(BCamera camera) {
        // Unlike the other item actions, messages open without a status check; only the password
        // is checked.
        if (TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
            showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);
        } else {
            if (camera.getCameraBean().getPassword().equals("admin")) {
                showDialog(getTextString(R.string.set_username_pwd_lable), camera, SET_PWD_CAM);
            } else {
                openActicity(MsgActivity.class, camera.getCameraBean().getDevID());
            }
        }
    }

    @Override
    public void onSettingClick(BCamera bcamera) {
        int status = bcamera.getStatus();
        if (status != 1) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }

        if (TextUtils.isEmpty(bcamera.getCameraBean().getPassword())) {
            showDialog(getTextString(R.string.set_username_pwd_lable), bcamera, SET_PWD_CAM);
        } else {
            if (bcamera.getCameraBean().getPassword().equals("admin")) {
                showDialog(getTextString(R.string.set_username_pwd_lable), bcamera, SET_PWD_CAM);
            } else {
                // Settings open only when the stored username equals the camera's admin user; any
                // other user gets the camera-in-use toast.
                if (!bcamera.getCameraBean().getUsername().equals(bcamera.getAdminUser())) {
                    showToast(getTextString(R.string.camera_used_toast));
                    return;
                }

                if (bcamera.getCameraBean() != null) {
                    openActicity(bcamera.getCameraBean().getDevID(), CommonActivity.class, "com.camera.fragment.Setting_Fragment");
                }
            }
        }
    }

    @Override
    public void onDeleteClick(final BCamera camera) {
        // Deletion happens only after the user confirms, in onDialogOK under DELETE_CAM.
        showDialog(getTextString(R.string.camera_delete_toast), camera, DELETE_CAM);
    }

    @Override
    public void onErrUserPwdClick(BCamera camera) {
        String camID = camera.getCameraBean().getDevID();
        openActicity(camID, CommonActivity.class, "com.camera.fragment.Setting_EditFragment");
    }

    @Override
    public void onShareQrCode(BCamera camera) {
        try {
            showQrCode(camera);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTFClick(BCamera camera) {
        // The recordings screen requires status 1 but, unlike settings, does not check the
        // password.
        int status = camera.getStatus();
        if (status != 1) {
            showToast(getTextString(R.string.camera_used_toast));
            return;
        }
        
        // The recordings screen gets the camera's native handle, not its device ID.
        openActicity(camera.getCamHandler(),CameraRecordPreview.class);
    }
    
    private void showQrCode(BCamera camera) throws JSONException {
        // The QR code encodes a JSON object with the camera's ID, username and password, drawn
        // into a 400 by 400 bitmap.
        JSONObject object = new JSONObject();
        object.put("camID", camera.getCameraBean().getDevID());
        object.put("username", camera.getCameraBean().getUsername());
        object.put("password", camera.getCameraBean().getPassword());

        View dialogRoot = LayoutInflater.from(context).inflate(R.layout.share_qrcode_dialog, null);
        ImageView qrcode_iv = (ImageView) dialogRoot.findViewById(R.id.qrcode_iv);
        Button done_btn = (Button) dialogRoot.findViewById(R.id.done_btn);

        qrcode_iv.setImageBitmap(CommonUtils.generateBitmap(object.toString(), 400, 400));

        // The dialog fills the window and closes on the done button, the back key or a touch
        // outside.
        final Dialog dialog = new Dialog(context, R.style.dialog_sty);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContentView(dialogRoot, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        dialog.show();
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDialogOK(final BCamera camera, int which) {
        // Receives the choice of the dialog opened by showDialog; which says which action was
        // confirmed.
        if (which == DELETE_CAM) {
            mPresenter.deleteCamera(camera, new CameraListPresenter.IDeleteCameraResult() {
                @Override
                public boolean onSuccess() {
                    listData.indexOf(camera);
                    listData.remove(camera);
                    // The list has already lost the camera; the empty-state check and adapter
                    // refresh run later in mHandler case 1.
                    mHandler.sendEmptyMessage(1);
                    return true;
                }

                @Override
                public boolean onFail() {
                    return false;
                }
            });
        } else if (which == SET_PWD_CAM) {
            // Confirming the set-password prompt opens the user settings screen for that device
            // ID.
            openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, "com.camera.fragment.Setting_UserFragment");
        } else if (which == TOAST_4G) {
            // Types 0, 1 and any unlisted type open the landscape preview, type 2 the doorbell
            // player, and type 3 the 360 player.
            if(camera.getCameraBean().getDeviceType()==0){
                openActicity(camera.getCamHandler(), CameraLandscapePreview.class);
            }else if (camera.getCameraBean().getDeviceType()==2){
                openActicity(camera.getCamHandler(), CameraDoorBellPlayActivity.class);
            }else if (camera.getCameraBean().getDeviceType()==1){
                openActicity(camera.getCamHandler(),CameraLandscapePreview.class);
            }else if (camera.getCameraBean().getDeviceType()==3){
                openActicity(camera.getCamHandler(), Camera360PlayActivtity.class);
            }else{
                openActicity(camera.getCamHandler(), CameraLandscapePreview.class);
            }
        }
    }


    /**
     * Created with no looper argument, so it is bound to the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reloads from CameraManager only when listData is null or empty; a list that
                // already has cameras is left as is.
                case 0:
                    if(listData==null){
                        if (context != null) {
                            CameraManager.getDeviceManager(context.getApplicationContext()).reloadCamList();
                        }
                    }else if (listData.size() == 0) {
                        LogUtil.printLog("+++++++++++reloadCamList listData size== "+listData.size());
                        if (context != null) {
                            CameraManager.getDeviceManager(context.getApplicationContext()).reloadCamList();
                        }
                    }
                    break;
                // Sent after a delete: shows the add-camera view once the last camera is gone,
                // then refreshes the adapter.
                case 1:
                    if (listData.size() == 0) {
                        if (main_camera_add_view != null) {
                            main_camera_add_view.setVisibility(View.VISIBLE);
                        }
                        refresh_view.setVisibility(View.GONE);
                    }
                    deviceListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    
    // Periodically requests parameters from 433 alarm devices while the list is shown
    private Handler alarm433Handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While paused the loop only re-arms every 7000 ms and sends nothing.
            if(isAlarm433View){
                alarm433Handler.sendEmptyMessageDelayed(0, 7000);
                return;
            }
            // With no cameras there is nothing to poll, so the loop just waits another 7000 ms.
            if(listData.size()==0){
                alarm433Handler.sendEmptyMessageDelayed(0, 7000);
                return;
            }
            // Only type 1 devices are asked for parameter 24767; the other types are skipped.
            for(BCamera camera:listData){
                if(camera.getCameraBean().getDeviceType()== 1){
                    camera.GetCameraParam(24767);
                }
            }
            // After a poll the next round runs in 4000 ms, sooner than the 7000 ms idle interval.
            alarm433Handler.sendEmptyMessageDelayed(0, 4000);
        }
    };
}

/*
 * Lists nearby access points whose SSID starts with HOW-, strongest first, joins the one the user
 * taps, then treats that SSID as a camera ID and connects to the camera. Connection runs through
 * two handlers on the main thread: mHandler carries the scan, spinner, connect and timeout steps
 * keyed by what, while conHandler polls the camera every five seconds and recreates it until it
 * reports status 1 or ten retries pass. isConnected is shared between cameraStatusChange and the
 * timeout check, so a status of 1 arriving within six seconds suppresses the failure toast.
 */
package com.camera.activity;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.camera.adapter.APWifiListAdapter;
import com.camera.component.HeaderBar;
import com.camera.fragment.BaseFragment;
import com.camera.presenter.CameraAPConfigPresenter;
import com.camera.utils.WifiUtils;
import com.camera.view.ICameraAPConfigView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class APConfigActivity extends MvpBaseActivity<ICameraAPConfigView, CameraAPConfigPresenter> implements APWifiListAdapter.OnWlanItemClickListener, SwipeRefreshLayout.OnRefreshListener,ICameraAPConfigView {

    /**
     * Backing list handed to the adapter by reference; initNetWifi clears and refills it in place,
     * so the adapter shows the change only after notifyDataSetChanged.
     */
    private List<ScanResult> wlanList = new ArrayList<>();
    private APWifiListAdapter apWifiListAdapter;
    private RecyclerView wlan_list_view;

    private SwipeRefreshLayout refresh_view;

    private WifiUtils wifiUtils;

    /**
     * Written by cameraStatusChange and read by the what 3 and what 4 steps; connectAp clears it
     * before each attempt.
     */
    private boolean isConnected = false;
    private boolean isExit = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // isExit turns a scan still queued when onDestroy ran into a no-op.
                if(isExit){
                    return;
                }
                initNetWifi();
            } else if (msg.what == 1) {
                refresh_view.setRefreshing(false);
            } else if (msg.what == 2) {
                String camID = (String) msg.obj;
                LogUtil.printLog("camID == " + camID);
                mPresenter.connectCam(camID);
                BaseFragment.isAdd = true;
                // Starts conHandler polling one second after asking the presenter to connect,
                // passing the SSID along as the camera ID.
                Message msg_con = conHandler.obtainMessage(0, camID);
                conHandler.sendMessageDelayed(msg_con, 1000);
                if (eventManager != null) {
                    eventManager.addEvent();
                }
            } else if (msg.what == 3) {
                if (isConnected) {
                    hideProgressDialog();
                    LogUtil.printLog("Connected suc++++++++++++++++++++++++++++");
                    return;
                }
                String camID = (String) msg.obj;

                LogUtil.printLog("camID == " + camID);
                mPresenter.connectCam(camID);

                isConnected = false;
                // what 4 fires six seconds later; if no status 1 has arrived by then, the progress
                // dialog closes with a failure toast.
                mHandler.sendEmptyMessageDelayed(4, 6000);
            } else if (msg.what == 4) {
                if (!isConnected) {
                    hideProgressDialog();
                    showToast(getTextString(R.string.camera_status_connect_failed));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_wlan_list_screen);
        wifiUtils = new WifiUtils(getApplicationContext());
        initView();
        mHandler.sendEmptyMessageDelayed(0, 1000);
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        mHandler.removeMessages(0);
        this.isExit = true;
    }

    @Override
    public void cameraStatusChange(BCamera camera, int status) {
        // Any status other than 1 counts as not connected, so a later non-1 status undoes an
        // earlier success.
        isConnected = status == 1;
    }

    @Override
    public void onSetParamResult(int cmdID) {

    }

    @Override
    protected CameraAPConfigPresenter createPresenter() {
        return new CameraAPConfigPresenter();
    }

    @Override
    public void onGetParamResult(long paramValue, String userData) {

    }


    /**
     * Rebuilds wlanList from the current scan results. When Wi-Fi is off it turns it on, starts a
     * scan, loops on the calling thread until the state reads enabled, then waits one more second
     * before reading results.
     */
    private void initNetWifi() {
        wlanList.clear();
        if (wifiUtils.isWifiEnabled()) {
            wifiUtils.WifiStartScan();
        } else {
            wifiUtils.WifiOpen();
            wifiUtils.WifiStartScan();
            while (wifiUtils.WifiCheckState() != WifiManager.WIFI_STATE_ENABLED) {
                LogUtil.printLog("WifiState======" + wifiUtils.WifiCheckState());
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        List<ScanResult> list = wifiUtils.getScanResults();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ScanResult netInfo = list.get(i);
            LogUtil.printLog("SSID == " + netInfo.SSID);
            // Empty SSIDs are skipped before the prefix test; only names beginning with HOW- are
            // kept, so other networks never appear in the list.
            if(!TextUtils.isEmpty(netInfo.SSID)){
                if(netInfo.SSID.startsWith("HOW-")){
                    wlanList.add(netInfo);
                }
            }
        }
        //对wlangList根据的wifi信号强度，排序。
        sort(wlanList);
        LogUtil.printLog("wlanList size ==" + list.size());
        wifiUtils.getConfiguration();
        apWifiListAdapter.notifyDataSetChanged();
    }

    /**
     * Maps each RSSI to a 0 to 99 level and compares the second against the first, giving
     * descending order, so a network at -50 dBm lands above one at -80 dBm; equal levels keep
     * their scan order because Collections.sort is stable.
     */
    private void sort(List<ScanResult> list) {
        Collections.sort(list, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                int level1 = WifiManager.calculateSignalLevel(o1.level, 100);
                int level2 = WifiManager.calculateSignalLevel(o2.level, 100);
                return Integer.compare(level2, level1);
            }
        });
    }

    private void initView() {
        header_bar = findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_add_ap_wifi_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        refresh_view = findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        refresh_view.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light)
        );
        // The spinner shows at once and the what 1 message clears it two seconds later, with
        // onCreate posting another what 1 at three seconds.
        refresh_view.setRefreshing(true);
        mHandler.sendEmptyMessageDelayed(1, 2000);
        wlan_list_view = findViewById(R.id.wlan_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wlan_list_view.setLayoutManager(linearLayoutManager);
        apWifiListAdapter = new APWifiListAdapter(this, wlanList, this);
        wlan_list_view.setAdapter(apWifiListAdapter);
        apWifiListAdapter.setWifiUtils(wifiUtils);
    }

    @Override
    public void onItemClick(ScanResult scanResult) {
        connectAp(scanResult);
    }

    @Override
    public void onRefresh() {
        initNetWifi();
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }


    /**
     * Counts conHandler recreate cycles; once it reaches 10, polling stops and the screen closes,
     * about fifty seconds after polling starts.
     */
    private int count  = 0;

    private void connectAp(ScanResult scanResult) {
        isConnected = false;
        showProgressDialog(getTextString(R.string.camera_status_connecting) + "...");
        // Android keeps saved network SSIDs wrapped in double quotes, so the name is quoted before
        // looking up an existing configuration; -1 means none was found.
        int wifiItemId = wifiUtils.IsConfiguration("\"" + scanResult.SSID + "\"");
        LogUtil.printLog("+++++++++++wifiItemId == " + wifiItemId);
        if (wifiItemId != -1) {
            if (wifiUtils.ConnectWifi(wifiItemId)) {
                Message msg = mHandler.obtainMessage(2,scanResult.SSID);
                mHandler.sendMessageDelayed(msg, 2000);
            }
        } else {
            // With no saved network, a new configuration is added with a fixed password; -1 here
            // means it could not be added, and only a toast follows.
            int netId = wifiUtils.AddWifiConfig(wlanList, scanResult.SSID, "168168168");
            LogUtil.printLog("+++++++++++netId == " + netId);
            if (netId != -1) {
                wifiUtils.getConfiguration();
                if (wifiUtils.ConnectWifi(netId)) {
                    Message msg = mHandler.obtainMessage(2,scanResult.SSID);
                    mHandler.sendMessageDelayed(msg, 2000);
                }
            } else {
                showToast(getTextString(R.string.main_add_ap_connect_err));
            }
        }
       // Posted whether or not the join succeeded, so what 3 always runs right away and arms the
       // six-second what 4 timeout; what 2, if sent, follows two seconds later.
       mHandler.obtainMessage(3, scanResult.SSID).sendToTarget();
    }


    private Handler conHandler = new Handler() {

        // Each pass closes the screen when the camera is unknown, already at status 1, or ten
        // retries have run; otherwise it destroys and recreates the camera and checks again in
        // five seconds.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String id = (String) msg.obj;
            if (TextUtils.isEmpty(id)) {
                return;
            }
            BCamera camera = CameraManager.getDeviceManager(getApplicationContext()).getCamera(id);
            if (camera == null) {
                hideProgressDialog();
                finish();
                return;
            }
            if (camera.getStatus() == 1) {
                hideProgressDialog();
                finish();
                return;
            }

            if(count == 10){
                hideProgressDialog();
                finish();
                return;
            }

            camera.destoryCamera();
            camera.createCamera(camera.getCameraManager());
            Message reMsg = conHandler.obtainMessage(0, id);
            conHandler.sendMessageDelayed(reMsg, 5000);

            count++;
        };
    };

}

/*
 * Edits a camera's display language and its "buzzer" switch, and offers three buttons that send
 * fixed codes straight away through ControlCameraPTZ. onCreate reads the camera id and the
 * language names. onCreateView binds the views, fills the list, wires the listeners and asks the
 * presenter for the language and LED parameters. Each reply in onGetParamResult is stored in
 * lanObj or ledObj, the list click and the switch then change those objects in place, and done()
 * sends whichever of them have loaded. onSetParamResult for 24774 shows the outcome and closes the
 * activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.adapter.SettingLanListAdapter;
import com.camera.bean.LanBean;
import com.camera.component.HeaderBar;
import com.camera.component.MyListView;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_OtherFragment extends MvpBaseFragment<ICameraSettingView,CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener,ICameraSettingView,AdapterView.OnItemClickListener{


    private String camID;

    /**
     * Set only by onShowEditCamInfo.
     */
    private BCamera camera;

    private MyListView lan_view;
    private SettingLanListAdapter lanListAdapter;

    /**
     * Stays hidden until the LED reply arrives.
     */
    private View led_view;
    private CheckBox led_switch_cb;
    private Button    close_btn;
    private Button blue_btn;
    private Button orange_btn;
    private Button done_btn;
    private LinearLayout hxd_view;

    /**
     * Each stays null until its reply arrives. They are changed in place by the list and the
     * switch, and done() sends only the ones that are not null.
     */
    private JSONObject lanObj;
    private JSONObject ledObj;


 /**
  * One entry per resource string. A list position equals the language code stored in lanObj.
  */
 private List<LanBean> lanList = new ArrayList<>();
 private  String[]  lan      = null;
 // 当前选中的语言选项
 private  int       language = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Setting_CameraInfoFragment camID::" + camID);
        if (TextUtils.isEmpty(camID)){
            back();
        }
        // Loaded here, so the names are ready before initData runs in onCreateView.
        lan = context.getResources().getStringArray(R.array.lan_arr);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_other_screen,container,false);
        // initView creates the adapter that initData then notifies, and it binds the buttons that
        // initListener needs.
        initView(view);
        initData();
        initListener();
        mPresenter.initPresenter(camID);
        mPresenter.getLanParam();
        mPresenter.getLedParam();

        // hxd_view is made visible only when checkhxd returns true.
        if (mPresenter.checkhxd()){
            hxd_view.setVisibility(View.VISIBLE);
        }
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


    private void initView(View view ){

        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.setting_other_lable));
        header_bar.setClickListener(this);

        lan_view = (MyListView)view.findViewById(R.id.lan_view);
        lanListAdapter = new SettingLanListAdapter(context,lanList);
        lan_view.setAdapter(lanListAdapter);
        lan_view.setOnItemClickListener(this);

        led_view = view.findViewById(R.id.led_view);
        led_view.setVisibility(View.GONE);
        led_switch_cb = (CheckBox)view.findViewById(R.id.led_switch_cb);
        close_btn = (Button)view.findViewById(R.id.close_btn);
        blue_btn = (Button)view.findViewById(R.id.blue_btn);
        orange_btn = (Button)view.findViewById(R.id.orange_btn);
        done_btn = (Button)view.findViewById(R.id.done_btn);

        hxd_view =(LinearLayout) view.findViewById(R.id.hxd_view);

        // Only the language reply or the set result hides this dialog; the LED reply does not.
        showProgressDialog(getTextString(R.string.setting_load_data));
    }

    private void initListener(){
        led_switch_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no LED object to write into, the click is undone.
                if (ledObj ==null){
                    led_switch_cb.setChecked(false);
                    return;
                }

                // Writes 1 when checked and 0 when unchecked. Nothing reaches the camera until
                // done().
                if (led_switch_cb.isChecked()){
                    try {
                        ledObj.put("buzzer",1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        ledObj.put("buzzer",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               done();
            }
        });


        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three buttons send 250, 251 and 252 right away, without waiting for done().
                mPresenter.ControlCameraPTZ(250);
            }
        });

        blue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.ControlCameraPTZ(251);
            }
        });

        orange_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.ControlCameraPTZ(252);
            }
        });
    }

    /**
     * Sends language first, then LED. Only the language set result (24774) is handled here, so
     * that reply closes the screen.
     */
    private void  done(){

        if (lanObj !=null){
            mPresenter.setLanParam(lanObj.toString());
        }

        if (ledObj !=null){
            mPresenter.setLedParam(ledObj.toString());
        }
    }

    private void initData(){
           // Position i holds lan[i], which keeps the list index equal to the language code.
           for (int index = 0 ; index < lan.length; index++){
               LanBean lanBean = new LanBean(lan[index]);
               lanList.add(lanBean);
           }
           lanListAdapter.notifyDataSetChanged();
    }

    @Override
    public void back() {
        ((Activity)context).finish();
    }

    @Override
    public void onGetParamResult(long paramID, String paramString) {
        // Marks the entry whose position equals the camera's code; a code outside the list marks
        // nothing. For example, language 2 selects the third name. The adapter is refreshed on the
        // UI thread.
        if(paramID == 24775L){
            LogUtil.printLog("language param== "+paramString);
            try {
                lanObj =  new JSONObject(paramString);
                language = lanObj.getInt("language");
                int len = lanList.size();
                for (int index =0; index < len ;index++){
                    if (language == index){
                        LanBean  lanBean = lanList.get(index);
                        lanBean.setSelected(true);
                    }
                }

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        lanListAdapter.notifyDataSetChanged();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (paramID == 24809L){
            LogUtil.printLog("led param== "+paramString);
            try {
                ledObj = new JSONObject(paramString);
                // A buzzer value of 0 unchecks the box, and any other value checks it.
                final  int ledState =  ledObj.getInt("buzzer");
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        led_view.setVisibility(View.VISIBLE);
                        if(ledState ==0){
                            led_switch_cb.setChecked(false);
                        }else{
                            led_switch_cb.setChecked(true);
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onSetParamResult(long paramID, int value) {
        // Whatever the value, the dialog is hidden and the activity closes. Only 1 or 0 shows a
        // toast.
        if (paramID == 24774L){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();

                    if(value == 1){
                        showToast(getTextString(R.string.setting_set_suc));
                    }else if (value == 0){
                        showToast(getTextString(R.string.setting_set_fail));
                    }
                    back();
                }
            });
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {
        this.camera = camera;
        // Device type 2 hides the LED row. The null check is there because led_view stays null
        // until onCreateView binds it.
        if(camera.getCameraBean().getDeviceType()==2){
            if (led_view != null){
                led_view.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the previous selection first, so only one entry stays selected. A camera code
        // outside the list has no entry to clear.
        LanBean lanBean = (language >= 0 && language < lanList.size()) ? lanList.get(language) : null;
        if (lanBean !=null){
            lanBean.setSelected(false);
        }
        // The clicked position becomes both the selected entry and the code written to lanObj.
        LanBean currLanbean = (LanBean)parent.getItemAtPosition(position);
        language = position;
        currLanbean.setSelected(true);
        lanListAdapter.notifyDataSetChanged();

        try {
            // The change stays local until done() sends lanObj.
            lanObj.put("language",language);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}

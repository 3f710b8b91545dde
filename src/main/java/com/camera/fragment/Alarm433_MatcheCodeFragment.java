/*
 * Runs the 433 alarm code-matching screen: it sends one match request, polls the camera for its
 * bound 433 device list and leaves when the awaited entry shows up or the countdown runs out. Once
 * the view exists, handler message 0 sends the request after 1 s, while timeHandler ticks the
 * countdown and asks the presenter for the list on each tick. List results come back through
 * onGetParamResult. The first matching entry sets isMatchSuc, which stops the ticks and makes
 * later results return early. The timeout tick reads the same flag to pick the fail screen or the
 * preset screen, and both routes hand the unchanged param JSON to the next screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraSettingView;
import com.wiseecamera.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:433报警--匹配编码</p>
 */



public class Alarm433_MatcheCodeFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView {
    private   ImageView match_anim_iv;

    private   TextView time_tv;


    private ImageAnim matchAnim;

    /**
     * Animation frames that ImageAnim cycles through, one every 400 ms (see startAnimation).
     */
    private  int[] imgResID = {R.mipmap.alarm433_match_anm1, R.mipmap.alarm433_match_anm2, R.mipmap.alarm433_match_anm3};

    /**
     * Raw JSON argument, kept so it can be passed unchanged to the fail or preset screen.
     */
    private String param;

    private String camID;
    private int zone;
    private int sit;
    private int alarm433Type;
    /**
     * Set only in onGetParamResult; it ends the countdown chain and makes later list results
     * return early.
     */
    private boolean isMatchSuc=false;
    /**
     * Each of the three loaded samples fires the load listener, and this flag lets only the first
     * firing play the start prompt.
     */
    private boolean isPlayStart=false;

    /**
     * Message 0 is posted once from onCreateView with a 1 s delay and sends the match request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
               sendCode();
            } else if (msg.what == 1) {
                LogUtil.printLog("+++++++++++++++finish+++++++++++++++++++");
                ((Activity) context).finish();
            }

        }
    };

    private String alarm433name;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        param = getArguments().getString("fragment_param");
        LogUtil.printLog("Alarm433_MatcheCodeFragment param::" + param);

        // back() only finishes the activity and does not return, so the parse below still runs.
        if (TextUtils.isEmpty(param)) {
            back();
        }
        // Expects the keys camID, zone, sit, type and alarm433name; the first missing key throws,
        // and every field after it keeps its default of 0 or null.
        try {
            JSONObject obj = new JSONObject(param);
            camID = obj.getString("camID");
            zone = obj.getInt("zone");
            sit = obj.getInt("sit");
            alarm433Type=obj.getInt("type");
            alarm433name=obj.getString("alarm433name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Binds the presenter to the camera, which sendCode and getAlarm433List use later.
        mPresenter.initPresenter(camID);
    }


    //音频播放
    private SoundPool pool;
    private Map<String, Integer> poolMap;
    /**
     * Creates a pool of up to three streams and loads the start, success and fail prompts in the
     * device language, keyed by name in poolMap.
     */
    private void initAudioPlay(){
        poolMap=new HashMap<>();
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

        // With no context this returns with an empty poolMap and nothing loaded.
        if(context==null){
            LogUtil.printLog("+++++++++++++null+++++++++++++");
            return;
        }
        // getLanguage gives a lowercase code such as "zh", so uppercasing and comparing with "ZH"
        // selects the Chinese clips; every other language gets the English ones.
        if(!Locale.getDefault().getLanguage().toUpperCase().equals("ZH")&&!Locale.getDefault().getLanguage().equals("zh_CN")){
            poolMap.put("start",pool.load(context, R.raw.alarm433_preseed_btn_en, 1));
            poolMap.put("suc", pool.load(context, R.raw.alarm433_match_suc_en, 1));
            poolMap.put("fail",pool.load(context, R.raw.alarm433_match_fail_en, 1));
        }else{
            poolMap.put("start",pool.load(context, R.raw.alarm433_preseed_btn_cn, 1));
            poolMap.put("suc", pool.load(context, R.raw.alarm433_match_suc_cn, 1));
            poolMap.put("fail",pool.load(context, R.raw.alarm433_match_fail_cn, 1));
        }
        //等音频文件加载好了再播放
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if(isPlayStart){
                    return;
                }
                isPlayStart=true;
                // Plays at full left and right volume, priority 0, no loop and normal rate.
                pool.play(poolMap.get("start"), 1, 1, 0, 0, 1);
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_matche_code_screen, container, false);
        initView(view);
        autoSetAudioVolumn(0.6f);
        initAudioPlay();
        // Delays the match request by 1 s after the view is built.
        handler.sendEmptyMessageDelayed(0,1000);
        return view;
    }


    /**
     * Builds the match request from the parsed arguments, with clearall fixed at 0.
     */
    private void sendCode(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("zone",zone);
            obj.put("sit",sit);
            obj.put("clearall",0);
            obj.put("alarm433type",alarm433Type);
            obj.put("alarm433name",alarm433name);
            LogUtil.printLog("set param == "+obj.toString());
            mPresenter.setAlarm433MatchCode(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimation();
        stopAudio();
        // Drops any pending countdown tick so the timeout branch cannot run after destruction.
        timeHandler.removeMessages(0);

    }

    @Override
    protected CameraSettingPresenter createPresenter() {
        return new CameraSettingPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.alarm433_match_code));
        header_bar.setClickListener(this);
        match_anim_iv=(ImageView)view.findViewById(R.id.match_anim_iv);
        time_tv=(TextView)view.findViewById(R.id.time_tv);
        time_tv.setText(time+"s");

        startAnimation();

        // The first tick comes after 1 s and each later one 1.2 s after the one before.
        timeHandler.sendEmptyMessageDelayed(0,1000);
    }
    /**
     * Countdown value. Starting at 30, the tick at about 1.0 s shows 29 and the thirtieth tick, at
     * 1.0 + 29 × 1.2 = 35.8 s, shows 0. The next tick, at about 37 s, sees 0 and leaves the
     * screen.
     */
    int time=30;
    private Handler timeHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(time==0){

                if(!isMatchSuc){
                    // Plays the fail prompt and blocks this thread for 2 s before opening the fail
                    // screen.
                    pool.play(poolMap.get("fail"), 1, 1, 0, 0, 1);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    openActicity(param, CommonActivity.class, "com.camera.fragment.Alarm433_MatcheCodeFailFragment");
                    back();
                }else{
                    openActicity(param, CommonActivity.class, "com.camera.fragment.Alarm433_PresetFragment");
                    back();
                }


                return;
            }
            // After a match the tick is not rescheduled, so the countdown stops here.
            if(isMatchSuc){
                return;
            }
            time--;
            time_tv.setText(time+"s");
            // Each poll brings the list back through onGetParamResult.
            mPresenter.getAlarm433List();
            timeHandler.sendEmptyMessageDelayed(0,1200);
        }
    };

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    @Override
    public void onGetParamResult(long paramid, String s) {
        //匹配成功后，可以关闭本界面，跳转到预设界面
        if(paramid== 24767L){

            if(isMatchSuc){
                return;
            }
            try {
                //查询绑定的433设备
                JSONObject obj = new JSONObject(s);
                // Read only to require the key; if it is missing, the throw skips the whole scan.
                obj.getString("zonestatus");
                // Scans arrays "sit1" to "sit8". The outer index is compared with zone and the
                // inner index with sit, so zone 2, sit 1 matches the second element of "sit3".
                for(int i=0;i<=7;i++){
                    JSONArray array=obj.getJSONArray("sit"+(i+1));
                    for(int j=0;j<array.length();j++){
                        JSONObject entry = array.getJSONObject(j);
                        //433触发类型
                        int alarm433type = entry.getInt("alarm433type");
                        int alarmcam = entry.getInt("alarmcam");
                        // These values are discarded, but any missing key throws and ends the scan
                        // of every remaining array.
                        entry.getInt("alarmptz");
                        entry.getString("alarmkey");
                        entry.getInt("alarmaudio");
                        entry.getInt("alarmswitch");
                        entry.getString("alarm433name");
                        // A slot counts as matched only when its alarmcam is 2.
                        if(zone==i&&sit==j&&alarmcam==2){
                            LogUtil.printLog("+++++++++++++++配对成功+++++++++++++");
                            pool.play(poolMap.get("suc"), 1, 1, 0, 0, 1);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isMatchSuc=true;

                            // Removes the pending tick so the timeout branch cannot open the fail
                            // screen after success.
                            timeHandler.removeMessages(0);

                            // Types 81 and 82 finish without the preset step; every other type
                            // goes on to the preset screen.
                            if(alarm433type!=81&&alarm433type!=82){
                                openActicity(param, CommonActivity.class, "com.camera.fragment.Alarm433_PresetFragment");
                                back();

                            }else{
                                back();
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onSetParamResult(long paramid, final int ret) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    private void startAnimation() {
        matchAnim = new ImageAnim();
        matchAnim.startAnim(match_anim_iv, imgResID, 400);
    }

    private void stopAnimation() {
        if (matchAnim != null) {
            matchAnim.stopAnim();
        }
    }

    /**
     * Called from onDestroy; nulling the pool makes a second call do nothing.
     */
    public void stopAudio() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }



}

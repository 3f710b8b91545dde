/*
 * Runs the 433 alarm preset screen: it shows the camera's live stream and lets the user steer it
 * before saving a preset for the zone and sit taken from the JSON argument. onCreate binds the
 * presenter to the camera, and onCreateView builds the GL view and its renderer, then starts the
 * stream into that renderer; onDestroy stops the stream. Each of the four direction views starts a
 * pool-thread loop on press that repeats one PTZ code every second, and on release it sends a
 * second code once. Done shows a progress dialog and sends the preset request. onSetParamResult
 * hides the dialog and, on success, refreshes the list and finishes.
 */
package com.camera.fragment;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.threadpool.ThreadPoolExecutor;
import com.wiseecamera.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:433报警--预设点</p>
 */



public class Alarm433_PresetFragment extends MvpBaseFragment<ICameraSettingView, CameraSettingPresenter> implements HeaderBar.OnHeaderBarClickListener, ICameraSettingView {


    private GLSurfaceView preset_gls_view;
    private ShaderRender render;

    private View  left_view,right_view, up_view,down_view;
    private ImageView left_iv,right_iv,  up_iv, down_iv;
    private Button done_btn;

    /**
     * Raw JSON argument, parsed once in onCreate.
     */
    private String param;

    private String camID;
    private int zone;
    private int sit;
    private int alarm433Type;

    private boolean isMatchSuc=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // back() only finishes the activity and does not return, so the parse below still runs on
        // an empty argument.
        param = getArguments().getString("fragment_param");
        LogUtil.printLog("Alarm433_PresetFragment param::" + param);

        if (TextUtils.isEmpty(param)) {
            back();
        }
        // Expects camID, zone, sit and type; the first missing key throws and leaves the later
        // fields at their defaults.
        try {
            JSONObject obj = new JSONObject(param);
            camID = obj.getString("camID");
            zone = obj.getInt("zone");
            sit = obj.getInt("sit");
            alarm433Type=obj.getInt("type");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onCreate runs before onCreateView, so the presenter is bound to the camera before
        // playStream is called.
        mPresenter.initPresenter(camID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_preset_screen, container, false);
        initView(view);
        // Must come after initView, because render is created there.
        mPresenter.playStream(render);
        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the stream started in onCreateView.
        mPresenter.stopStream();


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
        header_bar.setTitleText(getTextString(R.string.alarm433_preset));
        header_bar.setClickListener(this);
        preset_gls_view=(GLSurfaceView)view.findViewById(R.id.preset_gls_view);

        // GLSurfaceView accepts only one setRenderer call, made here each time the view is
        // inflated.
        render=new ShaderRender(preset_gls_view);
        preset_gls_view.setRenderer(render);

        left_view=view.findViewById(R.id.left_view);
        right_view=view.findViewById(R.id.right_view);
        up_view=view.findViewById(R.id.up_view);
        down_view=view.findViewById(R.id.down_view);

        left_iv=(ImageView)view.findViewById(R.id.left_iv);
        right_iv=(ImageView)view.findViewById(R.id.right_iv);
        up_iv=(ImageView)view.findViewById(R.id.up_iv);
        down_iv=(ImageView)view.findViewById(R.id.down_iv);
        done_btn=(Button)view.findViewById(R.id.done_btn);
        // Done sends the preset request; the result arrives in onSetParamResult.
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });

        // All four direction views share one pattern: left repeats 4 and sends 5 on release, right
        // 6 and 7, up 0 and 1, down 2 and 3.
        left_view.setOnTouchListener(new View.OnTouchListener() {
            // One flag per listener. The loop runs while it is true: ACTION_DOWN sets it and
            // ACTION_UP or ACTION_CANCEL clears it.
            boolean isHeld=true;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    isHeld=true;
                    left_iv.setImageResource(R.mipmap.alarm433_left_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isHeld){
                                // The first code goes out at once and then again every 1000 ms. A
                                // 2.5 s hold sends code 4 at 0, 1 and 2 s, and the loop sees the
                                // cleared flag when it wakes at 3 s.
                                mPresenter.ControlCameraPTZ(4);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL){
                    left_iv.setImageResource(R.mipmap.alarm433_left_normal);
                    isHeld=false;
                    // Sent once on the UI thread as soon as the finger lifts or the gesture is
                    // cancelled.
                    mPresenter.ControlCameraPTZ(5);
                }

                // Consuming the event keeps the following ACTION_UP or ACTION_CANCEL coming to this
                // listener, which is what stops the loop.
                return true;
            }
        });
        // Same as the left view, repeating 6 while held and sending 7 on release.
        right_view.setOnTouchListener(new View.OnTouchListener() {
            boolean isHeld=true;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    isHeld=true;
                    right_iv.setImageResource(R.mipmap.alarm433_right_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isHeld){
                                mPresenter.ControlCameraPTZ(6);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL){
                    right_iv.setImageResource(R.mipmap.alarm433_right_normal);
                    isHeld=false;
                    mPresenter.ControlCameraPTZ(7);
                }

                return true;
            }
        });
        // Same as the left view, repeating 0 while held and sending 1 on release.
        up_view.setOnTouchListener(new View.OnTouchListener() {
            boolean isHeld=true;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    isHeld=true;
                    up_iv.setImageResource(R.mipmap.alarm433_up_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isHeld){
                                mPresenter.ControlCameraPTZ(0);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL){
                    up_iv.setImageResource(R.mipmap.alarm433_up_normal);
                    isHeld=false;
                    mPresenter.ControlCameraPTZ(1);
                }

                return true;
            }
        });
        // Same as the left view, repeating 2 while held and sending 3 on release.
        down_view.setOnTouchListener(new View.OnTouchListener() {
            boolean isHeld=true;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    isHeld=true;
                    down_iv.setImageResource(R.mipmap.alarm433_down_pressed);
                    ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            while (isHeld){
                                mPresenter.ControlCameraPTZ(2);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL){
                    down_iv.setImageResource(R.mipmap.alarm433_down_normal);
                    isHeld=false;
                    mPresenter.ControlCameraPTZ(3);
                }
                return true;
            }
        });
    }

    /**
     * The dialog shown here is hidden only in onSetParamResult. The request sends command 3 with
     * value 0 for the stored zone and sit.
     */
    public void done(){
        showProgressDialog(getTextString(R.string.alarm433_fun_set_toast));

        try {
            JSONObject obj = new JSONObject();
            obj.put("command", 3);
            obj.put("value", 0);
            obj.put("zone", zone);
            obj.put("sit", sit);

            mPresenter.setAlarm433Param(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Used by the header bar, by onCreate on an empty argument and after a successful save.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {

    }

    @Override
    public void onGetParamResult(long paramid, String s) {

    }

    /**
     * Hops to the UI thread because it touches the dialog and toasts. A return of 1 shows success,
     * refreshes the list and finishes, 0 shows failure and stays, and any other value only hides
     * the dialog.
     */
    @Override
    public void onSetParamResult(long paramid, final int ret) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if (ret == 1) {
                    showToast(getTextString(R.string.setting_set_suc));
                    // The list result comes back through onGetParamResult, which this screen
                    // leaves empty.
                    mPresenter.getAlarm433List();
                    back();
                } else if (ret == 0) {
                    showToast(getTextString(R.string.setting_set_fail));
                }
            }
        });

    }


}

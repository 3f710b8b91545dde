/*
 * Shows an incoming doorbell alert for one camera and turns the user's answer into a control
 * command sent to that camera. onCreate reads the camera id, time, message and type from the
 * launching intent, looks the camera up in the shared CameraManager, marks it as in a doorbell
 * call and registers a listener. That listener replaces the preview image with snapshots and
 * watches the result of the control parameter. The open button, the close button and the back key
 * each send a JSON payload whose "param" value depends on the type (10 or 6), cancel notification
 * 1000, record the choice in optTag and post a delayed message to lookHander that clears the
 * doorbell-call flag. onDestroy unregisters the listener and clears the camera alarm.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.utils.CommonUtils;
import com.wiseecamera.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorbellNotifyActivity extends BaseActivity {
    private TextView title_tv, time_tv, type_tv;
    private ImageView close_btn, open_btn;
    private CameraManager cameraManager;
    private String camID, time, msg;
    private int type;
    private BCamera camera;
    private ImageView alarm_anim;
    private NotificationManager mCustomMgr;
    /**
     * Records the last user choice: 0 before any action, 1 after open, 2 after close or back.
     * onSetParamsEvent reads it to decide which payload to send again.
     */
    private int optTag = 0;
    /**
     * Registered in onCreate and removed in onDestroy. Callbacks can arrive for any camera, so
     * each one first compares the handle with this screen's camera and ignores the rest; while
     * camera is null every callback returns at once.
     */
    private CameraEvent cameraEvent = new CameraEvent() {
        @Override
        public void onCameraSnapShotEvent(final long camHandle, byte[] data, final int nLen) {
            if (camera == null) {
                return;
            }
            if (camHandle == camera.getCamHandler()) {
                // The bitmap is decoded in the callback itself, and only the view change is posted
                // through runOnUiThread, so alarm_anim is touched on the UI thread whichever
                // thread delivers the snapshot.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, nLen);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap roundedBitmap = CommonUtils.getRoundedCornerBitmap(bitmap);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), roundedBitmap);
                        alarm_anim.setBackground(drawable);
                    }
                });
            }
        }

        @Override
        public void onSetParamsEvent(long handler, long nType, int nResult) {
            if (camera == null) {
                return;
            }
            if (camera.getCamHandler() == handler) {
                // Only results for parameter 32771, the one the buttons set, are handled here;
                // results for other parameters pass through untouched.
                if (nType == 32771L) {
                    LogUtil.printLog("SET_CGI_DOORBELL_CONTROL_PARAM_KEY nResult == " + nResult);
                    // A nonzero result rebuilds the payload from optTag: 1 (open) sends param 1
                    // again, and any other value sends param 0. The send happens only for type 10,
                    // while the doorbell-call flag is cleared for every type.
                    if (nResult != 0) {
                        JSONObject jsonObject;
                        if (optTag == 1) {
                            jsonObject = new JSONObject();
                            try {
                                jsonObject.put("param", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (type == 10) {
                                //开启可视门铃
                                camera.SetCameraParam(32771, jsonObject.toString());
                            }
                            camera.setDoorbellCall(false);
                            optTag = 1;
                        } else {
                            jsonObject = new JSONObject();
                            try {
                                jsonObject.put("param", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (type == 10) {
                                camera.SetCameraParam(32771, jsonObject.toString());
                            }
                            optTag = 2;
                            camera.setDoorbellCall(false);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doorbell_notify_screen);
        // camID selects the camera, time and message fill the text views, and type (default 0)
        // selects the payload. For a type other than 10 or 6 the buttons send no parameter but
        // still cancel the notification and close the screen.
        camID = getIntent().getStringExtra("camID");
        time = getIntent().getStringExtra("time");
        msg = getIntent().getStringExtra("message");
        type = getIntent().getIntExtra("type", 0);
        cameraManager = CameraManager.getDeviceManager(getApplicationContext());
        // The listener is registered before the camera lookup; if no camera matches camID, camera
        // stays null and all buttons and callbacks do nothing.
        cameraManager.registerEventListener(cameraEvent);
        camera = cameraManager.getCamera(camID);
        //进入门铃状态 false -> true
        if (camera != null) {
            camera.setDoorbellCall(true);
        }
        mCustomMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initView();
        initData();
        // setLan is given the index that LanguageSelectActivity stores under "language_set", or 0
        // when nothing is stored.
        setLan(PreferencesUtil.getInt(this, "language_set", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraManager.unRegisterEventListener(cameraEvent);
        if (camera != null) {
            // Clears the camera's alarm state whenever this screen goes away, whichever button or
            // key closed it.
            camera.setAlarm(false);
        }
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        alarm_anim = (ImageView) findViewById(R.id.alarm_anim);
        // The default background is rounded the same way as the snapshots that
        // onCameraSnapShotEvent later puts in its place.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.camera_item_bg);
        Bitmap roundedBitmap = CommonUtils.getRoundedCornerBitmap(bitmap);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), roundedBitmap);
        alarm_anim.setBackground(drawable);
        type_tv = (TextView) findViewById(R.id.type_tv);
        close_btn = (ImageView) findViewById(R.id.close_btn);
        open_btn = (ImageView) findViewById(R.id.open_btn);
        open_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null) {
                    return;
                }
                removeWifiConfigActivity();
                JSONObject jsonObject = new JSONObject();
                // Type 10 sends param 1 and type 6 sends param 3 to parameter 32771. Close and
                // back use 0 and 4 for the same two types.
                if (type == 10) {
                    //开启可视门铃
                    try {
                        jsonObject.put("param", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    camera.SetCameraParam(32771, jsonObject.toString());
                } else if (type == 6) {
                    //开启门铃
                    try {
                        jsonObject.put("param", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    camera.SetCameraParam(32771, jsonObject.toString());
                }
                if (mCustomMgr != null) {
                    // Cancels notification id 1000 once the alert is answered, here and in the
                    // close and back paths.
                    mCustomMgr.cancel(1000);
                }
                optTag = 1;
                // Opens the doorbell play screen for this camera's handle and finishes. Message 0
                // then clears the doorbell-call flag 3 seconds later.
                openActivity(camera.getCamHandler(), CameraDoorBellPlayActivity.class);
                finish();
                lookHander.sendEmptyMessageDelayed(0, 3000);
            }
        });
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera == null) {
                    return;
                }
                //关闭门铃
                JSONObject jsonObject = new JSONObject();
                if (type == 10) {
                    try {
                        jsonObject.put("param", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    camera.SetCameraParam(32771, jsonObject.toString());
                } else if (type == 6) {
                    try {
                        jsonObject.put("param", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    camera.SetCameraParam(32771, jsonObject.toString());
                }
                if (mCustomMgr != null) {
                    mCustomMgr.cancel(1000);
                }
                optTag = 2;
                // Message 1 clears the doorbell-call flag 5 seconds later, after the screen has
                // already been asked to finish.
                lookHander.sendEmptyMessageDelayed(1, 5000);
                finish();
            }
        });
    }

    /**
     * A what of 0 (posted after open) or 1 (posted after close or back) clears the doorbell-call
     * flag; any other value finishes the screen.
     */
    private Handler lookHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                //进入门铃状态 true -> false
                if (camera != null) {
                    camera.setDoorbellCall(false);
                }
            } else if (msg.what == 1) {
                //进入门铃状态 true -> false
                if (camera != null) {
                    camera.setDoorbellCall(false);
                }
            } else {
                finish();
            }
            return true;
        }
    });

    private void initData() {
        // The texts are filled only when the camera was found; otherwise the layout's own texts
        // stay.
        if (camera != null) {
            title_tv.setText("DoorBell");
            time_tv.setText(time);
            type_tv.setText(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the close button. With no camera the key only gets the default
        // handling, and in both cases the event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && camera != null) {
            JSONObject jsonObject = new JSONObject();
            if (type == 10) {
                try {
                    jsonObject.put("param", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                camera.SetCameraParam(32771, jsonObject.toString());
            } else if (type == 6) {
                try {
                    jsonObject.put("param", 4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                camera.SetCameraParam(32771, jsonObject.toString());
            }
            if (mCustomMgr != null) {
                mCustomMgr.cancel(1000);
            }
            optTag = 2;
            lookHander.sendEmptyMessageDelayed(1, 5000);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

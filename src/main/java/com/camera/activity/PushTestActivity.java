/*
 * Builds a test push message from text fields and hands it to PushManager. On each tap of the send
 * button, the camera id, device name and alarm type are read into a JSON object with an empty
 * "param". The object is logged and sent as a string. Parse or JSON errors are caught in the click
 * listener, printed, and nothing is sent.
 */
package com.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renretia.util.LogUtil;
import com.camera.http.PushManager;
import com.wiseecamera.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTestActivity extends BaseActivity {

    private EditText camid_et;
    private EditText alarmtype_et;
    private EditText alarm433type_et;
    private EditText name_et;
    private EditText devname_et;

    private Button send_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_test);

        initView();
    }

    private void initView(){
        camid_et = (EditText)findViewById(R.id.camid_et);
        alarmtype_et = (EditText)findViewById(R.id.alarmtype_et);
        alarm433type_et = (EditText)findViewById(R.id.alarm433type_et);
        name_et = (EditText)findViewById(R.id.name_et);
        devname_et = (EditText)findViewById(R.id.devname_et);

        send_btn = (Button)findViewById(R.id.send_btn);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure is only printed to the stack trace; the user sees no message and
                    // the fields keep their text.
                    send();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void send() throws JSONException {

        String camid = camid_et.getText().toString();
        String alarmtype = alarmtype_et.getText().toString();
        String almtype433 = alarm433type_et.getText().toString();
        String name = name_et.getText().toString();
        String devname = devname_et.getText().toString();

        JSONObject obj = new JSONObject();
        obj.put("camid",camid);
        obj.put("devname",devname);
        // alarmtype must be a whole number. Integer.parseInt throws NumberFormatException on empty
        // or non-numeric text, and nothing is sent.
        obj.put("alarmtype",Integer.parseInt(alarmtype));
        // param is always sent as an empty string.
        obj.put("param","");

        LogUtil.printLog("send obj == "+obj.toString());
        // The payload is the compact JSON text, for example camid "c1", devname "d", alarmtype 3
        // and an empty param on one line.
        PushManager.getPushManager().sendPush(obj.toString());

    }
}

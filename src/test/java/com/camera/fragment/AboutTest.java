package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.camera.AppTestBase;
import com.camera.Common.Constants;
import com.camera.activity.CommonActivity;
import com.camera.activity.PushTestActivity;
import com.cloud.server.CloudServer;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The About tab's screens: app settings (D1), version and the push test (D2). */
public class AboutTest extends AppTestBase {

    private static Activity open(String fragment) {
        Intent intent = new Intent(CamApp.getContext(), CommonActivity.class);
        intent.putExtra("fragment_path", fragment);
        Activity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void sixthTapOnVersionOpensPushTestWhichReachesThePushServer() throws Exception {
        CloudServer server = CloudServer.start();
        Constants.BaseUrl = server.getBaseUrl();
        int before = server.getPushes().size();

        Activity version = open("com.camera.fragment.About_VersionFragment");
        for (int i = 0; i < 5; i++) {
            version.findViewById(R.id.test_view).performClick();
        }
        assertNull(shadowOf(version).getNextStartedActivity());
        version.findViewById(R.id.test_view).performClick();
        Intent next = shadowOf(version).getNextStartedActivity();
        assertEquals(PushTestActivity.class.getName(), next.getComponent().getClassName());

        Activity push = Robolectric.buildActivity(PushTestActivity.class, next).setup().get();
        ((EditText) push.findViewById(R.id.camid_et)).setText("HOW-000001-AAAAA");
        ((EditText) push.findViewById(R.id.devname_et)).setText("Living room");
        ((EditText) push.findViewById(R.id.alarmtype_et)).setText("2");
        push.findViewById(R.id.send_btn).performClick();

        waitFor(() -> server.getPushes().size() == before + 1);
        JSONObject sent = new JSONObject(server.getPushes().get(before));
        assertEquals("HOW-000001-AAAAA", sent.getString("camid"));
        assertEquals("Living room", sent.getString("devname"));
        assertEquals(2, sent.getInt("alarmtype"));
        assertEquals("", sent.getString("param"));
    }
}

/*
 * Posts a JSON push payload to the push endpoint under Constants.getBaseUrl(). getPushManager
 * creates one shared instance on first use. sendPush builds the URL on the caller's thread and
 * hands the POST to the thread pool. There the outcome is only logged, and no result or error
 * reaches the caller.
 */
package com.camera.http;

import com.camera.Common.Constants;
import com.renretia.util.LogUtil;
import com.threadpool.ThreadPoolExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a push payload (JSON text) to the push server at Constants.getBaseUrl(). The request runs
 * on the thread pool, so callers on the UI thread are not held up.
 */
public class PushManager {
    public static final String pushApi = "pushApi/sendPush.do";

    private static PushManager pushManager;

    public static synchronized PushManager getPushManager() {
        if (pushManager == null) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    public void sendPush(final String json) {
        // The base URL is read when sendPush is called, not later when the pool runs the task.
        final String url = Constants.getBaseUrl() + pushApi;
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                post(url, json);
            }
        });
    }

    private void post(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Five-second connect and read limits keep a slow push server from holding a pool
            // thread for long.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // The payload is encoded as UTF-8 to match the charset declared in the Content-Type
            // header.
            os.write(json.getBytes("UTF-8"));
            os.close();
            // getResponseCode waits for the server's reply; whatever its status, the request ends
            // with this log line.
            LogUtil.printLog("sendPush " + url + " == " + conn.getResponseCode());
        } catch (IOException e) {
            LogUtil.printLog("sendPush failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * Downloads a URL into a local file on the shared thread pool and reports the result through
 * RequestCallback. getInstance creates one shared HttpUtil on first use, under the class lock.
 * download returns at once. A pool thread then opens the connection, checks for a 200 reply and
 * copies the body to the file. It then calls exactly one of onSuccess or onFailure on that same
 * thread.
 */
package com.camera.http;

import com.renretia.util.LogUtil;
import com.threadpool.ThreadPoolExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET requests on the shared thread pool.
 */
public class HttpUtil {
    /**
     * Ten seconds in milliseconds, applied separately to connecting and to each read, so a stalled
     * server ends in onFailure after that long instead of holding the pool thread.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static HttpUtil httpUtil;

    public static synchronized HttpUtil getInstance() {
        if (httpUtil == null) {
            httpUtil = new HttpUtil();
        }
        return httpUtil;
    }

    /**
     * Fetches url into the file localPath. A reply other than 200, or any I/O error, ends in
     * onFailure and leaves no partial file behind.
     */
    public void download(final String url, final String localPath, final RequestCallback callback) {
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    // A non-200 reply is turned into an IOException so that it takes the same
                    // catch path as a network error and the file gets deleted.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // The body is copied in 8 KB chunks, so a large download never sits in
                        // memory whole.
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    LogUtil.printLog("download " + url + " failed: " + e);
                    file.delete();
                    if (callback != null) callback.onFailure();
                    return;
                } finally {
                    // Runs on both paths; on failure it runs after onFailure, because the return
                    // passes through this finally block.
                    if (conn != null) conn.disconnect();
                }
                // Reached only when the copy and both closes finished without an exception; the
                // URL itself is passed back as the result, not the response body.
                if (callback != null) callback.onSuccess(url, localPath);
            }
        });
    }
}

/*
 * Contract for HttpUtil.download: each request gets exactly one of these calls, made on the pool
 * thread.
 */
package com.camera.http;

/**
 * Result of an HttpUtil request. Called on the request's own thread, not the UI thread.
 */
public interface RequestCallback {
    /**
     * @param result the URL that was fetched
     * @param path   the local file that now holds its content
     */
    void onSuccess(String result, String path);

    void onFailure();
}

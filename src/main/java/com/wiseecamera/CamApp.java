/*
 * Keeps the application context in a static field when the app starts, so static helpers can reach
 * it without one of their own.
 */
package com.wiseecamera;

import android.app.Application;
import android.content.Context;

/**
 * The application: it keeps its context for the classes that have none of their own.
 */
public class CamApp extends Application {
    private static Context context;
    /** Whether the TF-card hint has been shown in this run (CameraRecordPreview). */
    public static boolean bShowTf = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        // Returns null until onCreate has run.
        return context;
    }
}

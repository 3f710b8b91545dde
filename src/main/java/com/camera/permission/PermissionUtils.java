/*
 * Asks for runtime permissions in fixed groups, one per feature, each with its own request code.
 * denied() narrows a group to the permissions not yet granted, so the system dialog lists only
 * those. When all are granted, no request is made and the screen's onRequestPermissionsResult is
 * not called. When a request is made, the request code tells the screen which group the answer is
 * for.
 */
package com.camera.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks at run time for the permissions a screen needs, only for those not yet granted.
 */
public class PermissionUtils {
    /**
     * Codes returned in onRequestPermissionsResult; each group has a distinct code so its answer
     * can be told apart.
     */
    private static final int REQUEST_CAMERA_SDCARD = 1001;
    private static final int REQUEST_GPS = 1002;
    private static final int REQUEST_WIFI = 1003;
    private static final int REQUEST_SDCARD = 1004;

    private static final String[] CAMERA_SDCARD = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] GPS = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The Wi-Fi group also contains fine location, so it overlaps with the GPS group.
     */
    private static final String[] WIFI = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] SDCARD = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public interface OnSdCardListener {
        void onSuccess();
    }

    public static void requestCameraAndSdCardPermission(Activity activity, Context context) {
        request(activity, context, CAMERA_SDCARD, REQUEST_CAMERA_SDCARD);
    }

    public static void requestGpsPermission(Activity activity, Context context) {
        request(activity, context, GPS, REQUEST_GPS);
    }

    /**
     * Asking through the fragment sends the answer to the fragment's onRequestPermissionsResult
     * rather than the activity's.
     */
    public static void requestGpsPermission(Fragment fragment, Context context) {
        String[] denied = denied(context, GPS);
        if (denied.length > 0) {
            fragment.requestPermissions(denied, REQUEST_GPS);
        }
    }

    public static void requestWifiServicePermission(Activity activity, Context context) {
        request(activity, context, WIFI, REQUEST_WIFI);
    }

    /**
     * Calls listener.onSuccess() when storage may be used already; otherwise asks for it.
     */
    public static void requestSdCardPermission(Activity activity, Context context, OnSdCardListener listener) {
        // The listener is called only on the already-granted path; it is not kept when a request
        // is made, so a later grant arrives only at the activity's result with REQUEST_SDCARD.
        if (denied(context, SDCARD).length == 0) {
            listener.onSuccess();
        } else {
            request(activity, context, SDCARD, REQUEST_SDCARD);
        }
    }

    private static void request(Activity activity, Context context, String[] permissions, int requestCode) {
        String[] denied = denied(context, permissions);
        if (denied.length > 0) {
            ActivityCompat.requestPermissions(activity, denied, requestCode);
        }
    }

    /**
     * Keeps the group's order. For example, if CAMERA is granted and the other three are not, the
     * result is RECORD_AUDIO, WRITE and READ storage. An empty array means everything is granted.
     */
    private static String[] denied(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }
}

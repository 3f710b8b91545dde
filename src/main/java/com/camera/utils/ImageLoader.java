/*
 * loadImage looks for the snapshot in the memory map, falls back to the JPEG file in the cache
 * folder and sets it as the view's background. saveImage decodes the incoming bytes, keeps the
 * bitmap in memory and writes the bytes unchanged to the file. One instance per process comes from
 * getInstance.
 */
package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.wiseecamera.CamApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cameras' latest snapshots for the camera list, per device ID: kept in memory and as a JPEG
 * in the app's cache folder, so the lists show them again after a restart. The list and the
 * player's camera list show them as a view's background.
 */
public class ImageLoader {
    private static ImageLoader imageLoader;
    /**
     * A concurrent map, so saves and loads on different threads can overlap.
     */
    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * Shows devID's snapshot as the background of view; false, and no background, when there is
     * none yet.
     */
    public boolean loadImage(String devID, View view) {
        Bitmap bm = getBitmap(devID);
        if (bm == null) {
            // Cleared, so a reused view does not keep another camera's snapshot.
            view.setBackground(null);
            return false;
        }
        view.setBackground(new BitmapDrawable(view.getResources(), bm));
        return true;
    }

    /** Stores a snapshot (JPEG bytes) of devID; false when the bytes are no picture. */
    public boolean saveImage(String devID, byte[] data, int len) {
        // Decoded first: bytes that are no picture reach neither the memory map nor the file.
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, len);
        if (bm == null) {
            return false;
        }
        cache.put(devID, bm);
        File file = file(devID);
        // Creates the snapshot folder; a failed write is only logged.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // true even when the file write failed, since the memory copy is stored.
        return true;
    }

    private Bitmap getBitmap(String devID) {
        Bitmap bm = cache.get(devID);
        if (bm == null) {
            File file = file(devID);
            if (file.isFile()) {
                // After a restart the file is read on first request and then kept in memory.
                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bm != null) {
                    cache.put(devID, bm);
                }
            }
        }
        return bm;
    }

    private File file(String devID) {
        // devID is used as the file name as it stands.
        return new File(CamApp.getContext().getCacheDir(), "snapshot/" + devID + ".jpg");
    }
}

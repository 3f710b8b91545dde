/*
 * Fixed storage folders and the picture files in them: savePicturetoDisk writes JPEGs into the
 * picture folder, decodeImage reads files back, and ClearImageVideoCapture empties the picture and
 * video folders. The paths are computed once, when the class loads.
 */
package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders under external storage (/com.wiseecamera/...) and the picture files in them.
 */
public class FileHelper {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/com.wiseecamera/";
    public static final String PICTURE_PATH = ROOT_PATH + "Picture/";
    public static final String VIDEO_PATH = ROOT_PATH + "Video/";
    public static final String VER_PATH = ROOT_PATH + "Version/";

    /** Saves bmp as a JPEG named fileName in the picture folder; the file's path, or "" when it cannot be written. */
    public static String savePicturetoDisk(Bitmap bmp, String fileName) {
        File dir = new File(PICTURE_PATH);
        // A missing folder is created with its parents; if that fails the result is "".
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, fileName);
        // A file already there with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    /** The picture at path, or null when it cannot be read. */
    public static Bitmap decodeImage(String path) {
        // Null, a missing path or a folder gives null without decoding.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Deletes the saved pictures and videos. */
    public static void ClearImageVideoCapture() {
        // The folders themselves stay; only their contents are deleted.
        deleteFiles(new File(PICTURE_PATH));
        deleteFiles(new File(VIDEO_PATH));
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are emptied first, because File.delete fails on a folder that is not
            // empty.
            if (file.isDirectory()) {
                deleteFiles(file);
            }
            // A failed delete is ignored.
            file.delete();
        }
    }
}

/*
 * Wraps java.io.File checks for the external storage cache folder and for file paths given as
 * strings. Each method returns false rather than throwing on null or empty input.
 * createOrExistsFile relies on createOrExistsDir to build the parent chain before it creates the
 * file itself.
 */
package com.renretia.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	/** Directory for downloaded files (e.g. update.txt), under the app's folder like LogUtil.LOG_PATH. */
	public static final String CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/com.wiseecamera/Cache/";

	public static boolean isSDCardMounted() {
		// Only the exact MEDIA_MOUNTED state counts. A read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * null and "" count as missing.
	 */
	public static boolean isFileExists(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		// Only regular files are deleted: a directory path, or a path that does not exist, returns
		// false.
		return file.isFile() && file.delete();
	}

	/**
	 * True when the directory exists afterwards.
	 */
	public static boolean createOrExistsDir(File file) {
		if (file == null) {
			return false;
		}
		// A path that exists but is a plain file returns false and is left alone.
		return file.exists() ? file.isDirectory() : file.mkdirs();
	}

	/**
	 * True when the file exists afterwards; its parent directories are made as needed.
	 */
	public static boolean createOrExistsFile(File file) {
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			return file.isFile();
		}
		// A null parent, as for a bare file name, returns false here, so relative names without a
		// directory are never created.
		if (!createOrExistsDir(file.getParentFile())) {
			return false;
		}
		try {
			// createNewFile returns false if another thread made the file between the exists check
			// and this call.
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

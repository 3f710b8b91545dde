/*
 * Provides console printing gated by SYSOUT, logcat output under fixed error and info tags, and
 * appending of timestamped lines to one text file per day in a folder on external storage. The
 * folder is created once, in the static block, when the class first loads.
 */
package com.renretia.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogUtil {
	private static final String PACKAGE = "com.wiseecamera";
	private static final boolean LOGE = false;
	private static final boolean WRITELOG = false;

	private static final boolean SYSOUT = true;

	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static final String LOG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ PACKAGE + "/Log/";

	static {
		File f = new File(LOG_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * 打印到控制台
	 * */
	public static void printLog(String str) {
		if (SYSOUT) {
			System.out.println(str);
		}
	}

	public static void log_E(String str) {
		Log.e("E_CAMERA", str);
	}

	public static void log_I(String str) {
		Log.i("I_CAMERA", str);
	}

	public static void wirteLog2Disk(String message) {
		if (FileUtil.isSDCardMounted()) {
			FileWriter writer = null;
			try {
				// The file name is the day's date followed by -log.txt, so every write on the same
				// day goes to one file.
				File file = new File(LOG_PATH, sdf1.format(Calendar
						.getInstance().getTime())
						+ "-" + "log.txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				// Append mode keeps earlier lines; each entry is the full timestamp, a colon, the
				// message and CRLF.
				writer = new FileWriter(file, true);
				writer.append(sdf.format(Calendar.getInstance().getTime()) + ":"
						+ message + "\r\n");
				writer.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

/*
 * Collects static helpers for the app: hex and Base64 conversion of bytes and bitmaps, downloading
 * and saving images, reading and deleting files under the external-storage root in SDPATH,
 * building time-stamped photo and video paths, date arithmetic on "yyyy-MM-dd HH:mm:ss" strings,
 * '#'-separated field extraction, and small Wi-Fi, locale and password checks. There is no
 * instance state; the shared state is the mutable static strings, and the path builders read
 * SDPATH on every call. GetImagePath and GetPolicy both rely on getname, which passes the end
 * index of one field back to the caller as the start of the next. Most date helpers go through
 * getDateMillis or getStringToDate and so share one fixed pattern.
 */
package com.camera.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.TypedValue;

import com.wiseecamera.CamApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Root folder for most files written here; it ends with a separator, so callers append names
	 * directly, as in SDPATH + fileName. It is evaluated once, when the class loads.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/bluecam/";
	public static String DIR = "/bluecam/";
	/**
	 * Subfolder under SDPATH that saveBitmapToFile(String, Bitmap) writes into.
	 */
	public static String ImagePath = "eyizcoCj";

	/**
	 * Each byte yields two uppercase hex digits, high nibble first, so the output is exactly twice
	 * the input length. The & 0x0f after the shift removes the sign extension of a negative byte,
	 * so byte -1 gives "FF" and never a negative index.
	 */
	public static String byte2hex(byte[] b) { // 二进制转字符串
		char chars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		char buf[] = new char[b.length * 2];
		int bit = 0;

		for (int n = 0; n < b.length; n++) {
			byte bt = b[n];

			buf[bit++] = chars[bt >>> 4 & 0x0f];
			buf[bit++] = chars[bt & 0x0f];
		}

		return new String(buf);
	}

	/**
	 * Reads the string two characters at a time, prefixes "0x" and lets Integer.decode parse the
	 * pair, then keeps the low 8 bits, so "FF" becomes 255 and then byte -1. The input must have
	 * an even length and contain only hex digits; otherwise the loop reads past the end or decode
	 * throws NumberFormatException.
	 */
	public static byte[] hex2byte(String s) { // 字符串转二进制

		char buf[] = s.toCharArray();
		byte bt[] = new byte[buf.length / 2];

		for (int idx = 0; idx != buf.length; idx += 2) {
			char[] _char = { '0', 'x', buf[idx], buf[idx + 1] };
			bt[idx / 2] = Integer.decode(new String(_char)).byteValue();
		}

		return bt;
	}

	/**
	 * 根据图片地址返回Bitmap
	 * 
	 * @param url
	 *            图片地址
	 */
	public static Bitmap getUrlToImage(String url) {
		// The connect attempt is limited to 5 seconds. A malformed URL or an I/O failure is
		// printed and gives null, and decodeStream also gives null when the bytes are not an
		// image.
		URL m;
		try {
			m = new URL(url);
			URLConnection con = m.openConnection();
			// 设置超时
			con.setConnectTimeout(5000);
			con.connect();
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * bmp转drawable
	 */
	public static BitmapDrawable BmpToDraw(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		BitmapDrawable b = new BitmapDrawable(bmp);
		return b;
	}

	/**
	 * drawable转bmp
	 */
	public static Bitmap DrawToBmp(Drawable d) {
		if (d == null) {
			return null;
		}
		// The bitmap is twice the drawable's intrinsic size on each axis and the drawable is
		// stretched to fill it, so a 24x24 drawable renders at 48x48. Any drawable that is not
		// fully opaque gets ARGB_8888 to keep alpha; opaque ones use the smaller RGB_565.
		int w = d.getIntrinsicWidth() * 2;
		int h = d.getIntrinsicHeight() * 2;
		Bitmap b = Bitmap.createBitmap(w, h, d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}

	/**
	 * 根据路径下载图片
	 * 
	 * @param filepath
	 *            下载后保存的路径
	 */
	public static boolean getDrawable(final String imageUrl, String filepath) {
		// saved follows decoding: it becomes true once the decoded bitmap has been passed to
		// saveBitmapTofile, and that method's own boolean result is not consulted. A failure to
		// connect or read is printed and gives false.
		boolean saved = false;
		URL m;
		InputStream i;
		try {
			m = new URL(imageUrl);
			URLConnection con = m.openConnection();
			// 设置超时
			con.setConnectTimeout(5000);
			con.connect();
			i = con.getInputStream();
			Bitmap b = null;
			if ((b = BitmapFactory.decodeStream(i)) != null) {
				// imageUrl is passed as the file name, and saveBitmapTofile keeps only the text
				// after the last '/', so a URL ending in /a/pic.png is written as filepath +
				// "pic.png".
				saveBitmapTofile(b, filepath, imageUrl);
				i.close();
				saved = true;
			}
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saved;
	}

	public static Drawable getDrawable(final String imageUrl) {
		URL m;
		InputStream i;
		try {
			m = new URL(imageUrl);
			URLConnection con = m.openConnection();
			con.connect();
			i = con.getInputStream();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存图片
	 */
	public static boolean saveBitmapTofile(Bitmap bitmap, String filepath,
			String filename) {
		// isCommit ends up as compress's result when the write succeeds, and false for a null
		// bitmap or any stream failure.
		boolean isCommit = true;
		if (bitmap == null) {
			return false;
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		int quality = 100;
		OutputStream stream = null;
		File f = new File(filepath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// filepath is concatenated directly with the name, so it must end with a separator: "/x/"
		// with a name ending in "/pic.png" writes "/x/pic.png".
		filename = filename.substring(filename.lastIndexOf("/") + 1);
		try {
			// false means truncate rather than append, so an existing file of that name is
			// replaced.
			stream = new BufferedOutputStream(new FileOutputStream(filepath
					+ filename, false));
			isCommit = bitmap.compress(format, quality, stream);
			stream.flush();
			stream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isCommit = false;
		} catch (IOException e) {
			e.printStackTrace();
			isCommit = false;
			// Reached only after the stream was opened, because a failure to open raises
			// FileNotFoundException and the earlier catch takes it; stream is therefore non-null
			// here.
			try {
				stream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return isCommit;
	}

	/**
	 * The capital F sets this apart from saveBitmapTofile. It writes JPEG at quality 100 to
	 * SDPATH/ImagePath/<filename>.jpg and returns its absolute path. It gives null only for a null
	 * bitmap, and an empty string when storage is neither mounted nor shared, when compress
	 * returns false, or on an I/O error.
	 */
	public static String saveBitmapToFile(String filename, Bitmap b) {
		if (b == null) {
			return null;
		}
		String filepath = "";
		String flag = Environment.getExternalStorageState();
		if (flag.equals(Environment.MEDIA_MOUNTED)
				|| flag.equals(Environment.MEDIA_SHARED)) {
			// MEDIA_SHARED is accepted along with MEDIA_MOUNTED, the same test isSD applies.
			File filePath = new File(SDPATH, ImagePath);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			try {
				File f = new File(filePath, filename + ".jpg");
				FileOutputStream fos = new FileOutputStream(f);
				boolean isCommit = b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				if (isCommit) {
					fos.flush();
					fos.close();
					filepath = f.getAbsolutePath();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filepath;
	}

	/**
	 * 删除本地上的文件
	 */
	public static boolean deleteFile(String filepath) {
		// Deletes regular files only. A directory path or a missing file returns false and nothing
		// is touched. The deleteFile(File) overload is the one that recurses into directories.
		if (filepath != null) {
			File file = new File(filepath); // 创建图片文件
			if (file.isFile() && file.exists()) {
				return file.delete();
			}
		}
		return false;
	}

	/**
	 * 根据路径获取bitmap
	 */
	public static Bitmap loadBitmapFromFile(String url, boolean flag,
			String filePath) {
		// flag chooses how the path is built. true opens filePath as the full path and uses url
		// only for the null check. false appends url's last segment to filePath, so url
		// ".../pic.png" with filePath "/x/" opens "/x/pic.png", the file saveBitmapTofile writes.
		// A missing file is printed and gives null.
		if (url == null) {
			return null;
		}
		Bitmap b = null;
		try {
			FileInputStream fi;
			if (!flag) {
				String filename = url.substring(url.lastIndexOf("/") + 1);
				fi = new FileInputStream(filePath + filename);
			} else {
				fi = new FileInputStream(filePath);
			}
			b = BitmapFactory.decodeStream(fi);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * url here is a local file path, not a network address; a missing file gives null.
	 */
	public static Bitmap loadBitmapFromFile(String url) {
		if (url == null) {
			return null;
		}
		Bitmap b = null;
		try {
			FileInputStream fi;
			fi = new FileInputStream(url);
			b = BitmapFactory.decodeStream(fi);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 质量压缩方法
	 * 
	 */
	public static Bitmap compressImage(Bitmap image) {
		// Re-encodes as JPEG, lowering quality in steps of 10 until the encoded size passes the
		// integer-KB test (length / 1024 at most 300, so up to 308,223 bytes), then decodes those
		// bytes into a new Bitmap. Transparency is lost because JPEG has no alpha channel.
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The first pass inside the loop encodes again at 100 before options drops to 90. For an
		// image that encodes to 900 KB, the loop tries 100, 90, 80 and so on, and stops at the
		// first quality whose output passes the test.
		int options = 100;

		while (baos.toByteArray().length / 1024 > 300) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 每次都减少10
			options -= 10;

		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);

		return bitmap;
	}

	/**
	 * bitmap返回到String类型
	 */
	public static String convertIconToString(Bitmap bitmap) {
		// Encodes as lossless PNG, then as Base64 with DEFAULT flags, which wrap the output with
		// newlines. convertStringToIcon decodes with the same flags, so the two round-trip.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 压缩位图
		byte[] appicon = baos.toByteArray();// 创建分配字节数组
		return Base64.encodeToString(appicon, Base64.DEFAULT); // 字节数组输出Base64
																// 编码
	}

	/**
	 * String 到bitmap
	 * 
	 */
	public static Bitmap convertStringToIcon(String st) {
		// byte[] 分配内存空间
		Bitmap bitmap = null;
		// Any exception, such as one for invalid Base64 input, is swallowed and leaves bitmap
		// null; decodeByteArray also gives null for bytes that are not an image.
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(st, Base64.DEFAULT);// 将字符串转换成
															// Bitmap类型
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
		}
		return bitmap;
	}

	// bitmap到byte
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		// Recycles the caller's bitmap after encoding it, so that bitmap must not be drawn or
		// reused once this returns.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bm.recycle();
		byte[] src;
		src = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return src;
	}

	public static int StringToInt(String st) {
		// No trimming here, unlike StringToLong; blank or non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(st);
	}

	public static String IntToString(int num) {
		return String.valueOf(num);
	}

	public static long StringToLong(String st) {
		long date = 0;
		// Trims first, so " 42 " parses as 42; non-numeric text still throws
		// NumberFormatException.
		date = Long.parseLong(st.trim());
		return date;
	}

	public static String LongToString(long num) {
		return String.valueOf(num);
	}

	/**
	 * 根据md5 获得服务图片地址或者原图地址
	 * 
	 * @param md5
	 *            参数 md5,用#号隔开
	 * @param index
	 *            要返回的段序号
	 * 
	 * @return 对应段的内容
	 */
	public static String GetImagePath(String md5, int index) {
		// Index 0 is the text before the first '#', and 1 to 8 are the texts between successive
		// '#'s; a field counts only when a later '#' closes it. "a#b#c" gives "a" at 0, "b" at 1,
		// and null at 2 and above. An empty field gives null but parsing goes on, while a leading
		// '#' makes every index null. An index outside 0 to 8 throws
		// ArrayIndexOutOfBoundsException.
		if (md5 != null) {
			// One-element arrays let getname hand back the position of the '#' it found, which
			// becomes the start of the next field.
			int[] firstIndex = new int[] { 0 };
			firstIndex[0] = md5.indexOf('#');
			String original_str = null;
			if (firstIndex[0] > 0) {
				original_str = md5.substring(0, firstIndex[0]);
			}
			int[] endIndex1 = new int[] { 0 };
			String Path2 = getname(firstIndex, endIndex1, md5);
			int[] endIndex2 = new int[] { 0 };
			String Path3 = getname(endIndex1, endIndex2, md5);
			int[] endIndex3 = new int[] { 0 };
			String Path4 = getname(endIndex2, endIndex3, md5);
			int[] endIndex4 = new int[] { 0 };
			String Path5 = getname(endIndex3, endIndex4, md5);
			int[] endIndex5 = new int[] { 0 };
			String Path6 = getname(endIndex4, endIndex5, md5);
			int[] endIndex6 = new int[] { 0 };
			String Path7 = getname(endIndex5, endIndex6, md5);
			int[] endIndex7 = new int[] { 0 };
			String Path8 = getname(endIndex6, endIndex7, md5);
			int[] endIndex8 = new int[] { 0 };
			String Path9 = getname(endIndex7, endIndex8, md5);
			String[] path = new String[] { original_str, Path2, Path3, Path4,
					Path5, Path6, Path7, Path8, Path9 };
			return path[index];
		}
		return null;
	}

	/**
	 * Returns the text between the '#' at firstIndex[0] and the next '#', and stores that next
	 * position in endIndex[0]. It returns null when the start is not positive, when no later '#'
	 * exists (endIndex becomes -1), or when the field is empty. When the start is not positive,
	 * endIndex[0] keeps its 0, so every later call also gives null.
	 */
	private static String getname(int[] firstIndex, int[] endIndex, String md5) {
		String Path = null;
		if (firstIndex[0] > 0) {
			if (firstIndex[0] < md5.length()) {
				endIndex[0] = md5.indexOf('#', firstIndex[0] + 1);
			} else {
				endIndex[0] = md5.indexOf('#', md5.length());
			}
			if (endIndex[0] > 0) {
				String longPath = md5.substring(firstIndex[0] + 1, endIndex[0]);
				if (!longPath.equals("")) {
					Path = longPath;
				}
			}
		}
		return Path;
	}

	/**
	 * 获取用#号隔开的策略字符串中的某一段
	 * 
	 * @param policy
	 *            用#号隔开的字符串
	 * @param index
	 *            要返回的段序号
	 * 
	 * @return 对应段的内容
	 */
	public static String GetPolicy(String policy, int index) {
		// Same parsing as GetImagePath, but with seven fields, so valid indexes run from 0 to 6.
		if (policy != null) {
			int[] firstIndex = new int[] { 0 };
			firstIndex[0] = policy.indexOf('#');
			String original_str = null;
			if (firstIndex[0] > 0) {
				original_str = policy.substring(0, firstIndex[0]);
			}
			int[] endIndex1 = new int[] { 0 };
			String Policy2 = getname(firstIndex, endIndex1, policy);
			int[] endIndex2 = new int[] { 0 };
			String Policy3 = getname(endIndex1, endIndex2, policy);
			int[] endIndex3 = new int[] { 0 };
			String Policy4 = getname(endIndex2, endIndex3, policy);
			int[] endIndex4 = new int[] { 0 };
			String Policy5 = getname(endIndex3, endIndex4, policy);
			int[] endIndex5 = new int[] { 0 };
			String Policy6 = getname(endIndex4, endIndex5, policy);
			int[] endIndex6 = new int[] { 0 };
			String Policy7 = getname(endIndex5, endIndex6, policy);
			String[] path = new String[] { original_str, Policy2, Policy3,
					Policy4, Policy5, Policy6, Policy7 };
			return path[index];
		}
		return null;
	}

	/**
	 * 获取当前时间（Date）
	 */
	public static Date getCurDate() {
		return Calendar.getInstance().getTime();
	}

	public static String getCurTime(String fromat) {
		// Formats in the default locale and time zone; an invalid pattern makes SimpleDateFormat
		// throw IllegalArgumentException.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(fromat);
		String str = sdf.format(date);
		return str;
	}

	public static String getDayAddOne(String fromat) {
		SimpleDateFormat sdf = new SimpleDateFormat(fromat);
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so on a month's last day the result is
		// the 1st of the next month.
		calendar.add(Calendar.DATE, 1);
		String str = sdf.format(calendar.getTime());
		return str;
	}

	/**
	 * 获取当前时间
	 */
	public static String getCurTime() {
		Date date = new Date();
		// hh is the 12-hour field (01 to 12) and the pattern has no AM/PM marker, so two times 12
		// hours apart produce the same string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String str = sdf.format(date);
		return str;
	}

	/**
	 * 获取当前月日
	 */
	public static String getMonthDay() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
		String str = sdf.format(date);
		return str;
	}

	/**
	 * 获取当前月份
	 */
	public static String getCurMonth() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		String str = sdf.format(date);
		return str;
	}

	/**
	 * 获取nowstr的yyyy-MM
	 */
	public static String getyyyyMM(String nowstr, int n) {
		// Expects nowstr to begin "yyyy-MM"; the result is the month n - 1 before it. For a year Y
		// and "Y-03": n 1 gives "Y-03", n 3 gives "Y-01", and n 4 makes month - n negative, giving
		// year Y-1 with month 12. A null nowstr returns "".
		String yearsStr = "";
		if (nowstr != null) {
			String[] nowArr = nowstr.split("-");
			int month = Integer.parseInt(nowArr[1]);
			int year = Integer.parseInt(nowArr[0]);
			if (month - n >= 0) {
				yearsStr = year + "-" + String.format("%02d", (month - n) + 1);
			} else {
				yearsStr = year - 1 + "-"
						+ String.format("%02d", (month + 12) - n + 1);
			}
		}
		return yearsStr;
	}

	/**
	 * 计算两个时间之间相差的天数
	 */
	public static int getDays(String beginTime, String endTime) {
		// Both strings go through getDateMillis, so each must match "yyyy-MM-dd HH:mm:ss", and one
		// that fails to parse counts as 0 ms. Whole days are truncated toward zero: 47 hours apart
		// gives 1, and an end before the start gives a negative count.
		long diff = getDateMillis(endTime) - getDateMillis(beginTime);
		long sec = diff / 1000;
		long hour = sec / 3600;
		long min = sec % 3600 / 60;
		long s = sec % 60;

		return (int) hour / 24;
	}

	/**
	 * 获取当前星期
	 */
	public static String getWeek() {
		// Calendar numbers SUNDAY 1 through SATURDAY 7, which the branches map to three-letter
		// English names. DAY_OF_WEEK always lies in 1 to 7, so the final null is not reached.
		Calendar c = Calendar.getInstance();
		int i = c.get(Calendar.DAY_OF_WEEK);
		if (i == 2) {
			return "MON";
		} else if (i == 3) {
			return "TUE";
		} else if (i == 4) {
			return "WED";
		} else if (i == 5) {
			return "THU";
		} else if (i == 6) {
			return "FRI";
		} else if (i == 7) {
			return "SAT";
		} else if (i == 1) {
			return "SUN";
		}
		return null;
	}

	public static synchronized long getDateTimesToToday(String endDate) {
		// Seconds from now until endDate, negative once endDate has passed. Now is formatted to a
		// string first, so both sides go through getDateMillis and drop sub-second precision in
		// the same way.
		String startDate = Utils.getCurTime("yyyy-MM-dd HH:mm:ss");
		return (getDateMillis(endDate) - getDateMillis(startDate)) / 1000;
	}

	public static synchronized long getDateTimesToSecond(String endDate) {
		// Counts seconds from the fixed start string (local time), not from the Unix epoch;
		// getSecondTimeToDate reverses it. An endDate one day after that start gives 86400.
		String startDate = "1901-01-01 00:00:00";
		return (getDateMillis(endDate) - getDateMillis(startDate)) / 1000;
	}

	public static synchronized Date getSecondTimeToDate(long stime) {
		// 0 is treated as no value and gives null. Otherwise it adds stime seconds to the start
		// instant, formats the result and parses it back, which drops milliseconds.
		if (stime == 0)
			return null;
		String startDate = "1901-01-01 00:00:00";
		long millis = getDateMillis(startDate) + (stime * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(new Date(millis + 0));
		return getStringToDate(date);
	}

	public static synchronized Date getSecondTimeToDate(String stime) {
		String startDate = "1901-01-01 00:00:00";
		// Same as the long overload, but stime is parsed with StringToLong and there is no zero
		// check, so "0" returns the start instant itself.
		long millis = getDateMillis(startDate) + (StringToLong(stime) * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(new Date(millis + 0));
		return getStringToDate(date);
	}

	public static long getDateMillis(String startDate) {
		// Gives 0, the Unix epoch, when startDate does not match the pattern; the error is only
		// printed, so callers such as getDays measure from that epoch instead of failing.
		long millis = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = formatter.parse(startDate);
			millis = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	public static String getDateToString(Date time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ctime = formatter.format(time);

		return ctime;
	}

	public static Date getStringToDate(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The ParsePosition overload does not throw: text that fails to parse gives null, and
		// trailing text after a valid prefix is ignored.
		java.util.Date currenttime = formatter.parse(time, new ParsePosition(0));

		return currenttime;
	}

	public static String getDateToString(String fromat, long time) {
		// time is in milliseconds since the Unix epoch; an invalid pattern is swallowed and gives
		// an empty string.
		String datatime = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(fromat);
			datatime = sdf.format(new Date(time));
		} catch (Exception e) {

		}
		return datatime;
	}

	public static boolean isSameDate(Context mContext) {
		// Builds today's date in the GMT+8 zone and compares it with the text last saved under
		// "date". On a match it returns true; otherwise it saves today and returns false, so later
		// calls on the same day return true. Time.month counts from 0, so the saved text carries a
		// month one lower than the calendar month.
		Time mCurrentTime = new Time("GMT+8");
		mCurrentTime.setToNow();
		final String str = mCurrentTime.year + "年" + mCurrentTime.month + "月"
				+ mCurrentTime.monthDay + "日";
		String str_save = SharedPreferencesUtil.getStringData(mContext,
				"date", "");
		if (str.equals(str_save)) {
			return true;
		}
		SharedPreferencesUtil.saveStringData(mContext, "date", str);
		return false;

	}

	/**
	 * 将字符串写入文件
	 * 
	 * @param filePathAndName
	 *            文件路径
	 * @param fileContent
	 *            文件内容
	 */
	public static void writeFileSdcardFileString(String filePathAndName,
			String fileContent) {

		try {

			// Overwrites the file and writes the string in the platform default charset. Any
			// failure, including a missing parent directory, is printed and ignored.
			FileOutputStream outStream = new FileOutputStream(filePathAndName);

			outStream.write(fileContent.getBytes());

			outStream.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public static int writeFileSdcardFileBytes(String filePathAndName,
			byte[] data) {
		try {
			// The returned count is data.length in every case, including after a caught
			// IOException.
			FileOutputStream outStream = new FileOutputStream(filePathAndName);
			outStream.write(data);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.length;
	}

	/**
	 * Uses the largest unit past its threshold: days only beyond 24 hours, hours from 1 hour on.
	 * For example, 90,000,000 ms is 90,000 s, or 25 hours, which gives "1天前". min is the
	 * minute within the hour, not the total.
	 */
	public static String getTimer(long time) {
		String str;
		// Exactly 24 hours still reports hours, because the day branch needs more than 24. Under a
		// minute falls through to seconds, so 0 ms gives "0秒前". The hour and minute texts end with
		// a space; the day and second texts do not.
		long sec = time / 1000;
		int hour = (int) (sec / 3600);
		int min = (int) (sec % 3600 / 60);
		int s = (int) (sec % 60);
		if (hour > 24) {
			str = hour / 24 + "天前";
		} else if (hour >= 1) {
			str = hour + "小时前 ";
		} else if (min > 0) {
			str = min + "分钟前 ";
		} else {
			str = s + "秒前";
		}
		return str;
	}

	/**
	 * dp 转换为 px
	 */
	public static int dipToPx(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 11 dp at
		// density 1.5 is 16.5, plus 0.5 is 17.0, giving 17.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * px 转换为 dp
	 */
	public static int pxToDip(Context context, float pxValue) {
		// Inverse of dipToPx with the same rounding: 17 px at density 1.5 is about 11.33, plus 0.5
		// truncates to 11.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 清除文件夹文件
	 */
	public static void clearCache(File parentFile) {
		// Deletes direct children only. A child directory that still has contents stays, because
		// File.delete does not remove non-empty directories.
		if (parentFile == null || !parentFile.exists()
				|| !parentFile.isDirectory()) {
			return;
		}
		File[] finalFiles = parentFile.listFiles();
		for (File file : finalFiles) {
			file.delete();
		}
	}

	public static void saveBitmap(Bitmap bitmap, String bitmapName) {
		try {
			if (!isFileExist("")) {
				createSDDir("");
			}
			// Writes SDPATH + bitmapName + ".JPEG", with the upper-case extension that getBitmap
			// and delFile use to find the same file, removing any older file first. If the SDPATH
			// directory is absent, opening the stream fails and the error is only printed.
			File file = new File(Utils.SDPATH, bitmapName
					+ ".JPEG");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out;
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static Bitmap getBitmap(String filename) {
		Bitmap bitmap = null;
		try {
			if (!isFileExist("")) {
				createSDDir("");
			}
			// Reads the file saveBitmap writes for that name. It returns null when the file is
			// absent or cannot be decoded, and any exception is swallowed.
			File file = new File(Utils.SDPATH, filename
					+ ".JPEG");
			String path = Utils.SDPATH + filename
					+ ".JPEG";
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(Utils.SDPATH + dirName);
		Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		// exists is true for files and directories alike, so the isFile test adds nothing; with ""
		// this tests the SDPATH directory itself.
		File file = new File(Utils.SDPATH + fileName);
		if (file.isFile()) {
			return true;
		}
		return file.exists();
	}

	public static void delFile(String fileName) {
		// Removes the ".JPEG" file saveBitmap wrote for that name; a directory of that name is
		// left alone.
		File file = new File(Utils.SDPATH + fileName + ".JPEG");
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

	public static void deleteDir() {
		// Empties SDPATH, recursing into subdirectories, then removes SDPATH itself.
		File dir = new File(Utils.SDPATH);
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		// file is a File, so the call binds to deleteFile(File), which recurses, not to
		// deleteFile(String).
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete(); // 删除所有文件
			else if (file.isDirectory())
				deleteFile(file); // 递规的方式删除文件夹
		}
		dir.delete();// 删除目录本身

	}

	public static boolean deleteDirectory(String filePath) {
		// Deletes depth-first and stops at the first failure, returning false, so part of the tree
		// may already be gone. It returns true only when every file, every subdirectory and the
		// directory itself were deleted. A missing path or a non-directory returns false.
		boolean flag = false;
		// 如果filePath不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		// 遍历删除文件夹下的所有文件(包括子目录)
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean fileIsExists(String strFile) {
		// Any exception raised while checking counts as absent.
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Matches exactly 11 digits: a leading 1, a second digit of 3, 4, 5, 7 or 8, then nine more.
	 * matches tests the whole string, so spaces or a country prefix fail, and empty or null input
	 * returns false first.
	 */
	public static boolean isMobileNO(String mobiles) {

		// 判断字符串是否符合手机号码格式

		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches("[1][34578]\\d{9}");
	}

	public static void sleepThread(long time) {

		try {
			// An interrupt is printed and ends the sleep early; the thread's interrupted flag is
			// left cleared.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public static boolean isWifiOpen(ScanResult result) {

		// A network counts as open when its capabilities mention neither WEP nor WPA, ignoring
		// case; WPA2 contains "wpa" and so counts as secured.
		return result.capabilities.toLowerCase().indexOf("wep") == -1
				&& result.capabilities.toLowerCase().indexOf("wpa") == -1;

	}

	public static InetAddress getBroadcastAddress(Context context)
			throws IOException {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.getDhcpInfo();

		// 计算广播地址
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		// DhcpInfo stores the first octet in the low byte, so the loop takes bytes from least
		// significant upward. With a /24 mask, the network octets are kept and the last octet
		// becomes 255.
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

		return InetAddress.getByAddress(quads);
	}

	public static boolean isZh(Context context) {
		// Compares only the language code, so any Chinese locale matches, whatever its region or
		// script.
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	public static void deleteFile(File dir) {
		// Removes a file or a whole tree, children before parent, because File.delete removes only
		// empty directories. A path that is neither a file nor a directory, such as one that does
		// not exist, is ignored.
		if (dir.isFile()) {
			dir.delete();
			return;
		} else if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files == null || files.length == 0) {
				dir.delete();
				return;
			}

			for (File file : files) {
				deleteFile(file);
			}
			dir.delete();
		}
	}

	public static boolean isNumeric(String str) {
		// "[0-9]*" with matches requires every character to be an ASCII digit, and the empty
		// string is rejected before that: "007" passes, "-1" and "1.5" fail.
		String regex = "[0-9]*";
		if (str == null || "".equals(str))
			return false;
		Pattern pattern = Pattern.compile(regex);
		Matcher isNum = pattern.matcher(str);
		return isNum.matches() ? true : false;
	}

	public static int getPassWordStatus(String vPassword) {
		// Grades by length: 0 for empty, 1 under 6 characters, 2 for 6 to 9, 3 for 10 or more. A
		// grade of 2 or 3 drops to 1 when isRuo finds a pattern: "123456" has length 6, grade 2,
		// but every step is +1, so the result is 1.
		int status = 0;
		if (vPassword.length() != 0) {
			if (vPassword.length() < 6) {
				status = 1;
			} else if (vPassword.length() < 10) {
				status = 2;
			} else if (vPassword.length() >= 10) {
				status = 3;
			}
		}
		if (status > 1) {
			if (isRuo(vPassword))
				status = 1;
		}

		return status;
	}

	/** 密码是否为连续递增、连续递减或全部相同的字符 */
	private static boolean isRuo(String vPassword) {
		// Counts adjacent pairs that step by +1, by -1, or repeat. The password is weak only when
		// one count covers all length - 1 pairs, so "abcd" and "aaaa" are weak but "abcdx" (3 of 4
		// steps) is not.
		int h = 0;
		int m = 0;
		int l = 0;
		char[] c = vPassword.toCharArray();
		for (int i = 1; i < c.length; i++) {
			if (c[i] - c[i - 1] == 1) {
				h++;
			}
			if (c[i] - c[i - 1] == -1) {
				m++;
			}
			if (c[i] == c[i - 1]) {
				l++;
			}
		}
		if (h == c.length - 1 || m == c.length - 1 || l == c.length - 1)
			return true;

		return false;
	}

	public static int getColorByResouse(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	/** 根据当前日期生成视频 */
	public static String getVideoRecodeName(String name) {
		// Builds SDPATH/<name>/<name>_yyyy_MM_dd_HH_mm_ss.MP4 from the current time. mkdir creates
		// only the last level, so SDPATH must already exist, and two calls within the same second
		// return the same path.
		long dateTaken = System.currentTimeMillis();

		Date mDate = new Date(dateTaken);
		String filepath = Utils.SDPATH + name;
		File dir = new File(filepath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		name += "_";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String sdate = dateFormat.format(mDate);
		name += sdate;
		name += ".MP4";
		return dir.getPath() + "/" + name;
	}

	/** 根据名字生成视频路径 */
	public static String getVideoRecodeName2(String name) {
		// Returns the absolute file path and the bare file name joined as path#name; GetImagePath
		// index 0 recovers the path. Gives null when storage is neither mounted nor shared.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_SHARED)) {
			return null;
		}
		// 创建文件夹
		File dir = new File(Utils.SDPATH, "babyZone");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		long dateTaken = System.currentTimeMillis();
		Date mDate = new Date(dateTaken);
		name += "_";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String sdate = dateFormat.format(mDate);
		name += sdate;
		name += ".MP4";
		File mFile = new File(dir, name);
		String joiner = mFile.getAbsolutePath() + "#" + name;
		return joiner;
	}

	/** 根据名字生成图片路径 */
	public static String getPhotoName(String name) {
		// Unlike getVideoRecodeName2, the part before '#' is the folder, not the file:
		// folder#name.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_SHARED)) {
			return null;
		}
		// 创建文件夹
		File dir = new File(Utils.SDPATH, "babyZone");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		long dateTaken = System.currentTimeMillis();
		Date mDate = new Date(dateTaken);
		name += "_";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String sdate = dateFormat.format(mDate);
		name += sdate;
		name += ".jpg";
		File mFile = new File(dir, name);
		String joiner = dir.getAbsolutePath() + "#" + name;
		return joiner;
	}

	/** 根据名字和当前日期生成图片路径 */
	public static String getMakeRecordPath(String name) {
		// name serves as both folder and file prefix: "snap" gives
		// SDPATH/snap/snap_<timestamp>.jpg as an absolute path. Gives null without external
		// storage.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_SHARED)) {
			return null;
		}
		// 创建文件夹
		File dir = new File(Utils.SDPATH, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		long dateTaken = System.currentTimeMillis();
		Date mDate = new Date(dateTaken);
		name += "_";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String sdate = dateFormat.format(mDate);
		name += sdate;
		name += ".jpg";
		File mFile = new File(dir, name);
		return mFile.getAbsolutePath();
	}

	/** 根据目录和名字生成图片路径 */
	public static String getImgRecordPath(String DIR, String name) {
		// The DIR parameter hides the static DIR field. The file is SDPATH/DIR/name.jpg with no
		// timestamp, so the same name always returns the same path.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_SHARED)) {
			return null;
		}
		// 创建文件夹
		File dir = new File(Utils.SDPATH, DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		name += ".jpg";
		File mFile = new File(dir, name);
		return mFile.getAbsolutePath();
	}

	/** 判断字符串中是否包含数字 */
	public static boolean hasDigit(String content) {
		boolean flag = false;
		// matches must cover the whole string, and '.' does not match line terminators by default,
		// so any line break in content makes this false, even when a digit comes before it.
		Pattern p = Pattern.compile(".*\\d+.*");
		Matcher m = p.matcher(content);
		if (m.matches())
			flag = true;
		return flag;
	}

	/** 创建录像目录 */
	public static File createRecodeFile() {
		if (isSD() == false)
			return null;
		// Uses the storage root directly, not SDPATH; returns null when isSD is false.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/videorecode";
		File file = new File(path);
		if (!file.exists()) {// 判断是否已经存在
			file.mkdir();
		}
		return file;
	}

	/** SD卡是否存在 */
	public static boolean isSD() {
		// Shared storage counts as present, the same test the path builders repeat inline.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)
				|| state.equals(Environment.MEDIA_SHARED)) {
			return true;
		}
		return false;
	}

	/** 生成保存到媒体库所需的视频信息 */
	public static ContentValues getVideoContentValues(Context context,
			File paramFile, long paramLong) {
		// "_data" holds the absolute path and SIZE the current file length, so the file should be
		// fully written before this is called. paramLong goes unchanged into all three date
		// columns.
		ContentValues localContentValues = new ContentValues();
		localContentValues.put(MediaColumns.TITLE, paramFile.getName());
		localContentValues.put("_display_name", paramFile.getName());
		localContentValues.put(MediaColumns.MIME_TYPE, "video/3gp");
		localContentValues.put(VideoColumns.DATE_TAKEN, paramLong);
		localContentValues.put(MediaColumns.DATE_MODIFIED, paramLong);
		localContentValues.put(VideoColumns.DATE_ADDED, paramLong);
		localContentValues.put("_data", paramFile.getAbsolutePath());
		localContentValues.put(MediaColumns.SIZE, paramFile.length());
		return localContentValues;
	}

	public static int dpToPx(Resources r, int dp) {
		// applyDimension returns a float that the cast truncates, whereas dipToPx rounds: 11 dp at
		// density 1.5 gives 16 here and 17 there.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	/** 加载bitmap */
	public static Bitmap getBitmap2(String absolutionPath, int maxWidth,
			int maxHeight) {

		// The first decode with inJustDecodeBounds reads only the size. The longer side then sets
		// inSampleSize as its integer ratio to its limit: 4000x3000 with maxWidth 1000 gives 4.
		// Square images use the height branch, and a limit of 0 or less leaves 1. Errors in the
		// second decode are swallowed and leave null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absolutionPath, options);
		Bitmap bitmap = null;
		int bitmapWidth = 0;
		int bitmapHeight = 0;
		// 获取图片原始大小
		bitmapWidth = options.outWidth;
		bitmapHeight = options.outHeight;

		options.inSampleSize = 1;

		// 按照宽高最大大小设置options.inSampleSize
		if (bitmapWidth > bitmapHeight) {
			if (bitmapWidth > maxWidth && maxWidth > 0) {
				options.inSampleSize = bitmapWidth / maxWidth;
			}
		} else {
			if (bitmapHeight > maxHeight && maxHeight > 0) {
				options.inSampleSize = bitmapHeight / maxHeight;
			}
		}

		options.inJustDecodeBounds = false;

		try {
			bitmap = BitmapFactory.decodeFile(absolutionPath, options);
		} catch (Exception e) {
		}

		return bitmap;

	}

	/** 释放bitmap + gc */
	public static void checkRecycle(Bitmap bitmap) {
		// A recycled bitmap can no longer be drawn. The isRecycled guard makes a second call do
		// nothing, and System.gc is only a request.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * 计算文件的 MD5 值
	 * 
	 * @param file
	 *            文件路径
	 * @return 字符 MD5 值
	 */
	public static String getFileMD5(String file) {
		// Feeds the file through MD5 in chunks of up to 1024 bytes and returns lowercase hex. A
		// path that is not a regular file, or any read failure, gives null.
		File file2 = new File(file);
		if (!file2.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream fis = null;
		byte buffer[] = new byte[1024];
		int len = 0;
		try {
			digest = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file2);
			while ((len = fis.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Signum 1 makes the digest unsigned. toString drops leading zeros, which the loop
		// restores to 32 characters: a digest starting with byte 0x0A prints 31 characters, so one
		// '0' is prepended.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String result = bigInt.toString(16);
		while (result.length() < 32) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * 获取指定文件大小
	 */
	public static long getFileSize(String file) {
		File dir = null;
		// The size is available() on a freshly opened stream. Without mounted storage, dir stays
		// null and the resulting exception gives 0, as does any other failure.
		long size = 0;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			dir = new File(file);
		}
		try {
			if (dir.exists()) {
				FileInputStream fis = new FileInputStream(dir);
				size = fis.available();
			}
		} catch (Exception e) {
			return 0;
		}

		return size;
	}

	public static String getUpdataFilePath(String fileName) {
		// Returns "" rather than null when storage is unavailable; otherwise it creates
		// FileHelper.VER_PATH and returns the file's absolute path inside it.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_SHARED)) {
			return "";
		}
		// 创建文件夹
		File dir = new File(FileHelper.VER_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File mFile = new File(dir, fileName);
		String joiner = mFile.getAbsolutePath();
		return joiner;
	}

	public static boolean saveImgToGallery(String file) {
		// Inserts a MediaStore row whose "_data" points at file, then asks the media scanner to
		// scan a folder under SDPATH. Once storage is available and file is non-empty, it returns
		// true even if the insert threw, since that exception is only printed.
		boolean bMount = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		boolean bShared = Environment.getExternalStorageState().equals(
				Environment.MEDIA_SHARED);
		if (!bMount && !bShared) {
			return false;
		}
		if (file == null || file.length() <= 0) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATE_TAKEN, (new Date()).toString());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			values.put("_data", file);
			ContentResolver contentResolver = CamApp.getContext().getContentResolver();
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String fullAlbumDirectoryPath = SDPATH + "bluecam";
		MediaScannerConnection
				.scanFile(CamApp.getContext(),
						new String[] { fullAlbumDirectoryPath }, null, null);
		return true;
	}

	public static boolean saveVideoToGallery(File file) {
		// Returns true whenever insert returns, without checking the Uri; an exception from insert
		// propagates to the caller.
		ContentResolver resolver = CamApp.getContext().getContentResolver();
		ContentValues values = getVideoContentValues(CamApp.getContext(),
				file, System.currentTimeMillis());
		resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		return true;
	}

}

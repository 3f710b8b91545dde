/*
 * Static helpers shared by the screens: text checks and formatting, a tap throttle, resource and
 * vibration shortcuts, and bitmap building for rounded pictures and QR codes. Only isFastClick
 * keeps state, a single timestamp shared by every caller in the process.
 */
package com.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.text.Editable;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	/** Taps closer together than this (ms) count as one. */
	private static final int FAST_CLICK_TIME = 1000;
	/**
	 * Time of the last tap let through; it starts at 0, so the first tap always passes, and it is
	 * shared by all screens.
	 */
	private static long lastClickTime;

	/**
	 * Two digits: 5 gives "05", 12 gives "12".
	 */
	public static String formatNum(int num) {
		// Wider numbers are not cut: 123 gives "123", and -5 gives "-5".
		return String.format("%02d", num);
	}

	/**
	 * True when the text is one or more digits 0-9.
	 */
	public static boolean isNumeric(String str) {
		// An empty text, a sign or a decimal point fails, so "-1" and "1.5" give false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * True when the text is one or more letters a-z or A-Z.
	 */
	public static boolean isChar(String str) {
		return str != null && str.matches("[a-zA-Z]+");
	}

	/**
	 * True when the text is a JSON object.
	 */
	public static boolean isJson(String str) {
		// A JSON array text such as "[1]" makes the constructor throw, so it gives false.
		if (str == null) {
			return false;
		}
		try {
			new JSONObject(str);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * True for a tap that comes within FAST_CLICK_TIME of the last one that was let through.
	 */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// Rejected taps do not move lastClickTime: taps every 600 ms pass at 0, 1200, 2400 ms and
		// so on.
		if (now - lastClickTime < FAST_CLICK_TIME) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * The pixel size of a dimension resource.
	 */
	public static int getDp(Context context, int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * The text in the given colour, as HTML for Html.fromHtml.
	 */
	public static String getFond(String text, String color) {
		return "<font color='" + color + "'>" + text + "</font>";
	}

	/**
	 * pos as a whole percentage of total; 0 when total is not positive.
	 */
	public static int getPrecent(long pos, long total) {
		if (total <= 0) {
			return 0;
		}
		// Truncates: 250 of 1000 gives 25, and 999 of 1000 gives 99; the product is taken in long.
		return (int) (pos * 100 / total);
	}

	/**
	 * Puts the cursor after the last character.
	 */
	public static void toTextEnd(EditText editText) {
		Editable text = editText.getText();
		// With no text the cursor goes to 0.
		editText.setSelection(text == null ? 0 : text.length());
	}

	public static void virbate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
	}

	/**
	 * A copy of the bitmap with rounded corners (radius a tenth of the shorter side).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Example: a 400x300 bitmap gets radius 30.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		// Starts fully transparent, so the corners outside the rounded rectangle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The text as a black-on-white QR code of the given size; null if it cannot be encoded.
	 */
	public static Bitmap generateBitmap(String content, int width, int height) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Reads the matrix row by row over the requested size: set modules black,
					// others white.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			// RGB_565 has no alpha, which a black-and-white code does not need.
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}

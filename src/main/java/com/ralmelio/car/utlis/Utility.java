/*
 * Static helpers for the app's screens. requestData wraps the shared API call: it can attach a
 * loading dialog to the handler, turns the parameters into form fields and posts them to
 * Constant.API_URL plus "/api". The other methods stand alone: toasts, page transition animations,
 * date formatting, lenient number parsing, the screen width, bitmap composition and opening a raw
 * HTTP stream.
 */
package com.ralmelio.car.utlis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.car.R;
import com.ralmelio.car.handlers.BaseHandler;
import com.ralmelio.utils.DatetimeHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * App helpers on top of the library Utility (version, call, install and network checks come from
 * there).
 */
public class Utility extends com.ralmelio.android.utils.Utility {

	/**
	 * Posts parms to /api with a loading dialog; the answer goes to handler as what.
	 */
	public static void requestData(BaseHandler handler, int what, Map<String, Object> parms) {
		// The three overloads funnel into the five-argument one; this one turns the dialog on with
		// the default text.
		requestData(handler, what, parms, true);
	}

	public static void requestData(BaseHandler handler, int what, Map<String, Object> parms, boolean showDialog) {
		requestData(handler, what, parms, null, showDialog);
	}

	/**
	 * showDialog shows a loading dialog with message (a default text when null) until the answer
	 * arrives. A null handler sends the request and drops its answer.
	 */
	public static void requestData(BaseHandler handler, int what, Map<String, Object> parms, String message, boolean showDialog) {
		// The dialog is set on the handler before the post starts, so it is already attached when
		// any answer is dispatched. A null handler skips it, since the dialog needs the handler's
		// context.
		if (handler != null && showDialog) {
			handler.setLoadingDialog(DialogHelper.showLoadingDialog(handler.getContext(), message));
		}
		// The parameters go through getAPIParms first, so null values never reach the request.
		AsyncHttpRequestHelper.post(handler, what, getAPIUrl("/api"), getAPIParms(parms));
	}

	public static String getAPIUrl(String path) {
		// Plain concatenation, so path must bring its own leading slash: "/api" is appended as is.
		return Constant.API_URL + path;
	}

	/**
	 * One form field per entry, the value as String.valueOf; entries with a null value are left
	 * out.
	 */
	public static Map<String, String> getAPIParms(Map<String, Object> parms) {
		// A new map on every call. parms must not be null, or entrySet throws
		// NullPointerException. E.g. {func=1, page=null} gives {func="1"}.
		Map<String, String> fields = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : parms.entrySet()) {
			if (entry.getValue() != null) {
				fields.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return fields;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 进入新页面的动画 */
	public static void InAnim(Activity activity) {
		// Must run right after startActivity, so the new page slides in from the right while the
		// old one leaves to the left.
		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/** 返回上一页面的动画 */
	public static void OutAnim(Activity activity) {
		// The mirror of InAnim, for finish or going back.
		activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * A date as yyyy-MM-dd; null gives "".
	 */
	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	public static String formatDate(Date date, String mode) {
		// mode is handed to DatetimeHelper unchanged as the pattern.
		return date == null ? "" : DatetimeHelper.format(date, mode);
	}

	/**
	 * value as an int, or defValue when it is null or not a number.
	 */
	public static int parseInteger(String value, int defValue) {
		try {
			// Integer.parseInt throws NumberFormatException on null as well, so null needs no
			// check of its own here, unlike in parseDouble.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * value as a double, or defValue when it is null or not a number.
	 */
	public static double parseDouble(String value, double defValue) {
		// Double.parseDouble throws NullPointerException, not NumberFormatException, on null, so
		// null is caught before the try.
		if (value == null)
			return defValue;
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static int getDisplayWidth(Context context) {
		// Width in physical pixels of the display as currently oriented.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * icon with tip drawn over its top right corner.
	 */
	public static Bitmap generateTipBitmap(Drawable icon, Drawable tip) {
		// The result takes the icon's intrinsic size, so the icon needs a positive one:
		// createBitmap rejects the -1 that a drawable without a size reports.
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, width, height);
		icon.draw(canvas);
		// The tip is clamped to the icon's size and anchored at the top right. E.g. a 100x80 icon
		// with a 30x30 tip places the tip at (70,0)-(100,30).
		int tipWidth = Math.min(tip.getIntrinsicWidth(), width);
		int tipHeight = Math.min(tip.getIntrinsicHeight(), height);
		tip.setBounds(width - tipWidth, 0, width, tipHeight);
		tip.draw(canvas);
		return bitmap;
	}

	/**
	 * The largest centred circle of bitmap, transparent outside.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// E.g. a 200x120 bitmap gives size 120, left 40 and top 0, so the middle 120x120 square is
		// cut out.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque disc goes down first. SRC_IN then keeps the source pixels only where the disc
		// has alpha, which gives anti-aliased edges.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Opens url and puts its body stream in istream[0]; returns the content length, -1 when
	 * unknown.
	 */
	public static long getResponseContentStream(String url, InputStream[] istream) throws IOException {
		// The caller owns the stream put in istream[0] and must close it. getInputStream throws an
		// IOException on error statuses such as 404.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		istream[0] = conn.getInputStream();
		// The length comes from the Content-Length header, so a chunked response gives -1.
		return conn.getContentLengthLong();
	}
}

/*
 * Builds and shows dialogs from the app's layouts. The long showAlertDialog fills alert_dialog and
 * hides each empty part, the shorter overloads call it with defaults, and showLoadingDialog shows
 * a spinner. Each method calls show() itself and returns the dialog, which the caller keeps to
 * dismiss later.
 */
package com.ralmelio.car.utlis;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmelio.car.R;

/**
 * Dialogs on the app's own layouts (alert_dialog, dialog_loading_progress).
 */
public class DialogHelper extends com.ralmelio.android.utils.DialogHelper {

	/**
	 * A message with one OK button.
	 */
	public static AlertDialog showAlertDialog(Context context, String title, String msg) {
		// The dialog is cancelable, with OK as the only button, and OK dismisses it; the null
		// negative text hides that button and the divider. The cast types the null listener so the
		// call binds to the overload below.
		return showAlertDialog(context, title, msg, true, context.getString(R.string.button_positive), (View.OnClickListener) null, null, null);
	}

	public static AlertDialog showAlertDialog(Context context, String title, String msg, boolean cancelable, String posBtnText,
			View.OnClickListener posBtnListener, String negBtnText, View.OnClickListener negBtnListener) {
		return showAlertDialog(context, title, msg, cancelable, posBtnText, posBtnListener, negBtnText, negBtnListener, null);
	}

	/**
	 * An empty title, message or button text hides that part. A button without a listener
	 * dismisses the dialog. contentView, when given, goes below the message.
	 */
	public static AlertDialog showAlertDialog(Context context, String title, String msg, boolean cancelable, String posBtnText,
			View.OnClickListener posBtnListener, String negBtnText, View.OnClickListener negBtnListener, View contentView) {
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		// Created before the buttons are set, because their default listeners close over it.
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();

		setText((TextView) view.findViewById(R.id.title), title);
		setText((TextView) view.findViewById(R.id.alert_message), msg);
		if (contentView != null) {
			((ViewGroup) view.findViewById(R.id.custom)).addView(contentView);
		}
		boolean pos = setButton(dialog, (Button) view.findViewById(R.id.btnPositive), posBtnText, posBtnListener);
		boolean neg = setButton(dialog, (Button) view.findViewById(R.id.btnNegative), negBtnText, negBtnListener);
		// The divider shows only when both buttons are present, so OK alone hides it; with no
		// button text at all, the whole button row goes.
		view.findViewById(R.id.vLine).setVisibility(pos && neg ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.ll_btn_container).setVisibility(pos || neg ? View.VISIBLE : View.GONE);

		dialog.show();
		return dialog;
	}

	public static AlertDialog showLoadingDialog(Context context) {
		return showLoadingDialog(context, null);
	}

	/**
	 * A spinner with message ("加载中..." when null); the back key closes it.
	 */
	public static AlertDialog showLoadingDialog(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_progress, null);
		((TextView) view.findViewById(R.id.tvMsg)).setText(message == null ? "加载中..." : message);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
		// Outside touches do not close it; only back or the caller's dismiss does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	private static void setText(TextView tv, String text) {
		tv.setText(text);
		// Null or empty text hides the view, so a missing title leaves no blank gap.
		tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private static boolean setButton(final AlertDialog dialog, Button btn, String text, final View.OnClickListener listener) {
		// Returns false for a hidden button so the caller can set the divider and the row.
		if (TextUtils.isEmpty(text)) {
			btn.setVisibility(View.GONE);
			return false;
		}
		btn.setText(text);
		// A null listener gets one that only dismisses. A given listener replaces it, so that
		// listener must dismiss the dialog itself if it should close.
		btn.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return true;
	}
}

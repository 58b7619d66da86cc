/*
 * Builds an alert dialog from a title, a message and a cancel flag, shows it, and returns the
 * shown dialog.
 */
package com.ralmelio.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogHelper {
    @SuppressWarnings("deprecation")
    public static AlertDialog showAlertDialog(Context context, String title, String msg, boolean cancelable, String posBtnText, DialogInterface.OnClickListener posBtnListener,
                                              String negBtnText, DialogInterface.OnClickListener negBtnListener) {
        AlertDialog.Builder infoDialog = new AlertDialog.Builder(context);
        infoDialog = infoDialog.setTitle(title).setMessage(msg).setCancelable(cancelable);
        // A button is added only when its text is non-empty and its listener is non-null, so the
        // dialog can end up with no buttons.
        if (!TextUtils.isEmpty(posBtnText) && posBtnListener != null) {
            infoDialog = infoDialog.setPositiveButton(posBtnText, posBtnListener);
        }
        if (!TextUtils.isEmpty(negBtnText) && negBtnListener != null) {
            infoDialog = infoDialog.setNegativeButton(negBtnText, negBtnListener);
        }
        return infoDialog.show();
    }

}

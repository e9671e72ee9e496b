/*
 * Builds non-cancelable AlertDialogs on an Activity: one with caller-supplied button labels and
 * listeners, and one whose OK/Cancel labels come from string resources and forward to an
 * OnSelectClickListener.
 */
package com.lanrinex.blueclient.sp.MNNB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrinex.blueclient.R;

public class AlertHandlerUtil {
    /**
     * The negative button is added only when its label is non-empty and onCancel is non-null;
     * otherwise the dialog shows only the positive button.
     */
    public static void showAlertDialog(Activity context, String title, String msg, String postive, String negative, DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // Back key and outside touches cannot dismiss it, so the user has to press a button.
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setMessage(msg);

        alert.setPositiveButton(postive, onOk);
        if (!TextUtils.isEmpty(negative) && onCancel != null) {
            alert.setNegativeButton(negative, onCancel);
        }

        alert.show();
    }


    /**
     * listener must be non-null; each button dismisses the dialog first and then calls clickOk or
     * cancel.
     */
    public static void showSelectDialog(
            Activity context,
            String title,
            String msg,
            final OnSelectClickListener listener
    ) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.cldz_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                listener.clickOk();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cldz_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.cancel();
            }
        });
        alert.show();
    }
}

/*
 * Builds the alert once in the constructor; the caller still has to show it.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// the server's notice: the player may open its URL or close it
public class NoticeDialog extends AlertDialog {

    public NoticeDialog(final Context context, final String noticeUrl) {
        super(context);
        setTitle("公告");
        setMessage("游戏有新的公告，请前往查看");
        setCancelable(true);
        setButton(BUTTON_POSITIVE, "前往查看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_VIEW lets the system pick the app for the URL, e.g. a browser for an http
                // address.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(noticeUrl)));
            }
        });
        // A null listener still closes the dialog, since alert buttons dismiss after a click.
        setButton(BUTTON_NEGATIVE, "关闭", (DialogInterface.OnClickListener) null);
    }
}

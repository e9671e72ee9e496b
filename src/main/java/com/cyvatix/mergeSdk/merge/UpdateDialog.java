package com.cyvatix.mergeSdk.merge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// the forced update: the game cannot go on until the new version from the server's URL is installed
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(final Context context, final String updateUrl) {
        super(context);
        setTitle("版本更新");
        setMessage("发现新版本，请更新后再进入游戏");
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
            }
        });
    }
}

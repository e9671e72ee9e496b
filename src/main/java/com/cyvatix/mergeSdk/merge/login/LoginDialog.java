/*
 * Builds a non-cancelable form with account and password fields; its login button checks that both
 * are filled, stores them in the SDK's preferences under "user" and "pwd", then calls the core's
 * login.
 */
package com.cyvatix.mergeSdk.merge.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.SDKTools;

// account + password; the entered account is saved and logged in like any saved account
public class LoginDialog extends AlertDialog {

    public LoginDialog(final Activity activity) {
        super(activity);
        final EditText account = new EditText(activity);
        account.setHint("账号");
        account.setContentDescription("账号");
        account.setSingleLine();
        final EditText password = new EditText(activity);
        password.setHint("密码");
        password.setContentDescription("密码");
        password.setSingleLine();
        // The password variation only masks input together with the text class.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(password);

        setTitle("账号登录");
        setView(layout);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the account is trimmed; spaces in the password count.
                String user = account.getText().toString().trim();
                String pwd = password.getText().toString();
                // An account of only spaces trims to empty and shows the toast, so nothing is
                // stored.
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before login() is called, so they are already in preferences when it
                // runs.
                SDKTools.setSharePreferences(activity, "user", user);
                SDKTools.setSharePreferences(activity, "pwd", pwd);
                MergeSdkCore.getInstance().login();
            }
        });
    }
}

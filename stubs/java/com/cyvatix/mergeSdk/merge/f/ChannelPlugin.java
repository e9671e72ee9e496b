// Stand-in for the sign-in plugin of a type-2 channel running under another merge channel: init reports
// success, login hands this device's plugin account to the merge SDK, logout signs out; the rest is logged.
package com.cyvatix.mergeSdk.merge.f;

import android.app.Activity;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.h.PlatformDispatcher;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

public class ChannelPlugin {

    private static final String TAG = "ChannelPlugin";
    private final Activity activity;

    public ChannelPlugin(Activity activity) {
        this.activity = activity;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
        MergeSdkCore.getInstance().onInitSuccess();
    }

    public void login() {
        PlatformDispatcher.loginGuest(activity, TAG, "plg");
    }

    public void logout() {
        Log.i(TAG, "logout");
        MergeSdkCore.getInstance().onLogoutSuccess();
    }

    public void submitExtraData(UserExtraData extraData) {
        Log.i(TAG, "submitExtraData type " + extraData.getDataType());
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}

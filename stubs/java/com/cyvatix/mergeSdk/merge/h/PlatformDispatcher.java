// Stand-in for the channel platform's sign-in SDK as the merge SDK dispatches to it: init reports success,
// login signs in this device's guest account and hands its login data to the merge SDK, logout signs out;
// everything else is only recorded in the log.
package com.cyvatix.mergeSdk.merge.h;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class PlatformDispatcher {

    private static final String TAG = "ChannelPlatform";
    private static PlatformDispatcher instance;
    private Activity activity;

    public static PlatformDispatcher getInstance(Activity activity) {
        if (instance == null) {
            instance = new PlatformDispatcher();
        }
        instance.activity = activity;
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
        MergeSdkCore core = MergeSdkCore.getInstance();
        // under another merge channel, a type-2 channel's own plugin reports the init
        if (core.getChannelType() != 2 || "2".equals(core.getChannelId())) {
            core.onInitSuccess();
        }
    }

    public void login() {
        loginGuest(activity, TAG, "guest");
    }

    // signs in this device's account, named prefix + id, and hands its login data to the merge SDK
    public static void loginGuest(Activity activity, String tag, String prefix) {
        String sdkUserID = String.valueOf(SDKTools.creatUUID(activity).hashCode() & 0x7fffffff);
        try {
            JSONObject loginData = new JSONObject().put("sdkUserID", sdkUserID).put("sdkUsername", prefix + sdkUserID);
            Log.i(tag, "login " + loginData);
            MergeSdkCore.getInstance().verifyToken(loginData.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout() {
        Log.i(TAG, "logout");
        MergeSdkCore.getInstance().onLogoutSuccess();
    }

    public void openPanelOne() {
        Log.i(TAG, "openPanelOne");
    }

    public void openPanelTwo() {
        Log.i(TAG, "openPanelTwo");
    }

    public void openPanelThree() {
        Log.i(TAG, "openPanelThree");
    }

    public void runAction() {
        Log.i(TAG, "runAction");
    }

    public void submitExtraData(UserExtraData extraData) {
        Log.i(TAG, "submitExtraData type " + extraData.getDataType() + " role " + extraData.getRoleName());
    }

    public void submitUserInfo(String userInfo) {
        Log.i(TAG, "submitUserInfo " + userInfo);
    }

    public void sendParam(String param) {
        Log.i(TAG, "sendParam " + param);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onConfigurationChanged(Configuration config) {
        Log.i(TAG, "onConfigurationChanged " + config.orientation);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}

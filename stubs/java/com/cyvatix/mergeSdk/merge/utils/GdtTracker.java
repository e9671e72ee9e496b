// Stand-in for the GDT ad-conversion tracker: every call is only recorded in the log.
package com.cyvatix.mergeSdk.merge.utils;

import android.content.Context;
import android.util.Log;

public class GdtTracker {

    private static final String TAG = "GdtTracker";
    private static GdtTracker instance;

    public static GdtTracker getInstance() {
        if (instance == null) {
            instance = new GdtTracker();
        }
        return instance;
    }

    public void init(Context context, String actionSetId, String secretKey) {
        Log.i(TAG, "init " + actionSetId);
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void trackRegister() {
        Log.i(TAG, "register");
    }

    public void trackNextDayLogin() {
        Log.i(TAG, "nextDayLogin");
    }

    public void trackCreateRole(String roleName) {
        Log.i(TAG, "createRole " + roleName);
    }

    public void trackLevelUp(int level) {
        Log.i(TAG, "levelUp " + level);
    }

    public void trackCheckout(String type, String name, String id, int num, String content, boolean success) {
        Log.i(TAG, "checkout " + id + " " + name + " x" + num + " " + success);
    }

    public void trackPurchase(String total, String orderId) {
        Log.i(TAG, "purchase " + orderId + " " + total);
    }
}

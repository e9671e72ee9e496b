/*
 * Static helpers over one private preferences file: plain strings, a saved account list kept as a
 * JSON array with the newest account first, and an install id created on first use; getMetaData
 * reads the manifest instead.
 */
package com.cyvatix.mergeSdk.merge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.login.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

public class SDKTools {

    private static final String PREFS = "merge_sdk";
    private static final String KEY_LOGIN_LIST = "loginList";
    private static final String KEY_UUID = "uuid";

    /**
     * Every helper here goes through this file, so keys passed to setSharePreferences share it
     * with loginList and uuid.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // the manifest's meta-data value as text, null when absent
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf turns typed meta-data into text, e.g. an integer 123 into "123".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void setSharePreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringKeyForValue(Context context, String key) {
        // Empty string, not null, when the key was never set.
        return prefs(context).getString(key, "");
    }

    public static ArrayList<LoginInfo> getLoginListFromSharePreferences(Context context) {
        ArrayList<LoginInfo> loginList = new ArrayList<>();
        try {
            // The "[]" default gives an empty list on first run.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_LOGIN_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // "user" must exist or getString throws; "pwd" falls back to an empty string.
                loginList.add(new LoginInfo(item.getString("user"), item.optString("pwd")));
            }
        } catch (JSONException e) {
            // On a bad entry the accounts read before it are still returned.
            LogUtil.e("saved accounts unreadable: " + e.getMessage());
        }
        return loginList;
    }

    // puts the account first in the list (replacing an older entry) and saves the list
    public static void update_loginList(Context context, ArrayList<LoginInfo> loginList, String user, String pwd) {
        // Walks backwards so removing index i doesn't shift entries still to check: [a,b,a] with
        // user a loses index 2, then 0, leaving [b], which becomes [a,b] below; the caller's list
        // itself is changed.
        for (int i = loginList.size() - 1; i >= 0; i--) {
            if (loginList.get(i).getUser().equals(user)) {
                loginList.remove(i);
            }
        }
        loginList.add(0, new LoginInfo(user, pwd));
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : loginList) {
                // A null password makes put drop the key, so it reads back as an empty string.
                array.put(new JSONObject().put("user", info.getUser()).put("pwd", info.getPwd()));
            }
        } catch (JSONException e) {
            LogUtil.e("saved accounts not written: " + e.getMessage());
            return;
        }
        prefs(context).edit().putString(KEY_LOGIN_LIST, array.toString()).apply();
    }

    // made once per install, then read back
    public static String creatUUID(Context context) {
        String uuid = prefs(context).getString(KEY_UUID, "");
        // apply saves in the background, but later reads in this process see the new id at once.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}

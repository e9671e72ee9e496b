/*
 * Reads the SDK settings from an asset properties file into one shared map and hands out copies of
 * it; it also copies the app's manifest meta-data. init must come before loadSdkParams, or the
 * copy is empty.
 */
package com.cyvatix.mergeSdk.merge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.SDKParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigManager {

    // the SDK's settings file, shipped in the app's assets
    private static final String SETTINGS_FILE = "sdk_params.properties";

    private static ConfigManager instance;

    private final Map<String, String> settings = new HashMap<>();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Cleared first so a second init drops keys that are gone from the file.
        settings.clear();
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing or unreadable file leaves the map empty rather than failing init.
            LogUtil.e("settings file not readable: " + SETTINGS_FILE);
        }
        for (String key : properties.stringPropertyNames()) {
            // Trimmed because the properties format keeps trailing spaces: "key = abc  " is stored
            // as "abc".
            settings.put(key, properties.getProperty(key).trim());
        }
    }

    public SDKParams loadSdkParams(Context context) {
        // A copy, so a later init doesn't change params already handed out.
        return new SDKParams(new HashMap<>(settings));
    }

    public Bundle loadMetaBundle(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return new Bundle(info.metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("meta-data not readable: " + e.getMessage());
        }
        // Never null: an empty Bundle when there is no meta-data or the package lookup fails.
        return new Bundle();
    }
}

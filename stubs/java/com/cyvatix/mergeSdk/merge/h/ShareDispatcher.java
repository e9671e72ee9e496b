// Stand-in for the channel's share SDK: a share is only recorded in the log.
package com.cyvatix.mergeSdk.merge.h;

import android.util.Log;

import com.cyvatix.mergeSdk.merge.param.ShareParams;

public class ShareDispatcher {

    private static ShareDispatcher instance;

    public static ShareDispatcher getInstance() {
        if (instance == null) {
            instance = new ShareDispatcher();
        }
        return instance;
    }

    public void share(ShareParams shareParams) {
        Log.i("ChannelShare", "share " + shareParams.getTitle() + " " + shareParams.getContent() + " " + shareParams.getUrl());
    }
}

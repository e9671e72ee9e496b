package com.cyvatix.mergeSdk.merge.permission;

public interface PermissionListener {

    void onSucceed();

    void onFailed();

    // every permission was already granted: nothing was asked
    void onNoRequest();
}

// Stand-in for the CyvaTix pay SDK: records init and payments; a payment is answered as not paid (-2).
package com.cyvatix.sdk.pay;

import android.app.Activity;
import android.util.Log;

public class CyvaTixPaySDK {

    private static final String TAG = "CyvaTixPay";
    private static CyvaTixPaySDK instance;
    private CyvaTixPayListener listener;

    public static CyvaTixPaySDK getInstance() {
        if (instance == null) {
            instance = new CyvaTixPaySDK();
        }
        return instance;
    }

    public void wdInital(Activity activity, String appId, String loginKey) {
        Log.i(TAG, "init appId " + appId);
    }

    public void wdSetListener(CyvaTixPayListener listener) {
        this.listener = listener;
    }

    public void wdPay(String money, String userName, String serverName, String serverId, String roleName, String roleId,
                      String roleLevel, String itemName, String itemId, String billId, String extendsInfo) {
        Log.i(TAG, "pay " + billId + " " + itemName + " money " + money + " user " + userName);
        listener.onResult(-2, "订单未支付:" + billId);
    }
}

// Stand-in for the channel's billing SDK as the merge SDK dispatches to it: the payment is recorded and,
// as nobody pays here, answered as not paid.
package com.cyvatix.mergeSdk.merge.h;

import android.app.Activity;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.param.PayParams;

public class PayDispatcher {

    private static final String TAG = "ChannelPay";
    private static PayDispatcher instance;

    public static PayDispatcher getInstance(Activity activity) {
        if (instance == null) {
            instance = new PayDispatcher();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public void pay(PayParams payParams) {
        payUnpaid(TAG, payParams);
    }

    // records the payment and, as nobody pays here, answers it as not paid
    public static void payUnpaid(String tag, PayParams payParams) {
        Log.i(tag, "pay order " + payParams.getOrderID() + " " + payParams.getProductName() + " x" + payParams.getBuyNum()
                + " price " + payParams.getPrice() + " user " + payParams.getUserName());
        MergeSdkCore.getInstance().notifyResult(-30, "订单未支付:" + payParams.getOrderID());
    }
}

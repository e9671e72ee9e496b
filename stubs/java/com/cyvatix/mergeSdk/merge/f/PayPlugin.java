// Stand-in for the billing plugin the merge SDK pays through when the platform did not sign in:
// the payment is recorded and answered as not paid.
package com.cyvatix.mergeSdk.merge.f;

import android.app.Activity;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.h.PayDispatcher;
import com.cyvatix.mergeSdk.merge.param.PayParams;

public class PayPlugin {

    private static final String TAG = "PayPlugin";

    public PayPlugin(Activity activity) {
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public void pay(PayParams payParams) {
        PayDispatcher.payUnpaid(TAG, payParams);
    }
}

// Stand-in for the CyvaTix pay SDK's listener interface, as the merge SDK implements it.
package com.cyvatix.sdk.pay;

import com.cyvatix.sdk.pay.inner.base.LoginResult;

public interface CyvaTixPayListener {

    void onInit();

    void onPayResult(String result);

    void onLogout();

    void onLoginResult(LoginResult loginResult);

    void onEnterGameResult();

    void onIDVerification();

    void onResult(int code, String message);
}

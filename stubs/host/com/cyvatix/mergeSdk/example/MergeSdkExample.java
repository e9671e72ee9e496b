/*
 * Drives the merge SDK from a Robolectric activity through init, login, a pay, a role report and
 * logout. After each step, waitFor idles the main looper 20 ms at a time for up to 400 rounds,
 * until the listener has heard the expected event.
 */
package com.cyvatix.mergeSdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvatix.mergeSdk.merge.IListener;
import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The game's side of the merge SDK, run in Robolectric against the stand-ins:
// mvn -q test -Dtest=MergeSdkExample -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class MergeSdkExample {

    private final List<String> heard = new ArrayList<>();

    private void hear(String event) {
        System.out.println("[game] heard " + event);
        heard.add(event);
    }

    private void waitFor(String prefix) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (String event : heard) {
                if (event.startsWith(prefix)) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        throw new AssertionError("never heard " + prefix);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the player allowed these on an earlier start
        shadowOf(activity.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");

        MergeSdkCore sdk = MergeSdkCore.getInstance();
        sdk.initialize(activity, "1001", "c0ffee42");
        // Robolectric's Toast cannot take the SDK's null-text toast: toasts off, their text is still logged
        sdk.getMetaBundle().putBoolean("SHOW_TOAST", false);
        sdk.addListener(new IListener() {
            public void onInit() { hear("onInit"); }
            public void onResult(int code, String msg) { hear("onResult " + code + " " + msg); }
            public void onLoginResult(SDKToken token) {
                hear("onLoginResult userID=" + token.getUserID() + " account=" + token.getSdkUsername() + " token=" + token.get6kToken());
            }
            public void onLogout() { hear("onLogout"); }
            public void onPayResult(String orderId) { hear("onPayResult " + orderId); }
            public void onExit() { hear("onExit"); }
        });
        sdk.setupActivity(activity, true);
        waitFor("onInit");

        sdk.login();
        waitFor("onLoginResult");

        PayParams pay = new PayParams();
        pay.setProductID("gem60");
        pay.setProductName("60 gems");
        pay.setPrice(6);
        pay.setBuyNum(1);
        pay.setRatio(10);
        pay.setOrderID("game-0001");
        pay.setServerID("7");
        pay.setServerName("S7");
        pay.setRoleID("r42");
        pay.setRoleName("Aria");
        pay.setRoleLevel("12");
        pay.setPayNotifyUrl("http://game.example/pay/notify");
        sdk.payWithOrder(pay, true);
        waitFor("onResult -30");

        UserExtraData role = new UserExtraData();
        role.setDataType("2");
        role.setRoleID("r42");
        role.setRoleName("Aria");
        role.setRoleLevel("1");
        role.setServerID("7");
        sdk.submitExtraData(role);
        shadowOf(Looper.getMainLooper()).idle();

        sdk.logout();
        waitFor("onLogout");
    }
}

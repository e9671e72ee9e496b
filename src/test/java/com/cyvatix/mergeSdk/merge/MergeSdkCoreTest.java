/*
 * Drives the merge SDK singleton under Robolectric the way a game would. Each test resets the
 * singleton by reflection, initializes it with an app id and key, and registers a listener that
 * records every callback as a string in heard. It then checks those strings together with the
 * Android log lines that the platform, server, pay and tracker code write under their own tags.
 * await polls heard while advancing the main looper, because the init, login and pay results
 * arrive asynchronously. The cases cover the permission request at start, init failure and retry,
 * update notices, login and logout, emergency password login, paying, refusals, extra data, and
 * lifecycle calls made before init.
 */
package com.cyvatix.mergeSdk.merge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvatix.mergeSdk.merge.login.LoginDialog;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.verify.ApiClient;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeSdkCoreTest {

    /**
     * The permissions the SDK is expected to request, in this order, when they are not granted;
     * compared against the names extra of the request intent.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Extra keys of Android's permission request intent, for the names and the grant results;
     * tests use them to build the reply intent that answers the request.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Every listener callback as a short string in arrival order, such as "result -30 <msg>" or
     * "login <userID>"; cleared at each start.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private MergeSdkCore core;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // the game starts the SDK, as after an app start on this install
    private void start(String appId, boolean granted) throws Exception {
        // Nulling the private static instance makes getInstance build a new core, so each start
        // acts like a fresh launch; the activity and its stored preferences are kept, which lets a
        // saved account log in again.
        Field field = MergeSdkCore.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        heard.clear();
        // With both permissions granted up front no request is started; callers passing false must
        // answer the request themselves before init can happen.
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        }
        core = MergeSdkCore.getInstance();
        core.initialize(activity, appId, "key" + appId);
        // Robolectric's Toast cannot take the SDK's null-text toast: toasts off, their text still logged
        core.getMetaBundle().putBoolean("SHOW_TOAST", false);
        core.addListener(new IListener() {
            public void onInit() { heard.add("init"); }
            public void onResult(int code, String msg) { heard.add("result " + code + " " + msg); }
            public void onLoginResult(SDKToken token) { heard.add("login " + token.getUserID()); }
            public void onLogout() { heard.add("logout"); }
            public void onPayResult(String orderId) { heard.add("pay " + orderId); }
            public void onExit() { heard.add("exit"); }
        });
        core.setupActivity(activity, true);
    }

    /**
     * Each round scans heard from the start, then advances the main looper by 20 ms and sleeps 5
     * ms for background threads; 400 rounds give 8 s of looper time before failing with everything
     * heard. Because it returns the first match, an older event with the same prefix is found
     * again, so tests clear heard when they need a newer one.
     */
    private String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (String event : heard) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        throw new AssertionError("never heard '" + prefix + "' in " + heard);
    }

    /**
     * Starts with permissions granted and waits for init before calling login, since login before
     * init is refused.
     */
    private void loggedIn(String appId) throws Exception {
        start(appId, true);
        await("init");
        core.login();
        await("login ");
    }

    /**
     * Message texts Robolectric captured for one log tag, oldest first.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * A fixed order of 2 × "gem60" at price 6 with ratio 10, so the expected money is 6 × 2 = 12.0
     * in the pay log and in the merge order check.
     */
    private static PayParams payParams() {
        PayParams params = new PayParams();
        params.setProductID("gem60");
        params.setProductName("60 gems");
        params.setPrice(6);
        params.setBuyNum(2);
        params.setRatio(10);
        params.setOrderID("game-order-1");
        params.setServerID("7");
        params.setServerName("S7");
        params.setRoleID("r42");
        params.setRoleName("Aria");
        params.setRoleLevel("12");
        params.setPayNotifyUrl("http://game.example/notify");
        return params;
    }

    /**
     * Only the data type and level vary; the tests use type "2" with level 1 and type "4" with
     * level 13.
     */
    private static UserExtraData extraData(String type, String level) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleID("r42");
        data.setRoleName("Aria");
        data.setRoleLevel(level);
        data.setServerID("7");
        return data;
    }

    private String stolenToken() throws Exception {
        // the same account logs in on another device: the server drops this device's token
        JSONObject login = new JSONObject().put("user", SDKTools.getStringKeyForValue(activity, "user"))
                .put("pwd", SDKTools.getStringKeyForValue(activity, "pwd"));
        // Uses the user and pwd the SDK stored in preferences, so this only works after a
        // successful login; callers ignore the returned token.
        return ApiClient.loginWithPassword(login.toString()).get6kToken();
    }

    @Test
    public void initAsksPermissionsThenInitsAndFlushesQueuedCallbacks() throws Exception {
        // Without the permissions, init waits for the answer to the request: after the looper
        // idles, the request intent has started, but nothing is heard and the platform has logged
        // nothing.
        start("1001", false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(PERMISSIONS, request.getStringArrayExtra(NAMES));
        assertTrue(heard.isEmpty());
        assertTrue(log("ChannelPlatform").isEmpty());

        // the user refuses; the SDK initializes all the same
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, PERMISSIONS).putExtra(RESULTS, new int[]{-1, -1}));
        // Both results are -1 (refused), and init still completes.
        await("init");
        // The platform receives init and then onCreate, exactly in that order.
        assertEquals(Arrays.asList("init", "onCreate"), log("ChannelPlatform"));
        assertEquals(Arrays.asList("init 1110652381"), log("GdtTracker"));
        assertEquals(15, core.getChannelType());
    }

    @Test
    public void failedInitReportsMinus10AndLaterCallsOfferTheRetry() throws Exception {
        // The app id "demo" is rejected, and the -10 result carries a message naming it.
        start("demo", true);
        assertTrue(await("result -10").contains("appId或appKey无效:demo"));

        // After a failed init, login does not proceed; it shows an alert with the init error, and
        // the positive button retries init.
        core.login();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("appId或appKey无效:demo"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cleared so that await finds the retry's -10 rather than the first one; the retry fails
        // again and no init is heard.
        heard.clear();
        await("result -10");
        assertFalse(heard.contains("init"));
    }

    @Test
    public void serverUpdateUrlShowsUpdateOrNoticeDialogThatOpensIt() throws Exception {
        // Published before start so that init sees it; with the last argument false an
        // UpdateDialog is expected, and with true a NoticeDialog.
        ApiClient.publishUpdate("3001", "2", "http://ver.update.example/game-2.apk", false);
        start("3001", true);
        await("init");
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());
        // While the update dialog is showing, login produces no callback, so heard still holds
        // only init.
        core.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init"), heard);
        ((AlertDialog) update).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an activity whose data is the published url.
        assertEquals("http://ver.update.example/game-2.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        ApiClient.publishUpdate("3002", "2", "http://ver.update.example/notice", true);
        // A second start resets the singleton, so the second app id goes through init on its own.
        start("3002", true);
        await("init");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof NoticeDialog && notice.isShowing());
        ((AlertDialog) notice).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://ver.update.example/notice", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginVerifiesThePlatformAccountThenRefusesASecondAndLogsOut() throws Exception {
        loggedIn("1001");
        String userId = core.getLoginToken().getUserID();
        // The user id from the login callback is numeric and matches the core's login token.
        assertTrue(heard.contains("login " + userId) && userId.matches("\\d+"));
        assertTrue(log("MergeServer").contains("token for " + core.getLoginToken().getSdkUsername() + " userID " + userId));
        assertTrue(log("GdtTracker").contains("register"));

        // A second login while already logged in reports 90; after logout the token is null, and a
        // second logout reports -40.
        core.login();
        await("result 90");
        core.logout();
        await("logout");
        assertEquals(null, core.getLoginToken());
        core.logout();
        await("result -40");
    }

    @Test
    public void savedAccountLogsInByItselfAfterARestartAndPaysThroughCyvaTix() throws Exception {
        loggedIn("1001");
        String userId = core.getUserId();
        String user = core.getLoginToken().getSdkUsername();

        // Restarting without clearing preferences: after init the saved account logs in by itself,
        // with no login call.
        start("1001", true);
        await("init");
        assertEquals("login " + userId, await("login "));
        // The first entry of loginList is the saved account's user.
        assertEquals(user, core.loginList.get(0).getUser());

        core.payWithOrder(payParams(), true);
        assertEquals("result -30 订单未支付:" + core.getOrderId(), await("result -30"));
        // The second line of this pay log names the order, the product and the money, 6 × 2 =
        // 12.0.
        assertTrue(log("CyvaTixPay").get(1).startsWith("pay " + core.getOrderId() + " 60 gems money 12.0"));

        // logged out, the account logs in again through the platform and pays there
        core.logout();
        await("logout");
        heard.clear();
        // After logout, restartLogin logs in again through the platform, and paying still ends
        // unpaid with -30.
        core.restartLogin();
        await("login ");
        core.payWithOrder(payParams(), true);
        assertEquals("result -30 订单未支付:" + core.getOrderId(), await("result -30"));
    }

    @Test
    public void emergencyModeAsksForTheAccountAndRefusesAnEmptyPassword() throws Exception {
        start("1001", true);
        await("init");
        // The flag is set in the meta bundle after init and before login, so login opens the
        // LoginDialog instead of the platform login.
        core.getMetaBundle().putBoolean("game_emergency", true);
        core.login();
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        String user = "hero" + core.getUuid().substring(0, 6);
        // The account and password fields are found by their content descriptions and filled with
        // the test values.
        for (String[] field : new String[][]{{"账号", user}, {"密码", "secret1"}}) {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, field[0], View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            ((EditText) found.get(0)).setText(field[1]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("login ");
        assertEquals(user, core.getLoginToken().getSdkUsername());

        // Leaves only the user name in the SDK's preferences, so the next emergency login has no
        // saved password and is refused with -60.
        activity.getSharedPreferences("merge_sdk", 0).edit().clear().putString("user", user).commit();
        start("1001", true);
        await("init");
        core.getMetaBundle().putBoolean("game_emergency", true);
        core.login();
        assertEquals("result -60 msg:账号或密码错误", await("result -60"));
    }

    @Test
    public void payWithOrderSendsOldAndMergeOrdersToTheChannelWhichLeavesThemUnpaid() throws Exception {
        loggedIn("1001");
        core.payWithOrder(payParams(), true);
        String orderId = core.getOrderId();
        assertEquals("result -30 订单未支付:" + orderId, await("result -30"));
        // The channel's pay log carries the order id, the product, the count, the price and the
        // SDK username.
        assertTrue(log("ChannelPay").contains("pay order " + orderId + " 60 gems x2 price 6.0 user " + core.getLoginToken().getSdkUsername()));
        assertTrue(log("GdtTracker").contains("checkout gem60 60 gems x2 true"));

        // createOrder returns the merge order id and also writes it into the params; the signed
        // order JSON holds the same id under data.orderID.
        PayParams created = payParams();
        String mergeOrder = core.createOrder(created);
        assertEquals(mergeOrder, created.getOrderID());
        assertTrue(new JSONObject(core.getOrderSign()).getJSONObject("data").getString("orderID").equals(mergeOrder));
        heard.clear();
        // A PayParams holding only the merge order id and ratio 1; paying with false fills in the
        // product name, price and count from the stored order, so the total is 6 × 2 = 12.
        PayParams merge = new PayParams();
        merge.setMergeOrderID(mergeOrder);
        merge.setRatio(1);
        core.payWithOrder(merge, false);
        assertEquals("result -30 订单未支付:" + mergeOrder, await("result -30"));
        assertEquals("60 gems", merge.getProductName());
        assertEquals(12f, merge.getPrice() * merge.getBuyNum(), 0f);
    }

    @Test
    public void payAndOrderRefusals() throws Exception {
        start("1001", true);
        // Before init completes, pay shows an alert rather than a callback.
        core.payWithOrder(payParams(), true);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("未初始化成功"));
        await("init");
        // After init but before login, pay reports -40, and createOrder returns an empty string.
        core.payWithOrder(payParams(), true);
        assertEquals("result -40 用户未登录", await("result -40"));
        assertEquals("", core.createOrder(payParams()));
        core.login();
        await("login ");
        heard.clear();

        // A ratio of 0 is reported as -40 by payWithOrder and as -50 by createOrder, with the same
        // message; the list must hold exactly these two.
        PayParams noRatio = payParams();
        noRatio.setRatio(0);
        core.payWithOrder(noRatio, true);
        assertEquals("", core.createOrder(noRatio));
        assertEquals(Arrays.asList("result -40 ratio不能是0", "result -50 ratio不能是0"), heard);

        // An unknown merge order id gives the third entry, -50 with the id in the message.
        PayParams unknown = payParams();
        unknown.setMergeOrderID("999");
        core.payWithOrder(unknown, false);
        assertEquals("result -50 订单不存在:999", heard.get(2));

        // Once the token is invalid, pay reports -50 and the SDK logs out; the channel pay log
        // holds only init, so none of the refused orders reached it.
        stolenToken();
        core.payWithOrder(payParams(), true);
        assertEquals("result -50 令牌校验失败", heard.get(3));
        await("logout");
        assertEquals(Arrays.asList("init"), log("ChannelPay"));
    }

    @Test
    public void submitExtraDataGoesToPlatformAndServerAndDrivesTheTracker() throws Exception {
        // Type "2" drives createRole on the tracker and type "4" drives levelUp with the role
        // level; the server is checked for the type 4 record.
        loggedIn("1001");
        core.submitExtraData(extraData("2", "1"));
        core.submitExtraData(extraData("4", "13"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log("ChannelPlatform").containsAll(Arrays.asList("submitExtraData type 2 role Aria", "submitExtraData type 4 role Aria")));
        assertTrue(log("MergeServer").contains("extra data accepted: type 4 role Aria level 13 user " + core.getUserId()));
        assertTrue(log("GdtTracker").containsAll(Arrays.asList("createRole Aria", "levelUp 13")));
    }

    @Test
    public void submitExtraDataRefusedBeforeLoginAndLogsOutOnTokenFailure() throws Exception {
        start("1001", true);
        await("init");
        // Before login, extra data is refused with -40.
        core.submitExtraData(extraData("2", "1"));
        assertEquals("result -40 用户未登录", await("result -40"));
        core.login();
        await("login ");

        // A failed token check during submitExtraData logs out and writes the message to the
        // MergeSDK log, and no levelUp is tracked.
        stolenToken();
        core.submitExtraData(extraData("4", "13"));
        await("logout");
        assertTrue(log("MergeSDK").contains("令牌校验失败"));
        assertFalse(log("GdtTracker").contains("levelUp 13"));
    }

    @Test
    public void platformCallsAndLifecycleCallbacksQueuedUntilInit() throws Exception {
        // Without permissions, init waits for the request's answer, so every call below happens
        // before init.
        start("1001", false);
        core.onStart(activity);
        core.onResume(activity);
        core.onActivityResult(5, Activity.RESULT_OK, new Intent());
        core.onRequestPermissionsResult(6, PERMISSIONS, new int[]{0, 0});
        core.onNewIntent(new Intent("open"));
        core.onConfigurationChanged(new Configuration());
        core.onSaveInstanceState(new Bundle());
        core.onPause(activity);
        core.onStop(activity);
        core.onRestart(activity);
        core.onDestroy(activity);
        core.runPlatformAction();
        core.openPanelOne();
        // Only runAction reaches the platform before init; the other calls are held back.
        assertEquals(Arrays.asList("runAction"), log("ChannelPlatform"));

        shadowOf(Looper.getMainLooper()).idle();
        // After the grant, the queued lifecycle calls replay in call order after init and
        // onCreate; openPanelOne, called before init, appears nowhere in the list.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(NAMES, PERMISSIONS).putExtra(RESULTS, new int[]{0, 0}));
        await("init");
        assertEquals(Arrays.asList("runAction", "init", "onCreate", "onStart", "onResume", "onActivityResult 5 -1",
                "onRequestPermissionsResult 6 " + Arrays.toString(PERMISSIONS), "onNewIntent Intent { act=open }",
                "onConfigurationChanged 0", "onSaveInstanceState", "onPause", "onStop", "onRestart", "onDestroy"),
                log("ChannelPlatform"));

        // After init these calls reach the share and platform logs directly, and notifyExit
        // triggers the exit callback.
        ShareParams share = new ShareParams();
        share.setTitle("Join");
        share.setContent("my guild");
        share.setUrl("http://game.example/g/1");
        core.share(share);
        core.openPanelOne();
        core.openPanelTwo();
        core.openPanelThree();
        core.submitUserInfo("{\"vip\":3}");
        core.sendToPlatform("channel=ad7");
        core.notifyExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("share Join my guild http://game.example/g/1"), log("ChannelShare"));
        assertTrue(log("ChannelPlatform").containsAll(Arrays.asList("openPanelOne", "openPanelTwo", "openPanelThree",
                "submitUserInfo {\"vip\":3}", "sendParam channel=ad7")));
        assertTrue(heard.contains("exit"));
        // After init, onPause reaches the platform at once, as the last line logged.
        core.onPause(activity);
        assertEquals("onPause", log("ChannelPlatform").get(log("ChannelPlatform").size() - 1));
    }
}

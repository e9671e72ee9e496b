/*
 * Acts as the single coordinator between a game and the login, payment, sharing and analytics back
 * ends. It loads configuration, starts initialization and routes every call either to the
 * ChannelPlugin/PayPlugin pair or to the PlatformDispatcher/PayDispatcher pair. The plugin pair is
 * used when channelType is 2 and channelId is not "2". Call order matters: initialize() must come
 * before setupActivity(), which reads metaBundle, requests permissions and then runs initSdk().
 * Lifecycle callbacks wait in callbackQueue until onInitSuccess() flushes it and sets initialized.
 * Login, order and payment outcomes reach the game through the registered IListener via
 * notifyResult, onLoginResult and onPayCallback.
 */
package com.cyvatix.mergeSdk.merge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.f.ChannelPlugin;
import com.cyvatix.mergeSdk.merge.f.PayPlugin;
import com.cyvatix.mergeSdk.merge.g.CallbackQueue;
import com.cyvatix.mergeSdk.merge.g.CallbackTask;
import com.cyvatix.mergeSdk.merge.h.PayDispatcher;
import com.cyvatix.mergeSdk.merge.h.PlatformDispatcher;
import com.cyvatix.mergeSdk.merge.h.ShareDispatcher;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.login.LoginDialog;
import com.cyvatix.mergeSdk.merge.login.LoginInfo;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.SDKParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.permission.PermissionListener;
import com.cyvatix.mergeSdk.merge.permission.XPermission;
import com.cyvatix.mergeSdk.merge.utils.GdtTracker;
import com.cyvatix.mergeSdk.merge.verify.ApiClient;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;
import com.cyvatix.sdk.pay.CyvaTixPayListener;
import com.cyvatix.sdk.pay.CyvaTixPaySDK;
import com.cyvatix.sdk.pay.inner.base.LoginResult;
import com.cyvatix.sdk.permission.CyvaTixPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeSdkCore {

    /**
     * Lazily created singleton; getInstance() builds it on first use and every later call returns
     * the same object.
     */
    private static MergeSdkCore instance;

    /**
     * These login values stay at their "0"/0 defaults until onLoginResult copies them from a
     * successful SDKToken. buildOrderParams and signOrder parse userId as an int, so before login
     * they send uid 0.
     */
    private String sdkUserId = "0";
    private String userId = "0";
    private String token6k = "0";
    private int regFlag = 0;
    private int nextDayLoginFlag = 0;

    /**
     * Null until a successful login and reset to null by onLogoutSuccess. login() treats the
     * player as logged in only when this is non-null and loggedIn is true.
     */
    private SDKToken loginToken = null;

    /**
     * Four copies of the sub-channel id. setupActivity and doLogin set all four from the
     * "subChannelId" meta-data, or "0" when it is absent. parseInitResponse overwrites only the
     * Login, Pay and Alt copies. Auto-login extension parsing rewrites Alt, and order responses
     * rewrite Pay. The plain subChannelId is the one built into the composite pay user name.
     */
    private String subChannelIdPay;
    String subChannelId;
    String subChannelIdAlt;
    /**
     * Id of the most recent order. buildMergeOrder, createOrder and the old-style branch of
     * payWithOrder write it. onPayCallback reports it to the listener, and the channel "15"
     * payment poll queries it.
     */
    private String orderId = "";
    String subChannelIdLogin;

    /**
     * Raw init response text, kept only after checkResponseValid accepts it, and handed out by
     * getInitResponse.
     */
    String initResponse;

    private String appId;
    private String appKey;
    private String channelId;
    /**
     * Fallback version string; getSdkVersion replaces it with SDK_VERSION_CODE when the loaded
     * SDKParams contains that key.
     */
    private String sdkVersion = "4.0.9.2";
    private SDKParams sdkParams;
    private Activity activity;
    /**
     * Meta-data bundle loaded in initialize(). It supplies the "game_emergency", "SHOW_LOG" and
     * "SHOW_TOAST" switches, so any method reading it needs initialize() to have run first.
     */
    private Bundle metaBundle;

    /**
     * Main-looper handler created in the constructor. runOnMainThread, onInitSuccess and
     * restartLogin post through it.
     */
    private Handler mainHandler;

    /**
     * Listener list; addListener accepts a listener only while the list is empty, so it holds at
     * most one entry.
     */
    private List<IListener> listeners;

    /**
     * Holds lifecycle callbacks that arrive before initialization. Each lifecycle method adds its
     * task and flushes only once initialized is true, and onInitSuccess flushes whatever piled up.
     */
    CallbackQueue callbackQueue = new CallbackQueue();

    /**
     * Becomes true only in onInitSuccess. It is reset to false when initSdk's response is rejected
     * and whenever notifyResult receives state -10. Most public entry points show the init error
     * dialog while it is false.
     */
    boolean initialized = false;
    /**
     * Set by a successful onLoginResult and cleared by onLogoutSuccess; order, pay, logout and
     * extra-data calls are refused with -40 while it is false.
     */
    private boolean loggedIn = false;
    /**
     * Set on the main thread by doLogin after PlatformDispatcher.login() is called, and cleared on
     * logout. dispatchPay uses it to choose PayDispatcher (true) or PayPlugin (false).
     */
    boolean gameInitDone = false;
    /**
     * Set true by autoLogin before its task runs. It makes saveLoginExtension read the extra
     * channel fields from the login extension, and makes preparePay take the auto-login extension
     * branch.
     */
    public boolean autoLoginFlag = false;
    /**
     * Turned on by parseInitResponse when an update URL was decoded. While true, login() shows the
     * notice or update dialog instead of logging in.
     */
    public boolean updateRequired = false;

    /**
     * "1" switches login, logout and pay to the account/password flow. parseInitResponse sets it
     * from "isCheckAccountPwd" only when channelId is "15", and doLogin resets it to "0".
     */
    String checkAccountPwdFlag = "0";
    /**
     * channelType, sdkChannelId and sdkChannelCode all start from the init response's
     * "sdkChannelID". doLogin later overwrites all three with the integer value of channelId.
     * Order responses replace sdkChannelId, and auto-login extensions replace sdkChannelCode.
     */
    int channelType = 0;
    int sdkChannelId = 0;
    int sdkChannelCode = 0;
    /**
     * Game app id and the two keys come from a Base64 JSON extension (fields "appid",
     * "cpLoginKey", "cpPayKey"). preparePay passes them to startPay.
     */
    String cpLoginKey = "";
    String cpPayKey = "";
    private String gameAppId = "";
    /**
     * Remembered accounts, loaded from shared preferences in setupActivity and extended through
     * SDKTools.update_loginList when credentials arrive.
     */
    public ArrayList<LoginInfo> loginList;
    private boolean logEnabled=false;
    /**
     * Cached account credentials. They are filled from the init response, the login extension or
     * shared preferences, and autoLogin sends them.
     */
    String username = "";
    String password = "";
    private UpdateDialog updateDialog;
    private NoticeDialog noticeDialog;
    private LoginDialog loginDialog;
    /**
     * Last string returned by ApiClient.createSign or createPaySign. createOrder and payWithOrder
     * parse it as a JSON response with "code" and "data".
     */
    private String orderSign = null;
    /**
     * Both plugins are built in initialize() from the same Activity. They are only called when
     * channelType is 2 and channelId is not "2".
     */
    private ChannelPlugin platformPlugin;
    private PayPlugin payPlugin;

    /**
     * Message shown by the init error dialog; checkResponseValid and notifyResult(-10, ...)
     * overwrite it with server or caller text.
     */
    String initErrorMessage = "SDK未初始化";
    /**
     * Composite pay user name, cut to at most 30 characters before it is put into the payment
     * extension.
     */
    private String userNameForPay;

    /**
     * Tracker credentials read from meta-data in setupActivity. parseInitResponse starts
     * GdtTracker only when both are non-empty.
     */
    private String gdtActionSetId="";
    private String gdtSecretKey="";
    /**
     * Login payload given to verifyToken. It is stored here so both order builders can attach it
     * to every order.
     */
    private String ysdkLoginData;
    /**
     * Base64 text of a JSON object with appid and keys. It comes from the init response or, during
     * auto login, from the login extension's "param" field.
     */
    private String extensionParam;
    /**
     * Decoded "updateURL" from the init response. Its presence is what turns updateRequired on,
     * and both dialogs receive it.
     */
    private String updateUrl;
    /**
     * "isUpdate" value from the init response; "1" selects NoticeDialog, anything else selects
     * UpdateDialog.
     */
    private String updateFlag;

    /**
     * Private so instances come only from getInstance(). The handler is bound to the main looper
     * regardless of the calling thread.
     */
    private MergeSdkCore() {
        listeners = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static MergeSdkCore getInstance() {
        if (instance == null) {
            instance = new MergeSdkCore();
        }
        return instance;
    }

    /**
     * Needs activity to be set. "Retry" reruns initSdk, while the neutral button finishes the
     * activity and ends the process with System.exit(0).
     */
    private void showInitErrorDialog() {
        LogUtil.e("context:" + activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("错误");
        builder.setMessage("未初始化成功:" + initErrorMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                initSdk();
            }

        });

        builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                activity.finish();
                System.exit(0);

            }

        });

        builder.show();

    }

    /**
     * Does nothing once initialized is true. Otherwise it fetches the init response off the main
     * thread, and onPostExecute handles it on the main thread. Success here only parses the
     * response and starts the plugins; initialized stays false until onInitSuccess runs.
     */
    @SuppressLint("StaticFieldLeak")
    public void initSdk() {
        LogUtil.d("GameVersion:" + getGameVersion());
        LogUtil.d("initSDK:" + initialized);
        if (initialized) {
            return;
        }

        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object[] params) {
                return ApiClient.requestInit();
            }

            @Override
            protected void onPostExecute(String result) {
                if (!MergeSdkCore.this.checkResponseValid(result)) {
                    LogUtil.e("init faile." + MergeSdkCore.this.initErrorMessage);
                    MergeSdkCore.this.initialized = false;
                    // State -10 makes notifyResult record the message as the init error and keep
                    // initialized false.
                    MergeSdkCore.this.notifyResult(-10, MergeSdkCore.this.initErrorMessage);
                    return;
                }
                MergeSdkCore.this.initResponse = result;
                MergeSdkCore.this.channelType = MergeSdkCore.this.parseInitResponse(result);
                // parseInitResponse has already set these from the same "sdkChannelID" value, so
                // copying the return value keeps all three equal, including 0 when parsing failed.
                MergeSdkCore.this.sdkChannelId = MergeSdkCore.this.channelType;
                MergeSdkCore.this.sdkChannelCode = MergeSdkCore.this.channelType;
                MergeSdkCore.this.initPlugins();
            }
        }.execute();
    }

    public boolean isAutoLogin() {
        return autoLoginFlag;
    }

    /**
     * Runtime permissions exist only from API 23. Below that, or when both permissions are already
     * held, init starts at once. Otherwise the request runs and initSdk is called on success,
     * denial and no-request alike, so a refusal does not block initialization.
     */
    public void requestPermissionsThenInit() {
        if (Build.VERSION.SDK_INT < 23) {
            LogUtil.d("onRationale:initSDK");
            initSdk();
        }else {

            final String[] requestPermissions = {
                    "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            if (CyvaTixPermission.isHasPermission(activity,requestPermissions)){
                initSdk();
            }else {
                new XPermission(activity).permissions(requestPermissions)
                        .request(new PermissionListener() {
                            @Override
                            public void onSucceed() {

                                initSdk();

                            }

                            @Override
                            public void onFailed() {


                                initSdk();
                            }

                            @Override
                            public void onNoRequest() {
                                initSdk();
                            }
                        });
            }
        }
    }

    /**
     * Builds {"user": username, "pwd": password} and sends it through AutoLoginTask. The flag is
     * set before the task starts so saveLoginExtension reads the extra channel fields once
     * onLoginResult runs.
     */
    private void autoLogin() {
        LogUtil.d("autoLogin");
        JSONObject loginData = new JSONObject();
        try {
            loginData.put("user", this.username);
            loginData.put("pwd", this.password);
            autoLoginFlag = true;
            new AutoLoginTask().execute(loginData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In emergency mode the built-in login dialog is shown. Otherwise the platform login is
     * started on the main thread, and gameInitDone plus the channel fields are rewritten there.
     */
    private void doLogin()
    {
        LogUtil.d("doLogin start");
        if (this.metaBundle.getBoolean("game_emergency", false)) {
            showLoginDialog();
        } else {
            this.checkAccountPwdFlag = "0";
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).login();
                    MergeSdkCore.this.gameInitDone = true;
                    // channelId must be numeric here, since Integer.parseInt is applied to it. For
                    // example, "15" makes channelType 15, which moves later channel checks off the
                    // plugin route.
                    MergeSdkCore.this.channelType = Integer.parseInt(MergeSdkCore.this.channelId);
                    MergeSdkCore.this.sdkChannelId = Integer.parseInt(MergeSdkCore.this.channelId);
                    MergeSdkCore.this.sdkChannelCode = Integer.parseInt(MergeSdkCore.this.channelId);

                    // An absent "subChannelId" meta-data entry makes all four sub-channel copies
                    // "0".
                    if (SDKTools.getMetaData(activity, "subChannelId") == null) {
                        subChannelId = "0";
                        subChannelIdPay = "0";
                        subChannelIdAlt = "0";
                        subChannelIdLogin = "0";
                    } else {
                        subChannelIdLogin = SDKTools.getMetaData(activity, "subChannelId");
                        subChannelId = SDKTools.getMetaData(activity, "subChannelId");
                        subChannelIdPay = SDKTools.getMetaData(activity, "subChannelId");
                        subChannelIdAlt = SDKTools.getMetaData(activity, "subChannelId");
                    }
                }
            });
        }
    }

    /**
     * Channel type 2 with a channelId other than "2" logs in through ChannelPlugin on the main
     * thread. Every other combination goes through doLogin.
     */
    private void dispatchLogin() {

        LogUtil.d("login:" + channelType + this.channelId);

        if (channelType == 2 && !"2".equals(channelId)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MergeSdkCore.this.platformPlugin.login();
                }
            });
            return;
        }
        doLogin();
    }
    /**
     * Built once with the current updateUrl and reused afterwards; the isShowing check stops a
     * second show while it is already visible.
     */
    private void showUpdateDialog() {
        if (this.updateDialog == null) {
            this.updateDialog = new UpdateDialog(this.activity, this.updateUrl);
        }
        if (!this.updateDialog.isShowing()) {
            this.updateDialog.show();
        }
    }

    /**
     * Created lazily and reused, with the same single-show guard as the update dialog.
     */
    private void showLoginDialog() {
        if (this.loginDialog == null) {
            this.loginDialog = new LoginDialog(this.activity);
        }
        if (!this.loginDialog.isShowing()) {
            this.loginDialog.show();
        }
    }

    /**
     * Same lazy, reuse-once pattern as the update dialog, also built with the update URL.
     */
    private void showNoticeDialog() {
        if (this.noticeDialog == null) {
            this.noticeDialog = new NoticeDialog(this.activity, this.updateUrl);
        }
        if (!this.noticeDialog.isShowing()) {
            this.noticeDialog.show();
        }
    }

    /**
     * Hands a fully prepared order to CyvaTixPaySDK and turns its callbacks into listener results.
     * Only appId and loginKey are passed to wdInital.
     */
    final void startPay(final PayParams payParams, String appId, String loginKey, String payKey) {
        LogUtil.d("PayParams:" + payParams);
        // money is the product of quantity and unit price as text; for example, buyNum 2 and price
        // 6.0 give "12.0".
        final String money = "" + payParams.getBuyNum() * payParams.getPrice();
        final String serverName = payParams.getServerName();
        final String serverId = "" + payParams.getServerID();
        final String userName = "" + payParams.getUserName();
        LogUtil.d("userName:" + userName);
        final String roleName = payParams.getRoleName();
        final String roleId = payParams.getRoleID();
        final String roleLevel = "" + payParams.getRoleLevel();
        final String itemName = payParams.getProductName();
        final String itemId = payParams.getProductID();
        final String billId = payParams.getOrderID();
        final String extendsInfo = payParams.getExtension();
        CyvaTixPaySDK paySdk = CyvaTixPaySDK.getInstance();
        paySdk.wdInital(this.activity, appId, loginKey);
        paySdk.wdSetListener(new CyvaTixPayListener() {
            @Override
            public void onInit() {
            }

            @Override
            public void onPayResult(String s) {
                // For channel "15", the result is confirmed by querying the order status 3000 ms
                // later. The Handler is built on the thread that delivers onPayResult, so that
                // thread needs a Looper. The listener is notified through onPayCallback in every
                // branch; only the purchase tracking depends on the response.
                if ("15".equals(channelId)) {
                    new Handler()
                            .postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            String response = ApiClient.encodeBody(MergeSdkCore.getInstance().getOrderId(), 0);
                                            // Removes backslashes and the quotes around embedded
                                            // objects, so "{\"a\":1}" nested as a string becomes a
                                            // real object before parsing.
                                            response =
                                                    response
                                                            .replaceAll("\\\\", "")
                                                            .replaceAll("\"\\{", "\\{")
                                                            .replaceAll("\\}\"", "\\}");
                                            try {
                                                JSONObject json = new JSONObject(response);
                                                int status = json.optInt("code", 0);
                                                if (status == 1) {
                                                    MergeSdkCore.instance.onPayCallback(response, 0);
                                                } else {
                                                    MergeSdkCore.instance.onPayCallback("", 0);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 3000L);
                } else {
                    MergeSdkCore.instance.onPayCallback("", 0);
                }
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {
            }

            @Override
            public void onEnterGameResult() {
            }

            @Override
            public void onIDVerification() {
                LogUtil.e("onIDVerification......");
            }

            @Override
            public void onResult(int code, String message) {

                // Pay SDK codes -4, -3, -2 and -1 are remapped to -70, -50, -30 and -10; any other
                // code passes through unchanged. Mapping -1 to -10 also marks the SDK as
                // uninitialized inside notifyResult.
                switch (code) {
                    case -4:
                        MergeSdkCore.instance.notifyResult(-70, message);
                        return;
                    case -3:
                        MergeSdkCore.instance.notifyResult(-50, message);
                        return;
                    case -2:
                        MergeSdkCore.instance.notifyResult(-30, message);
                        return;
                    case -1:
                        MergeSdkCore.instance.notifyResult(-10, message);
                        return;
                    default:
                        MergeSdkCore.instance.notifyResult(code, message);
                }
            }
        });
        paySdk.wdPay(money, userName, serverName, serverId, roleName, roleId, roleLevel, itemName, itemId, billId, extendsInfo);
    }

    /**
     * Acts only when the token extension contains "{". It reads user/pwd, and during auto login it
     * also reads the channel code, sub-channel and Base64 "param" object. A missing "appid",
     * "cpLoginKey" or "cpPayKey" throws from getString, which skips the credential persistence
     * below.
     */
    private void saveLoginExtension(SDKToken loginToken) {
        String extension = loginToken.getExtension();

        if (extension.contains("{")) {
            try {
                JSONObject ex = new JSONObject(extension);
                this.username = ex.optString("user", "");
                this.password = ex.optString("pwd", "");


                if (this.autoLoginFlag) {
                    this.sdkChannelCode = ex.optInt("sdkChannelID", 0);
                    this.subChannelIdAlt = ex.optString("subChannelId");
                    this.extensionParam = ex.optString("param", "");
                    JSONObject extensionJson = new JSONObject(new String(Base64.decode(this.extensionParam, Base64.DEFAULT)));

                    this.gameAppId = extensionJson.getString("appid");
                    this.cpLoginKey = extensionJson.getString("cpLoginKey");
                    this.cpPayKey = extensionJson.getString("cpPayKey");
                }

                // Non-empty usernames are written to shared preferences and merged into loginList
                // so the next login can reuse them.
                if (!TextUtils.isEmpty(this.username)) {
                    SDKTools.setSharePreferences(this.activity, "user", this.username);
                    SDKTools.setSharePreferences(this.activity, "pwd", this.password);
                    SDKTools.update_loginList(
                            this.activity, this.loginList, this.username, this.password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * New-style order: only the merge order id and login payload are sent. Recording orderId here
     * is what lets payWithOrder put it back on payParams after signing.
     */
    private OrderParams buildMergeOrder(PayParams payParams) {
        OrderParams orderParams = new OrderParams();
        orderParams.setMergeOrder(payParams.getMergeOrderID());
        this.orderId = payParams.getMergeOrderID();
        orderParams.setYsdkLoginData(ysdkLoginData);
        return orderParams;
    }


    /**
     * Old-style order from the game's own values. uid comes from userId, so it is 0 before login.
     * Amounts are in hundredths; price 6 with buyNum 2 gives money 600 and total 1200.
     */
    private OrderParams buildOrderParams(PayParams payParams) {

        OrderParams orderParams = new OrderParams();
        orderParams.setIsClientPay("1");

        orderParams.setUid(Integer.parseInt(this.userId));

        orderParams.setNums(payParams.getBuyNum());
        orderParams.setMoney(payParams.getPrice() * 100);
        orderParams.setTotal(
                payParams.getPrice() * payParams.getBuyNum() * 100);

        orderParams.setGameOrder(payParams.getOrderID());
        orderParams.setProductID(payParams.getProductID());
        orderParams.setProductName(payParams.getProductName());
        orderParams.setRoleID(payParams.getRoleID());
        orderParams.setRoleName(payParams.getRoleName());
        orderParams.setRoleLevel(payParams.getRoleLevel());
        orderParams.setServerID(payParams.getServerID());
        orderParams.setServerName(payParams.getServerName());
        orderParams.setNotifyUrl(payParams.getPayNotifyUrl());
        orderParams.setExtension(payParams.getExtension());

        orderParams.setYsdkLoginData(ysdkLoginData);
        orderParams.setPayLevel(payParams.getPayLevel());
        return orderParams;
    }

    /**
     * Fills payParams with a user name and JSON extension in three stages, then routes the
     * payment. The first stage reads appid and keys from extensionParam. The second rewrites the
     * order's usExtension. The last chooses startPay or dispatchPay. Any JSONException ends the
     * whole method with result -30.
     */
    private void preparePay(final PayParams payParams) {
        // Runs the extension parsing again so the user, password and keys reflect the current
        // loginToken before the pay values are derived.
        saveLoginExtension(loginToken);
        LogUtil.d("paySdkChannelID:" + payParams.getPrice());
        LogUtil.d("3:" + payParams.getUsExtension());
        try {
            String extension;
            if(this.autoLoginFlag){

                if(!TextUtils.isEmpty(this.extensionParam)) {

                    JSONObject json = new JSONObject(new String(Base64.decode(this.extensionParam, Base64.DEFAULT)));
                    this.gameAppId = json.optString("appid");
                    this.cpLoginKey = json.optString("cpLoginKey");
                    this.cpPayKey = json.optString("cpPayKey");

                // For example, appId "1001", subChannelId "0" and sdk user id "abc" give
                // "1001_0_abc" (10 characters, kept whole). Anything over 30 characters keeps only
                // the first 30.
                String userName = appId + "_" + subChannelId + "_" + loginToken.getSdkUserID();
                if(userName.length() > 30){
                    userNameForPay = userName.substring(0,30);
                }else{
                    userNameForPay = userName;
                }

                    json.put("userName", userNameForPay);

                    json.put("payCooperation", sdkChannelId);
                    payParams.setUserName(userNameForPay);
                    payParams.setExtension(json.toString());
                }

            } else {
                // Outside auto login the extension is decoded without an emptiness check; only the
                // decoded text is checked before parsing.
                String extensionParam = new String(Base64.decode(this.extensionParam, Base64.DEFAULT));

                if (!TextUtils.isEmpty(extensionParam)) {
                    JSONObject json = new JSONObject(extensionParam);
                    this.gameAppId = json.optString("appid");
                    this.cpLoginKey = json.optString("cpLoginKey");
                    this.cpPayKey = json.optString("cpPayKey");

                    // The plugin route uses the SDK user name, or the SDK user id when that is
                    // empty. Other channels use the truncated composite name.
                    if (channelType == 2 && !"2".equals(this.channelId)) {
                        String sdkUsername = loginToken.getSdkUsername();

                        String userName;
                        if (TextUtils.isEmpty(sdkUsername)) {
                            userName = loginToken.getSdkUserID();
                        } else {
                            userName = loginToken.getSdkUsername();
                        }

                        json.put("userName", userName);
                        json.put("payCooperation", sdkChannelId);
                        payParams.setUserName(userName);
                        payParams.setExtension(json.toString());
                    } else {

                        String userName = appId + "_" + subChannelId + "_" + loginToken.getSdkUserID();
                        if(userName.length() > 30){
                            userNameForPay = userName.substring(0,30);
                        }else{
                            userNameForPay = userName;
                        }

                        json.put("userName", userNameForPay);

                        json.put("payCooperation", sdkChannelId);
                        payParams.setUserName(userNameForPay);
                        payParams.setExtension(json.toString());
                    }
                }
            }
            // usExtension comes from the order response, so this stage overrides whatever the
            // first stage produced when both apply.
            extension = payParams.getUsExtension();
            LogUtil.d("5:" + extension);
            if (!TextUtils.isEmpty(extension)) {
                // For channel "15" with an order-level channel other than 15, usExtension is
                // Base64 JSON that also carries the keys. In every other case it is read as plain
                // JSON and only the user name is added.
                if (sdkChannelId != 15 && "15".equals(channelId)) {
                    String extensionParam = new String(Base64.decode(extension, Base64.DEFAULT));

                    JSONObject json = new JSONObject(extensionParam);
                    this.gameAppId = json.optString("appid");
                    this.cpLoginKey = json.optString("cpLoginKey");
                    this.cpPayKey = json.optString("cpPayKey");

                    if (channelType == 2 && !"2".equals(this.channelId)) {
                        String sdkUsername = loginToken.getSdkUsername();

                        String userName;
                        if (TextUtils.isEmpty(sdkUsername)) {
                            userName = loginToken.getSdkUserID();
                        } else {
                            userName = loginToken.getSdkUsername();
                        }

                        json.put("userName", userName);
                        json.put("payCooperation", sdkChannelId);
                        payParams.setUserName(userName);
                        payParams.setExtension(json.toString());
                    } else {

                        String userName = appId + "_" + subChannelId + "_" + loginToken.getSdkUserID();
                        if(userName.length() > 30){
                            userNameForPay = userName.substring(0,30);
                        }else{
                            userNameForPay = userName;
                        }

                        json.put("userName", userNameForPay);

                        json.put("payCooperation", sdkChannelId);
                        payParams.setUserName(userNameForPay);
                        payParams.setExtension(json.toString());
                    }

                } else {
                    LogUtil.d("6:" + extension);
                    JSONObject json = new JSONObject(extension);
                    String sdkUsername = loginToken.getSdkUsername();

                    String userName;
                    if (TextUtils.isEmpty(sdkUsername)) {
                        userName = loginToken.getSdkUserID();
                    } else {
                        userName = loginToken.getSdkUsername();
                    }

                    json.put("userName", userName);
                    json.put("payCooperation", sdkChannelId);
                    payParams.setUserName(userName);
                    payParams.setExtension(json.toString());
                }
            }

            // Channel "15" with an order-level channel other than 15 pays through CyvaTixPaySDK
            // with the keys gathered above. Other cases depend on the account/password flag.
            if (sdkChannelId != 15 && "15".equals(channelId)) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startPay(payParams, MergeSdkCore.this.gameAppId, MergeSdkCore.this.cpLoginKey, MergeSdkCore.this.cpPayKey);
                    }
                });
            } else {
                // Under the account/password flow, empty appid and both keys mean the order
                // carries its own extension, so the payment goes through dispatchPay. Otherwise a
                // fresh JSON object is built and the payment goes through startPay.
                if (TextUtils.equals( this.checkAccountPwdFlag, "1")) {
                    JSONObject json;
                    if (TextUtils.isEmpty(this.gameAppId) && TextUtils.isEmpty(this.cpLoginKey) && TextUtils.isEmpty(this.cpPayKey)) {
                        // An empty usExtension makes this constructor throw JSONException, which
                        // ends in the -30 result below.
                        json = new JSONObject(extension);
                        String sdkUsername = loginToken.getSdkUsername();

                        String userName;
                        if (TextUtils.isEmpty(sdkUsername)) {
                            userName = loginToken.getSdkUserID();
                        } else {
                            userName = loginToken.getSdkUsername();
                        }

                        json.put("userName", userName);
                        json.put("payCooperation", sdkChannelId);
                        payParams.setUserName(userName);
                        payParams.setExtension(json.toString());
                        dispatchPay(payParams);
                    } else {
                        json = new JSONObject();
                        if (channelType == 2 && !"2".equals(this.channelId)) {
                            String sdkUsername = loginToken.getSdkUsername();

                            String userName;
                            if (TextUtils.isEmpty(sdkUsername)) {
                                userName = loginToken.getSdkUserID();
                            } else {
                                userName = loginToken.getSdkUsername();
                            }

                            json.put("userName", userName);
                            json.put("payCooperation", sdkChannelId);
                            payParams.setUserName(userName);
                            payParams.setExtension(json.toString());
                        } else {

                            String userName = appId + "_" + subChannelId + "_" + loginToken.getSdkUserID();
                            if(userName.length() > 30){
                                userNameForPay = userName.substring(0,30);
                            }else{
                                userNameForPay = userName;
                            }

                            json.put("userName", userNameForPay);
                            json.put("payCooperation", sdkChannelId);
                            payParams.setUserName(userNameForPay);
                            payParams.setExtension(json.toString());
                        }


                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                startPay(payParams, MergeSdkCore.this.gameAppId, MergeSdkCore.this.cpLoginKey, MergeSdkCore.this.cpPayKey);
                            }
                        });
                    }
                } else {
                    dispatchPay(payParams);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(-30, "支付参数错误");
        }
    }

    /**
     * Rejects empty text, text that is not JSON, and responses whose "code" is 0 or missing; any
     * other code counts as valid. "msg" is copied into initErrorMessage before the code is judged,
     * so {"code":1,"msg":""} returns true and leaves an empty error message.
     */
    private boolean checkResponseValid(String response) {
        boolean result = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                int status = json.optInt("code", 0);
                this.initErrorMessage = json.optString("msg");
                if (status == 0) {
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
            result = true;
        }
        return result;
    }

    /**
     * For example, {"data":"{\"x\":1}"} becomes {"data":{"x":1}}. The method returns channelType,
     * which keeps its previous value when the text does not parse or "code" is not 1.
     */
    private int parseInitResponse(String response) {
        // JSON objects nested as escaped strings are unwrapped before parsing
        response =
                response.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
        try {

            JSONObject json = new JSONObject(response);
            int status = json.optInt("code", 0);

            if (status == 1) {
                JSONObject data = json.optJSONObject("data");
                // A missing "sdkChannelID" gives 0, which falls on the non-plugin route everywhere
                // channelType is tested against 2.
                channelType = data.optInt("sdkChannelID", 0);


                subChannelIdLogin = data.optString("subChannelId");
                LogUtil.d("subChannel:" + subChannelIdLogin);
                subChannelIdPay = data.optString("subChannelId");
                sdkChannelId = data.optInt("sdkChannelID", 0);
                sdkChannelCode = data.optInt("sdkChannelID", 0);
                subChannelIdAlt = data.optString("subChannelId");
                extensionParam=data.optString("extension");
                if ("15".equals(channelId)) {
                    this.checkAccountPwdFlag = data.optString("isCheckAccountPwd", "0");
                }
                updateFlag=data.optString("isUpdate","");
                String isUpdateGame = data.optString("isUpdateGame", "");

                // updateURL is Base64 in the response and is decoded only when "isUpdateGame" is
                // "1". A decoded non-empty URL is what triggers the dialogs below.
                if ("1".equals(isUpdateGame)) {
                    updateUrl = new String(Base64.decode(data.optString("updateURL", ""), Base64.DEFAULT));
                }
                // Credentials in the init response replace the cached ones, including with empty
                // strings when absent. A non-empty user is also saved into the remembered account
                // list.
                username = data.optString("user", "");
                password = data.optString("pwd", "");
                if (!TextUtils.isEmpty(username)) {
                    SDKTools.update_loginList(activity, loginList,username,password);
                }

                // Depends on setupActivity having read both tracker ids from meta-data before the
                // init response arrives.
                if (!TextUtils.isEmpty(gdtActionSetId) && !TextUtils.isEmpty(gdtSecretKey)) {
                    LogUtil.d("gdtActionSetId:" + gdtActionSetId);
                    GdtTracker.getInstance().init(activity, gdtActionSetId, gdtSecretKey);
                }

                String adExtension = data.optString("adExtension");
                if(!TextUtils.isEmpty(adExtension)){
                    new String(Base64.decode(adExtension, Base64.DEFAULT));
                }

                if (!TextUtils.isEmpty(this.updateUrl)) {
                    this.updateRequired = true;
                }

                if (this.updateRequired) {
                    if("1".equals(updateFlag)){
                        showNoticeDialog();
                    }else{
                        showUpdateDialog();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelType;
    }

    /**
     * Both dispatchers are always initialized, and the plugin pair additionally only on its route.
     * Any exception is caught and printed, so a failing plugin does not stop the others that
     * already started.
     */
    public void initPlugins() {
        try {
            PlatformDispatcher.getInstance(activity).init(activity);
            PayDispatcher.getInstance(activity).init(activity);

            if (channelType == 2 && !"2".equals(channelId)) {
                LogUtil.i("initPlg......");
                this.platformPlugin.init(activity);
                this.payPlugin.init(activity);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order: pending update, missing init, existing session (result 90),
     * emergency mode, and then the account/password flow. Each earlier check returns before the
     * later ones are reached.
     */
    public void login() {
        LogUtil.d("login start");
        if (updateRequired) {
            if ("1".equals(updateFlag)) {
                showNoticeDialog();
            } else {
                showUpdateDialog();
            }
            return;
        }

        if (!initialized) {
            showInitErrorDialog();
            return;
        }

        if (loggedIn && loginToken != null) {
            notifyResult(90, "用户已登录！");
            return;
        }

        if (this.metaBundle.getBoolean("game_emergency", false)) {
            if (channelType == 2 && !"2".equals(this.channelId)) {
                LogUtil.d("pUser6kw.login");
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MergeSdkCore.this.platformPlugin.login();
                    }
                });
                return;
            }
            // With no cached user name, the credentials saved by saveLoginExtension are loaded
            // from shared preferences. An empty result falls back to the login dialog here and to
            // dispatchLogin in the branch below.
            if (TextUtils.isEmpty(this.username)) {
                this.username = SDKTools.getStringKeyForValue(this.activity, "user");
                this.password = SDKTools.getStringKeyForValue(this.activity, "pwd");
            }

            if (TextUtils.isEmpty(this.username)) {
                showLoginDialog();
            } else {
                autoLogin();
            }
        } else {
            LogUtil.d("isCheckAccountPwd:" + this.checkAccountPwdFlag);
            if ("1".equals(this.checkAccountPwdFlag)) {
                if (channelType == 2 && !"2".equals(this.channelId)) {
                    LogUtil.d("pUser6kw.login");
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            MergeSdkCore.this.platformPlugin.login();
                        }
                    });
                    return;
                }
                if (TextUtils.isEmpty(this.username)) {
                    this.username = SDKTools.getStringKeyForValue(this.activity, "user");
                    this.password = SDKTools.getStringKeyForValue(this.activity, "pwd");
                }

                if (TextUtils.isEmpty(this.username)) {
                    dispatchLogin();
                } else {
                    autoLogin();
                }
            } else {
                dispatchLogin();
            }
        }
    }

    /**
     * Refused with -40 when no session exists. The plugin route calls ChannelPlugin.logout
     * directly; the other route posts PlatformDispatcher.logout to the main thread, whichever flow
     * is active.
     */
    public void logout() {
        LogUtil.d("logout start");
        if (!initialized) {
            showInitErrorDialog();
            return;
        }

        if (!loggedIn) {
            notifyResult(-40, "用户未登录");
        } else if ("1".equals(this.checkAccountPwdFlag)) {
            if (channelType == 2 && !"2".equals(this.channelId)) {
                LogUtil.d("dengchu ");
                this.platformPlugin.logout();
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PlatformDispatcher.getInstance(MergeSdkCore.this.activity).logout();
                    }
                });
            }
        } else if (channelType == 2 && !"2".equals(this.channelId)) {
            this.platformPlugin.logout();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).logout();
                }
            });
        }
    }

    /**
     * Forwards an exit event to the registered listener.
     */
    public void notifyExit() {
        for (IListener listener : this.listeners) {
            listener.onExit();
        }
    }

    /**
     * Queued lifecycle tasks run first, then initialized is set so later lifecycle calls flush at
     * once. A pending update shows its dialog. Otherwise, on channel "15" outside channel type 2
     * with the account/password flag and both credentials present, the credentials are saved and
     * autoLogin starts one second later.
     */
    public void onInitSuccess() {
        this.callbackQueue.flush();
        this.initialized = true;

        for (IListener listener : this.listeners) {
            listener.onInit();
            LogUtil.e("init success!!!");
        }
        LogUtil.d("isShowUpdateDialog:" + updateRequired);
        if (this.updateRequired) {

            if ("1".equals(updateFlag)) {
                showNoticeDialog();
            } else {
                showUpdateDialog();
            }
        } else if (channelType != 2
                && TextUtils.equals(this.checkAccountPwdFlag, "1")
                && TextUtils.equals( this.channelId, "15")
                && !TextUtils.isEmpty(this.username)
                && !TextUtils.isEmpty(this.password)) {
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SDKTools.setSharePreferences(activity, "user", MergeSdkCore.this.username);
                    SDKTools.setSharePreferences(activity, "pwd", MergeSdkCore.this.password);
                    MergeSdkCore.this.checkAccountPwdFlag = "1";
                    autoLogin();
                }
            }, 1000);
        }

    }

    /**
     * Re-runs doLogin after a 500 ms delay on the main looper.
     */
    public void restartLogin() {
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doLogin();
            }
        }, 500);
    }

    /**
     * Clears the session and the doLogin and auto-login markers. Until doLogin runs again,
     * dispatchPay sends payments to PayPlugin.
     */
    public void onLogoutSuccess() {
        loggedIn=false;
        loginToken=null;

        gameInitDone=false;
        autoLoginFlag=false;
        showToast("登出成功");
        for (IListener listener : MergeSdkCore.this.listeners) {
            listener.onLogout();
        }
    }

    /**
     * The three panel openers share one pattern: init check, then the PlatformDispatcher call
     * posted to the main thread.
     */
    public void openPanelOne() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).openPanelOne();
                }
            });
        }
    }

    public void openPanelTwo() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).openPanelTwo();
                }
            });
        }
    }

    public void openPanelThree() {
        if (!initialized) {
            showInitErrorDialog();
        } else {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).openPanelThree();
                }
            });
        }
    }

    /**
     * Runs immediately on the calling thread, without the init check the panel methods perform.
     */
    public void runPlatformAction() {
        PlatformDispatcher.getInstance(this.activity).runAction();
    }

    public String getInitResponse() {
        return this.initResponse;
    }

    /**
     * Stamps the current userId onto the order, then stores and returns the raw sign response. It
     * returns null only when the SDK is not initialized.
     */
    public String signOrder(OrderParams orderParams) {
        if (!initialized) {
            showInitErrorDialog();
            return null;
        }
        orderParams.setUid(Integer.parseInt(this.userId));
        this.orderSign = ApiClient.createSign(orderParams);
        return this.orderSign;
    }

    /**
     * Returns the new order id, or "" after any refusal or failure. A ratio of 0 is rejected, and
     * any other ratio is forced to 10 (5 becomes 10). On code 1 the server's orderID and
     * usExtension are written back into payParams.
     */
    public String createOrder(PayParams payParams) {
        String newOrderId = "";
        if (!initialized) {
            showInitErrorDialog();
            return newOrderId;
        }
        if (!loggedIn) {
            notifyResult(-40, "用户未登录");
            return newOrderId;
        }

        if (payParams.getRatio() == 0) {
            notifyResult(-50, "ratio不能是0");
            return newOrderId;
        }
        if (payParams.getRatio() != 10) {
            payParams.setRatio(10);
        }
        String result = signOrder(buildOrderParams(payParams));
        if (result == null) {
            LogUtil.e("获取订单失败,result:" + result);
            notifyResult(-50, "获取订单失败,result:" + result);
        } else {
            try {
                JSONObject data = new JSONObject(result);
                JSONObject orderJson = data.optJSONObject("data");
                int status = data.optInt("code", 0);
                if (status == 1) {
                    LogUtil.e("获取订单成功,result:" + result);
                    newOrderId = orderId = orderJson.optString("orderID");
                    String usExtension = orderJson.optString("usExtension");
                    payParams.setOrderID(newOrderId);
                    payParams.setExtension(usExtension);
                } else {
                    String msg = data.optString("msg", "获取订单失败");
                    notifyResult(-50, "获取订单失败");
                    LogUtil.e("获取订单失败. state = " + status + "; msg = " + msg);
                }
            } catch (JSONException e) {
                LogUtil.e("获取订单异常,result:" + result);
                e.printStackTrace();
            }
        }
        return newOrderId;
    }

    /**
     * The decision is made inside the posted task, so it uses gameInitDone as it stands when the
     * task runs on the main thread.
     */
    private void dispatchPay(final PayParams payParams) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (MergeSdkCore.this.gameInitDone) {
                    PayDispatcher.getInstance(MergeSdkCore.this.activity).pay(payParams);
                } else {
                    MergeSdkCore.this.payPlugin.pay(payParams);
                }
            }
        });
    }

    /**
     * Passes straight through to ApiClient.encodeBody.
     */
    public String encodeRequest(String param, int type) {
        return ApiClient.encodeBody(param, type);
    }

    /**
     * Ignored until an activity is bound. Otherwise it is queued and forwarded at once only if
     * init has completed.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (this.activity != null) {
            this.callbackQueue.add(new CallbackTask() {
                @Override
                public void execute() {
                    LogUtil.d("onActivityResult!!!");
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).onActivityResult(requestCode, resultCode, data);
                }
            });
            if (this.initialized) {
                this.callbackQueue.flush();
            }
        }
    }

    /**
     * Every result is shown as a toast first. State -10 also marks the SDK uninitialized and
     * records the message for the retry dialog, and then the listener receives the state and text.
     */
    public void notifyResult(int state, String result) {
        showToast(result);
        if (state == -10) {
            this.initialized = false;
            this.initErrorMessage = result;
            LogUtil.e("init faile!!!" + initErrorMessage);
        }
        for (IListener listener : MergeSdkCore.this.listeners) {
            listener.onResult(state, result);
        }
    }

    /**
     * Queued like the other lifecycle calls, so permission results that arrive before init are
     * replayed in order by onInitSuccess.
     */
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("wdonRequestPermissionsResult!!!");
                PlatformDispatcher.getInstance(MergeSdkCore.this.activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    /**
     * Only logs and queues the forward; the dispatcher sees onCreate when init completes or
     * immediately if it already has.
     */
    public void onCreate(final Activity activity) {
        Log.d("MergeSDK", "onCreate:" + activity);

        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("onCreate!!!");
                PlatformDispatcher.getInstance(activity).onCreate(activity);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    /**
     * Binding a different activity finishes the previous one first. metaBundle must already be
     * loaded by initialize(). "SHOW_LOG" defaults to the debug argument, and the tracker ids are
     * read before permissions and init start.
     */
    public void setupActivity(Activity activity, Boolean debug) {
        if ((this.activity != null) && (!this.activity.equals(activity))) {
            Log.d("MergeSDK", "Warning!Reduplicate game activity was detected.Activity will finish immediately!");
            this.activity.finish();
        }
        this.activity = activity;
        onCreate(this.activity);

        this.loginList = SDKTools.getLoginListFromSharePreferences(this.activity);

        this.logEnabled = this.metaBundle.getBoolean("SHOW_LOG", debug);
        if (SDKTools.getMetaData(activity, "subChannelId") == null) {
            this.subChannelId = "0";
            this.subChannelIdPay = "0";
            this.subChannelIdAlt = "0";
            this.subChannelIdLogin = "0";
        } else {
            this.subChannelId = SDKTools.getMetaData(activity, "subChannelId");
            this.subChannelIdPay = SDKTools.getMetaData(activity, "subChannelId");
            this.subChannelIdAlt = SDKTools.getMetaData(activity, "subChannelId");
            this.subChannelIdLogin = SDKTools.getMetaData(activity, "subChannelId");
        }

        this.gdtActionSetId = SDKTools.getMetaData(activity, "GDTActionSetId");
        this.gdtSecretKey = SDKTools.getMetaData(activity, "GDTSecretKey");

        Log.e("MergeSDK", "" + this.logEnabled);
        this.requestPermissionsThenInit();
    }

    /**
     * The context must be an Activity, because both plugins are built from it by cast. sdkParams
     * is stored before setDeveloperInfo runs, since channelId is derived from that field.
     */
    public void initialize(Context context, String appId, String appKey) {
        ConfigManager.getInstance().init(context);
        this.sdkParams = ConfigManager.getInstance().loadSdkParams(context);
        setDeveloperInfo(appId, appKey, this.sdkParams);
        this.metaBundle = ConfigManager.getInstance().loadMetaBundle(context);
        this.platformPlugin = new ChannelPlugin((Activity) context);
        this.payPlugin = new PayPlugin((Activity) context);
    }

    /**
     * Same guard as onActivityResult: nothing is queued while no activity is bound.
     */
    public void onNewIntent(final Intent intent) {
        if (this.activity != null) {
            this.callbackQueue.add(new CallbackTask() {
                @Override
                public void execute() {
                    LogUtil.d("onNewIntent!!!");
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).onNewIntent(intent);
                }
            });
            if (this.initialized) {
                this.callbackQueue.flush();
            }
        }
    }

    /**
     * Queued and replayed with the other lifecycle events when init completes.
     */
    public void onConfigurationChanged(final Configuration config) {
        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("wdonConfigurationChanged!!!");
                PlatformDispatcher.getInstance(MergeSdkCore.this.activity).onConfigurationChanged(config);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    /**
     * The Bundle reaches the dispatcher only when the queue is flushed, so before init it is
     * delivered later, not during the save call.
     */
    public void onSaveInstanceState(final Bundle outState) {
        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("wdonSaveInstanceState!!!");
                PlatformDispatcher.getInstance(MergeSdkCore.this.activity).onSaveInstanceState(outState);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    /**
     * Only the first non-null listener is kept; once one is registered, every later listener is
     * ignored, even a different one.
     */
    public void addListener(IListener listener) {
        if (!listeners.contains(listener) && this.listeners.size() == 0
                && listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Signs an order, copies the server's order data into payParams, and hands it to preparePay.
     * isOldPay sends the game's own values through signOrder. Otherwise only the merge order id
     * goes through signPayOrder and the server supplies the product, price and role. A ratio of 0
     * is refused here with -40.
     */
    public void payWithOrder(PayParams payParams, boolean isOldPay) {
        if (!initialized) {
            showInitErrorDialog();
            return;
        }

        if (!loggedIn) {
            notifyResult(-40, "用户未登录");
            return;
        }

        if (payParams.getRatio() == 0) {
            notifyResult(-40, "ratio不能是0");
            return;
        }

        if (isOldPay) {
            String result = signOrder(buildOrderParams(payParams));
            if (result == null) {
                LogUtil.e("获取订单失败,result:" + result);
                notifyResult(-50, "获取订单失败,result:" + result);
                return;
            }
            try {
                JSONObject data = new JSONObject(result);
                JSONObject orderJson = data.optJSONObject("data");
                int status = data.optInt("code", 0);
                if (status == 1) {
                    LogUtil.e("获取订单成功,result:" + result);
                    orderId = orderJson.optString("orderID");
                    String extension = orderJson.optString("extension");
                    payParams.setOrderID(orderId);
                    payParams.setExtension(extension);
                    payParams.setUsExtension(orderJson.optString("usExtension"));
                    sdkChannelId = orderJson.optInt("sdkChannelID", 0);
                    subChannelIdPay = orderJson.optString("subChannelId");
                    // The notify URL arrives Base64-encoded and is stored decoded.
                    payParams.setPayNotifyUrl(new String(Base64.decode(orderJson.optString("notifyUrl"), Base64.DEFAULT)));
                    GdtTracker.getInstance().trackCheckout(payParams.getProductName(), payParams.getProductName(), payParams.getProductID(), payParams.getBuyNum(), payParams.getProductName(), true);
                } else {
                    String msg = data.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        notifyResult(-50, data.optString("msg"));
                        // The server's token-verification failure message also logs the player
                        // out, in addition to the -50 result.
                        if ("令牌校验失败".equals(data.optString("msg"))) {
                            logout();
                        }
                    } else {
                        notifyResult(-50, "获取订单失败");
                    }
                    LogUtil.e("获取订单失败. state = " + status + "; msg = " + data.optString("msg", "获取订单失败"));
                    return;
                }
            } catch (JSONException e) {
                LogUtil.e("获取订单异常,result:" + result);
                e.printStackTrace();
                return;
            }
        } else {
            String pResult = signPayOrder(buildMergeOrder(payParams));
            if (pResult == null) {
                LogUtil.e("获取订单失败,result:" + pResult);
                notifyResult(-50, "获取订单失败,result:" + pResult);
                return;
            }
            try {
                JSONObject data = new JSONObject(pResult);
                JSONObject orderJson = data.optJSONObject("data");
                int status = data.optInt("code", 0);

                if (status == 1) {
                    LogUtil.e("获取订单成功,result:" + pResult);
                    String extension = orderJson.optString("extension");
                    // orderId was recorded by buildMergeOrder before signing, so the merge order
                    // id is reused as the payment's order id.
                    payParams.setOrderID(orderId);
                    LogUtil.d("orderID: " + orderId);
                    payParams.setExtension(extension);
                    payParams.setProductID(orderJson.optString("productID"));
                    payParams.setProductName(orderJson.optString("productName"));
                    // money is in hundredths; "600" becomes a price of 6.0. nums must be an
                    // integer string.
                    payParams.setPrice(Float.parseFloat(orderJson.optString("money")) / 100.0F);
                    payParams.setBuyNum(Integer.parseInt(orderJson.optString("nums")));
                    payParams.setRoleID(orderJson.optString("roleID"));
                    payParams.setRoleName(orderJson.optString("roleName"));
                    payParams.setRoleLevel(orderJson.optString("roleLevel"));
                    payParams.setServerID(orderJson.optString("serverID"));
                    payParams.setServerName(orderJson.optString("serverName"));

                    payParams.setRatio(10);
                    sdkChannelId = orderJson.optInt("sdkChannelID", 0);
                    subChannelIdPay = orderJson.optString("subChannelId");
                    payParams.setUsExtension(orderJson.optString("usExtension"));
                    payParams.setPayLevel(orderJson.optString("payLevel"));
                    payParams.setPayNotifyUrl(new String(Base64.decode(orderJson.optString("notifyUrl"), Base64.DEFAULT)));
                    GdtTracker.getInstance().trackCheckout(payParams.getProductName(), payParams.getProductName(), payParams.getProductID(), payParams.getBuyNum(), payParams.getProductName(), true);
                } else {
                    String msg = data.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        notifyResult(-50, data.optString("msg"));
                        if ("令牌校验失败".equals(data.optString("msg"))) {
                            logout();
                        }
                    } else {
                        notifyResult(-50, "获取订单失败");
                    }
                    LogUtil.e("获取订单失败. state = " + status + "; msg = " + data.optString("msg", "获取订单失败"));
                    return;
                }
            } catch (JSONException e) {
                LogUtil.e("获取订单异常,result:" + pResult);
                e.printStackTrace();
                return;
            }
        }
        // Reached only when a code 1 response was parsed; every failure above returns first.
        preparePay(payParams);
    }

    /**
     * Needs init but not login. The share request is posted to ShareDispatcher on the main thread.
     */
    public void share(final ShareParams shareParams) {
        if (!initialized) {
            showInitErrorDialog();
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareDispatcher.getInstance().share(shareParams);
            }
        });

    }

    /**
     * Requires a session. The user id and name are taken from loginToken. The plugin receives the
     * data directly on its route, and the dispatcher always receives it on the main thread. The
     * ApiClient request and response handling then run on the calling thread.
     */
    public void submitExtraData(final UserExtraData extraData) {
        LogUtil.d("submitExtraData start");
        if (!loggedIn) {
            notifyResult(-40, "用户未登录");
            return;
        }

        extraData.setUserID(this.loginToken.getUserID());
        extraData.setUserName(this.loginToken.getSdkUsername());
        if (channelType == 2 && !"2".equals(channelId)) {
            this.platformPlugin.submitExtraData(extraData);
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PlatformDispatcher.getInstance(MergeSdkCore.this.activity).submitExtraData(extraData);

            }
        });

        String res = ApiClient.buildExtraDataRequest(extraData);
        handleExtraDataResponse(res, extraData);
    }

    /**
     * Waits 500 ms, logs in with the JSON credentials in the background, and delivers the token to
     * onLoginResult on the main thread.
     */
    public class AutoLoginTask extends AsyncTask<String, Void, SDKToken> {
        AutoLoginTask() {
        }

        @Override
        protected SDKToken doInBackground(String... params) {
            String loginData = params[0];
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return ApiClient.loginWithPassword(loginData);
        }

        @Override
        protected void onPostExecute(SDKToken result) {
            MergeSdkCore.this.onLoginResult(result);
        }
    }

    /**
     * Under the account/password flow a failure only shows a toast; otherwise it reports -60 to
     * the listener. On success the listener gets the token before saveLoginExtension runs. The
     * registration event fires only for reg 1 with next-day 0, and the next-day event only for the
     * reverse.
     */
    public void onLoginResult(SDKToken loginToken) {

        if (!loginToken.isSuc()) {
            if ("1".equals(this.checkAccountPwdFlag)) {
                showToast("登录失败:" + loginToken.getErrorMsg());
            } else {
                LogUtil.e("验证失败:" + loginToken.getErrorMsg());
                notifyResult(-60, "msg:" + loginToken.getErrorMsg());
            }
            return;
        }

        this.sdkUserId = loginToken.getSdkUserID();
        this.userId = loginToken.getUserID();
        this.token6k = loginToken.get6kToken();
        this.loginToken = loginToken;
        this.regFlag = loginToken.getIsReg();
        this.nextDayLoginFlag = loginToken.getIsNextDayLogin();
        this.loggedIn = true;
        for (IListener listener : this.listeners) {
            listener.onLoginResult(loginToken);
        }
        saveLoginExtension(this.loginToken);
        showToast("登录成功!");


        if (this.regFlag == 1 && this.nextDayLoginFlag == 0) {
            LogUtil.d("GDTUtil!!!" + this.regFlag);
            GdtTracker.getInstance().trackRegister();
        }
        if (this.nextDayLoginFlag == 1 && this.regFlag == 0) {
            LogUtil.d("GDTUtil0000!!!" + this.nextDayLoginFlag);
            GdtTracker.getInstance().trackNextDayLogin();
        }

    }

    /**
     * mainHandler is assigned in the constructor, so tasks are posted to the main queue, not run
     * inline, even when called on the main thread.
     */
    public void runOnMainThread(Runnable task) {
        if (this.mainHandler != null) {
            this.mainHandler.post(task);
        } else if (this.activity != null) {
            this.activity.runOnUiThread(task);
        }
    }

    /**
     * Forwards the parameter only while initialized and not logged in; a logged-in session makes
     * it do nothing.
     */
    public void sendToPlatform(final String param) {
        if (!initialized) {
            showInitErrorDialog();
        } else if (!loggedIn) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PlatformDispatcher.getInstance(MergeSdkCore.this.activity).sendParam(param);
                }
            });
        }
    }

    /**
     * Unwraps nested JSON strings the same way as parseInitResponse. On code 1, data type "2"
     * reports a created role and "4" a level-up with the level parsed as an integer. On failure
     * the token-verification message also logs the player out.
     */
    public void handleExtraDataResponse(String s, final UserExtraData extraData) {
        s = s.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
        try {
            JSONObject json = new JSONObject(s);
            int status = json.optInt("code", 0);
            if (status == 1) {
                if (extraData.getDataType().equals("2")) {
                    GdtTracker.getInstance().trackCreateRole(extraData.getRoleName());
                }
                if (extraData.getDataType().equals("4")) {
                    GdtTracker.getInstance().trackLevelUp(Integer.parseInt(extraData.getRoleLevel()));
                }
            } else {
                if (!TextUtils.isEmpty(json.optString("msg"))) {
                    showToast(json.optString("msg"));
                    if ("令牌校验失败".equals(json.optString("msg"))) {
                        MergeSdkCore.this.logout();
                    }
                } else {
                    showToast("提交角色信息失败！！");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * channelId is taken from the stored sdkParams field, not the argument; without a
     * "MERGE_CHANNEL" key it becomes "2", which keeps the plugin route off. Only the log line uses
     * the argument.
     */
    public void setDeveloperInfo(String appId, String appKey, SDKParams sdkParams) {
        this.appId = appId;
        this.appKey = appKey;
        channelId = this.sdkParams != null && this.sdkParams.contains("MERGE_CHANNEL") ? this.sdkParams.getString("MERGE_CHANNEL") : "2";
        Log.i("MergeSDK", "developInfo:" + (sdkParams == null ? null : sdkParams.toJSONString()));
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.autoLoginFlag = isAutoLogin;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Unlike signOrder it does not stamp userId, so the merge order carries only what
     * buildMergeOrder set.
     */
    public String signPayOrder(OrderParams orderParams) {
        if (!initialized) {
            showInitErrorDialog();
            return null;
        }
        this.orderSign = ApiClient.createPaySign(orderParams);
        return this.orderSign;
    }

    /**
     * On the plugin route the plugin is told directly and nothing is queued. Otherwise the
     * dispatcher call waits in the queue like the other lifecycle events.
     */
    public void onDestroy(final Activity activity) {
        if (channelType == 2 && !"2".equals(this.channelId)) {
            this.platformPlugin.onDestroy(activity);
        } else {
            this.callbackQueue.add(new CallbackTask() {
                @Override
                public void execute() {
                    LogUtil.d("onDestroy!!!");
                    PlatformDispatcher.getInstance(activity).onDestroy(activity);
                }
            });
            if (this.initialized) {
                this.callbackQueue.flush();
            }
        }
    }

    /**
     * The payload is kept for later orders before verification starts. The verified token then
     * takes the same onLoginResult path as auto login.
     */
    public void verifyToken(String loginData) {
        this.ysdkLoginData = loginData;
        new TokenVerifyTask().execute(loginData);
    }

    /**
     * Verifies the stored login payload in the background and passes the token to onLoginResult on
     * the main thread.
     */
    class TokenVerifyTask extends AsyncTask<String, Void, SDKToken> {
        TokenVerifyTask() {
        }

        @Override
        protected SDKToken doInBackground(String... params) {
            String loginData = params[0];
            return ApiClient.verifyToken(loginData);
        }

        @Override
        protected void onPostExecute(SDKToken result) {
            MergeSdkCore.this.onLoginResult(result);
        }
    }

    /**
     * Tracks a purchase only when the response's "payResult" is 1. The toast depends only on idx
     * (1 for consumption, anything else for recharge). The listener receives the current orderId
     * even when result is empty.
     */
    public void onPayCallback(String result, int idx) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject data = new JSONObject(result);
                JSONObject payData = data.optJSONObject("data");
                int status = payData.optInt("payResult", 0);
                if (status == 1) {
                    String total = payData.optString("total");
                    GdtTracker.getInstance().trackPurchase(total, this.orderId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (idx == 1) {
            showToast("消费成功");
        } else {
            showToast("充值成功");
        }

        for (IListener listener : MergeSdkCore.this.listeners) {
            listener.onPayResult(this.orderId);
        }
    }

    /**
     * Falls back to "1" when SDKParams is missing or has no GAME_VERSION.
     */
    public String getGameVersion() {
        if (this.sdkParams != null && this.sdkParams.contains("GAME_VERSION")) {
            return this.sdkParams.getString("GAME_VERSION");
        }
        return "1";
    }

    /**
     * Unlike onResume and onDestroy, the plugin route also queues the dispatcher call, so both
     * sides receive the pause.
     */
    public void onPause(final Activity activity) {
        if (channelType == 2 && !"2".equals(this.channelId)) {
            this.platformPlugin.onPause(activity);
        }

        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("onPause!!!");
                PlatformDispatcher.getInstance(activity).onPause(activity);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    /**
     * Posts the user info to the dispatcher on the main thread once init has completed.
     */
    public void submitUserInfo(final String userInfo) {
        if (!initialized) {
            showInitErrorDialog();
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PlatformDispatcher.getInstance(MergeSdkCore.this.activity).submitUserInfo(userInfo);
            }
        });
    }

    public int getNextDayLoginFlag() {
        return this.nextDayLoginFlag;
    }

    /**
     * Queued and replayed like the other lifecycle events.
     */
    public void onRestart(final Activity activity) {
        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("onRestart!!!");
                PlatformDispatcher.getInstance(activity).onRestart(activity);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    /**
     * Every message is logged. A toast appears only with a bound activity and "SHOW_TOAST" not set
     * to false, and metaBundle must be loaded. The toast is created empty and filled with setText
     * on the main thread.
     */
    public void showToast(final String msg) {
        LogUtil.e("" + msg);
        if ((this.activity != null) && (this.metaBundle.getBoolean("SHOW_TOAST", true))) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(MergeSdkCore.this.activity, null, Toast.LENGTH_SHORT);
                    toast.setText(msg);
                    toast.show();
                }
            });
        }
    }

    public int getRegFlag() {
        return this.regFlag;
    }

    /**
     * Does nothing until an activity is bound. The tracker resumes only after init. The plugin
     * route is called directly, while the other route goes through the queue.
     */
    public void onResume(final Activity activity) {
        LogUtil.d("onResume!!!" + this.activity);
        if (this.activity != null) {
            if (this.initialized) {
                GdtTracker.getInstance().onResume();
            }
            if (channelType == 2 && !"2".equals(this.channelId)) {
                LogUtil.d("onResume!!!");
                this.platformPlugin.onResume(activity);
            } else {
                this.callbackQueue.add(new CallbackTask() {
                    @Override
                    public void execute() {
                        LogUtil.d("onResume!!!");
                        PlatformDispatcher.getInstance(activity).onResume(activity);
                    }
                });
                if (this.initialized) {
                    this.callbackQueue.flush();
                }
            }
        }
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Queued and replayed like the other lifecycle events.
     */
    public void onStart(final Activity activity) {
        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("onStart!!!");
                PlatformDispatcher.getInstance(activity).onStart(activity);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Queued and replayed like the other lifecycle events.
     */
    public void onStop(final Activity activity) {
        this.callbackQueue.add(new CallbackTask() {
            @Override
            public void execute() {
                LogUtil.d("onStop!!!");
                PlatformDispatcher.getInstance(activity).onStop(activity);
            }
        });
        if (this.initialized) {
            this.callbackQueue.flush();
        }
    }

    public String getChannelId() {
        return this.channelId;
    }

    public Bundle getMetaBundle() {
        return this.metaBundle;
    }

    public String getOrderSign() {
        return this.orderSign;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public int getSdkChannelId() {
        return this.sdkChannelId;
    }

    /**
     * Returns the pay copy of the sub-channel, the one that order responses overwrite.
     */
    public String getSubChannelId() {
        return this.subChannelIdPay;
    }

    public SDKParams getSdkParams() {
        return this.sdkParams;
    }

    public SDKToken getLoginToken() {
        return this.loginToken;
    }

    public String getSdkUserId() {
        return this.sdkUserId;
    }

    /**
     * A SDK_VERSION_CODE entry replaces the cached default, so later calls keep that value.
     */
    public String getSdkVersion() {
        if (this.sdkParams != null && this.sdkParams.contains("SDK_VERSION_CODE")) {
            this.sdkVersion = this.sdkParams.getString("SDK_VERSION_CODE");
        }
        return this.sdkVersion;
    }

    public int getChannelType() {
        return this.channelType;
    }

    public int getSdkChannelCode() {
        return this.sdkChannelCode;
    }

    public String getSubChannelIdAlt() {
        return this.subChannelIdAlt;
    }

    public String getSubChannelIdA() {
        return this.subChannelId;
    }

    public String getSubChannelIdLogin() {
        return this.subChannelIdLogin;
    }

    public String get6kToken() {
        return this.token6k;
    }

    /**
     * Delegates to SDKTools with the bound activity.
     */
    public String getUuid() {
        return SDKTools.creatUUID(this.activity);
    }

    public String getUserId() {
        return this.userId;
    }

    public String getYsdkLoginData() {
        return this.ysdkLoginData;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }
}

/*
 * Connects the game's ServiceProvider hooks to the NaNo platform SDK and to NewAdManager
 * reporting. initialize starts both, reacts to the SDK's init, login, account-switch and logout
 * callbacks, and forwards each MainActivity lifecycle event to NaNoSDK through registered
 * handlers. Login state lives in mUserId, where an empty string means no user; login and recharge
 * check it, and sendLogin/sendLoginout pass it to the game as JM_LOGIN/JM_LOGOUT. Role fields are
 * cached from the game's enter, create, level-up and rename calls and packed by getSubmitExtraData
 * into each UserExtraData report, whose type code names the event. initialize has to run first,
 * since login stays a no-op until the SDK init callback reports success.
 */
package com.lanrinex.blueclient.sp.MNNB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.sp.core.ServiceProvider;
import com.lanrinex.nanobox.NaNoSDK;
import com.lanrinex.nanobox.param.PayParams;
import com.lanrinex.nanobox.param.UserExtraData;
import com.lanrinex.nanobox.platform.NaNoExitListener;
import com.lanrinex.nanobox.platform.NaNoInitListener;
import com.lanrinex.nanobox.platform.NaNoPlatform;
import com.lanrinex.nanobox.verify.LoginResult;
import com.syrevo.newad.NewAdManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class MNNBServiceProvider extends ServiceProvider {

    /**
     * Empty means logged out; set from LoginResult on login or account switch, prefixed with "and"
     * when the meta-data boNotInterflow is "Yes", and cleared by sendLoginout.
     */
    private String mUserId = "";
    /**
     * Becomes true only when onInitResult reports status 1 and is never reset in this class; login
     * checks it.
     */
    private boolean isInitSuc = false;

    /**
     * Set when a character is created; after that userEnterGame skips the type 1 report, which
     * userCreateChar has already sent.
     */
    private boolean isNewAccount = false;   //是否是新账号
    private int mServerID;
    private String mRoleID = "";
    private String mRoleName = "";
    /**
     * Held as a string for UserExtraData; recharge parses it back with Integer.parseInt.
     */
    private String mRoleLevel = "";
    private String mServerName = "";
    private int mMoneyNum;
    private int mVip;
    private long mRoleCreateTime;
    /**
     * Seconds since the epoch, from System.currentTimeMillis() / 1000 on level-up and character
     * creation.
     */
    private long mRoleLevelUpTime;

    /**
     * Copies every cached role field plus the type code into a new UserExtraData; this class uses
     * 1 before enter/create, 2 create, 3 enter, 4 level-up, 5 exit and 6 rename. Fields not yet
     * set go out as "" or 0.
     */
    private UserExtraData getSubmitExtraData(int type) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setMoneyNum(mMoneyNum);
        data.setRoleCreateTime(mRoleCreateTime);
        data.setRoleID(mRoleID);
        data.setRoleName(mRoleName);
        data.setRoleLevel(mRoleLevel);
        data.setRoleLevelUpTime(mRoleLevelUpTime);
        data.setServerID(mServerID);
        data.setServerName(mServerName);
        data.setVip(mVip);
        return data;
    }

    /**
     * Does nothing until a login has set the user id. JM_LOGIN carries that id to the game.
     */
    private void sendLogin() {
        if (mUserId.isEmpty()) {
            return;
        }
        ServiceProvider.sendGameMessage(this, JM_LOGIN, mUserId);
    }

    /**
     * The message goes to the game before the id is cleared, and it is sent even when no user was
     * logged in.
     */
    private void sendLoginout() {
        ServiceProvider.sendGameMessage(this, JM_LOGOUT, "");
        mUserId = "";
    }

    @Override
    public void charLevelChange(int pRoleID, int pNewLevel) {
        super.charLevelChange(pRoleID, pNewLevel);
        // 数据汇报
        mRoleLevel = "" + pNewLevel;
        // The new level and its time are stored before the report is built, so the type 4 report
        // carries them.
        mRoleLevelUpTime = System.currentTimeMillis() / 1000;

        // sdk 数据汇报
        UserExtraData data = getSubmitExtraData(4);
        NaNoPlatform.getInstance().submitExtraData(data);


        //广告
        NewAdManager.getInstance().uploadRoleUpgrade(mActivity, mUserId, mRoleID, mRoleLevel, String.valueOf(mServerID));
    }

    /**
     * An spid of "ma6kw1" is rewritten to "ma6kw" and stored with applicationSetParam before
     * super.initialize, so the base class and the app both see the rewritten value.
     */
    @Override
    public void initialize(String _spid, Activity _activity) {

        // 默认使用规定的渠道走
        if (_spid.equals("ma6kw1")) {
            _spid = "ma6kw";
            MainActivity.applicationSetParam("spid", _spid);
        }

        // Runs before the ad and SDK setup below, which read mActivity.
        super.initialize(_spid, _activity);

        //广告
        NewAdManager.getInstance().init(mActivity, true);

        // 初始化
        NaNoPlatform.getInstance().init(mActivity, new NaNoInitListener() {
            @Override
            public void onInitResult(int status, String result) {
                // Any other status leaves isInitSuc false, so login() stays a no-op; the result
                // text is only logged.
                if (status == 1) {
                    isInitSuc = true;
                }
                Log.i("NaNoSDK", "sdk init reuslt:" + result);
            }

            @Override
            public void onRequestPermissionSuccess(int requestCode, String permissions) {

            }

            // Tells the game JM_LOGOUT and clears mUserId; this is also how a logout() call
            // reaches the game.
            @Override
            public void onLogout() {
                sendLoginout();
            }

            // Only status 4 is handled; any other status leaves mUserId unchanged.
            @Override
            public void onLoginResult(int status, LoginResult result) {
                // 4 表示登录成功
                if (status == 4) {
                    mUserId = result.getUserId();
                    String boNotInterflow = getMetaDataString("boNotInterflow");
                    // For example an SDK id "12345" becomes "and12345", and that prefixed id is
                    // what the game, the recharge extData and the ad reports receive.
                    if (boNotInterflow.equals("Yes")) {
                        mUserId = "and" + mUserId;
                    }
                    //登陆以后上报数据
                    sendLogin();

                }
            }

            @Override
            public void onSwitchAccount(LoginResult result) {
                // The game gets JM_LOGOUT for the old account before JM_LOGIN for the new one.
                sendLoginout(); // 登出
                mUserId = result.getUserId();
                String boNotInterflow = getMetaDataString("boNotInterflow");
                if (boNotInterflow.equals("Yes")) {
                    mUserId = "and" + mUserId;
                }
                sendLogin();

            }

            // Payment results are ignored; the game gets no message from here.
            @Override
            public void onPayResult(int status, String result) {
            }
        });

        // 注册生命周期handler
        MainActivity.singleton.registerActivityCreateHandler(new MainActivity.ActivityCreateHandler() {
            // This handler and each one registered below forwards a single MainActivity callback
            // unchanged to the matching NaNoSDK method.
            @Override
            public void onResult(Bundle savedInstanceState) {
                NaNoSDK.getInstance().onCreate(savedInstanceState);
            }
        });
        MainActivity.singleton.registerStartHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onStart();
            }
        });
        MainActivity.singleton.registerRestartHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onRestart();
            }
        });
        MainActivity.singleton.registerResumeHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onResume();
            }
        });
        MainActivity.singleton.registerPauseHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onPause();
            }
        });
        MainActivity.singleton.registerStopHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onStop();
            }
        });
        MainActivity.singleton.registerDestoryandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onDestroy();
            }
        });
        MainActivity.singleton.registerActivityResultHandler(new MainActivity.ActivityResultHandler() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                NaNoSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });
        MainActivity.singleton.registerNewIntentHandler(new MainActivity.NewIntentHandler() {
            @Override
            public void onNewIntent(Intent intent) {
                NaNoSDK.getInstance().onNewIntent(intent);
            }
        });
        MainActivity.singleton.registerConfigurationChanged(new MainActivity.ConfigurationChangedHandler() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                NaNoSDK.getInstance().onConfigurationChanged(newConfig);
            }
        });
        MainActivity.singleton.registerSaveInstanceStateHandler(new MainActivity.SaveInstanceStateHandler() {
            @Override
            public void onSaveInstanceState(Bundle outstate) {
                NaNoSDK.getInstance().onSaveInstanceState(outstate);
            }
        });
        MainActivity.singleton.registerWindowFocusChanged(new MainActivity.WindowFocusChangedHandler() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                NaNoSDK.getInstance().onWindowFocusChanged(hasFocus);
            }
        });

        // Back press goes to NaNoSDK first, then exitSDK; only if the SDK calls onGameExit does
        // the game show its own confirm dialog.
        MainActivity.singleton.registerOnBackPressedHandler(new Runnable() {
            @Override
            public void run() {
                NaNoSDK.getInstance().onBackPressed();
                NaNoPlatform.getInstance().exitSDK(new NaNoExitListener() {
                    @Override
                    public void onGameExit() {
                        // Built on MainActivity.singleton and left cancelable; confirming sends
                        // the type 5 report and finishes the activity, while the cancel button
                        // only closes the dialog.
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.singleton);

                        alert.setTitle("退出");
                        alert.setMessage("确定要退出游戏吗？");
                        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 数据汇报
                                UserExtraData data = getSubmitExtraData(5);
                                NaNoPlatform.getInstance().submitExtraData(data);
                                Log.i("NaNoSDK", "MnnbService mainActivity.finish");
                                MainActivity.singleton.finish();
                            }
                        });
                        alert.setNegativeButton("取消", null);
                        alert.show();
                    }
                });
            }
        });
        MainActivity.singleton.registerRequestPermissionsHandlers(new MainActivity.RequestPermissionsResultHandler() {
            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.i("NaNoSDK", "sdk permissions权限回调");
                NaNoSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * Does nothing until init has succeeded, and nothing while a user id is held, so repeated
     * calls do not reopen the SDK login.
     */
    @Override
    public void login() {
        if (!isInitSuc) {
            return;
        }
        if (mUserId.isEmpty()) {
            NaNoPlatform.getInstance().login(mActivity);
        }
    }


    @Override
    public void recharge(int serverID, String _productId, float _price, String _productName,
                         String productDesc, String roleName, String roleId, String extra) {

        // A purchase needs a logged-in user; without one the user only sees a toast.
        if (mUserId.isEmpty()) {

            Toast.makeText(mActivity, "登录状态出错,请重新登录后再充值", Toast.LENGTH_SHORT).show();
            return;
        }

        String extData = "";
        try {
            // Format is userId/serverID/URL-encoded roleName/extra, e.g. "and12345", 7, "A B", "x"
            // gives "and12345/7/A+B/x"; the fallback keeps only the user and server parts.
            extData = mUserId + "/" + String.valueOf(serverID) + "/" + URLEncoder.encode(roleName, "UTF-8") + "/" + extra;
        } catch (UnsupportedEncodingException e) {
            extData = mUserId + "/" + String.valueOf(serverID) + "/";
        }

        PayParams params = new PayParams();

        params.setBuyNum(1);
        params.setCoinNum(0);
        params.setExtData(extData);
        // The cast drops any fraction: 6.0f gives 6 and 6.5f also gives 6.
        params.setPrice((int) _price);
        params.setProductId(_productId);

        params.setProductName(_productName);
        // An empty description falls back to the product name.
        if (productDesc.equals("")) {
            params.setProductDesc(_productName);
        } else {
            params.setProductDesc(productDesc);
        }
        params.setRoleId(roleId);

        params.setRoleName(roleName);
        // Level comes from the last userEnterGame, userCreateChar or charLevelChange call.
        params.setRoleLevel(Integer.parseInt(mRoleLevel));
        params.setServerId("" + serverID);

        params.setServerName(mServerName);
        params.setVip(mVip);

        // A fresh random UUID per call with its hyphens removed, leaving 32 hex characters as the
        // order number.
        String tradeNo = UUID.randomUUID().toString();
        tradeNo = tradeNo.replaceAll("-", "");
        params.setOrderNo(tradeNo);

        params.setOrderName("购买" + _productId);
        // The notify URL is set only when the meta-data value is present and non-empty.
        String url = getMetaDataString("sNotifyUrl");
        if (url != null &&url.length()>0){
            params.setNotifyURL(url);
        }

        NaNoPlatform.getInstance().pay(mActivity, params);
    }

    /**
     * Only asks the SDK to log out; mUserId is cleared later, when the SDK's onLogout callback
     * runs sendLoginout.
     */
    @Override
    public void logout(int rid, String roleName, String account) {
        // 登出游戏账号
        NaNoPlatform.getInstance().logout();
    }

    @Override
    public void userEnterGame(int pServerID, String pServerName, String pRoleName,
                              String pRoleID, int pRoleLevel, int pVIPLevel, long roleCreateTime) {
        // Every role field is cached first, so both reports below carry the same values.
        super.userEnterGame(pServerID, pServerName, pRoleName, pRoleID, pRoleLevel, pVIPLevel, roleCreateTime);
        // 数据汇报
        mRoleLevel = "" + pRoleLevel;
        mRoleName = pRoleName;
        mRoleID = pRoleID;
        mServerID = pServerID;
        mServerName = pServerName;
        mRoleCreateTime = roleCreateTime;
        mVip = pVIPLevel;
        // sdk 数据汇报
        UserExtraData data = getSubmitExtraData(3);

        // A type 1 report precedes type 3 unless a character was created earlier, since
        // userCreateChar already sent type 1.
        if (!isNewAccount) {
            NaNoPlatform.getInstance().submitExtraData(getSubmitExtraData(1));
        }

        NaNoPlatform.getInstance().submitExtraData(data);

        // 广告登入
        NewAdManager.getInstance().uploadLogin(mActivity, mUserId, mRoleID);
    }

    /**
     * Only the role name changes; the type 6 report carries all other cached fields as they were.
     */
    @Override
    public void userRename(String pNewName) {
        super.userRename(pNewName);
        // 数据汇报
        // update SDK roleName
        mRoleName = pNewName;
        UserExtraData data = getSubmitExtraData(6);
        NaNoPlatform.getInstance().submitExtraData(data);

    }

    @Override
    public void userCreateChar(int pServerID, String pServerName, String pRoleName,
                               String pRoleID, int roleLevel, long roleCreateTime) {
        // Money and VIP are not updated here, so reports keep their previous values, 0 before any
        // userEnterGame.
        super.userCreateChar(pServerID, pServerName, pRoleName, pRoleID, roleLevel, roleCreateTime);
        // 数据汇报
        mServerID = pServerID;
        mServerName = pServerName;
        mRoleName = pRoleName;
        mRoleID = pRoleID;
        mRoleLevel = "" + roleLevel;

        mRoleCreateTime = roleCreateTime;
        mRoleLevelUpTime = System.currentTimeMillis() / 1000;
        // 数据汇报
        UserExtraData data = getSubmitExtraData(2);
        // Type 1 is sent before the type 2 creation report, then the ad library gets register and
        // role-create events.
        NaNoPlatform.getInstance().submitExtraData(getSubmitExtraData(1));
        NaNoPlatform.getInstance().submitExtraData(data);

        //广告
        NewAdManager.getInstance().uploadRegister(mActivity, mUserId);
        NewAdManager.getInstance().uploadRoleCreate(mActivity, mUserId, mRoleID, mRoleName, "" + mServerID);

        // 创建了角色
        isNewAccount = true;

    }

    @Override
    public void showGameBBS() {
    }

    @Override
    public void showUserCenter() {
    }

    /**
     * price_total and mCoins must be decimal integer strings, since Integer.valueOf throws
     * NumberFormatException on text such as "6.00".
     */
    @Override
    public void newAdRechargeSuccess(String orderId, String productId, String product_id, String price_total, String mCoins) {
        NewAdManager.getInstance().uploadCharge(mActivity, orderId, productId, product_id, Integer.valueOf(price_total), Integer.valueOf(mCoins));
        Log.e("成功充值订单", orderId + "----" + productId + "----" + product_id + "----" + price_total + "----" + mCoins);
    }

}

/*
 * Bridges a native game engine and a platform SDK on Android. The game sends numbered commands
 * with slash-separated text to handleGameMessage, which moves them onto the UI thread, checks and
 * parses the fields, and passes each one to an overridable hook such as login, recharge or a level
 * change. Replies go back to the game through the native sendGameMessage using the JM_ codes.
 * Subclasses must supply login, logout, the user center and the forum; the other hooks do nothing
 * or cache role data in protected fields. initialize must run first, because nearly every method
 * uses the stored Activity, while the static dialogs, local-push alarms and language choice read
 * MainActivity.singleton instead.
 */
package com.lanrinex.blueclient.sp.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.update.UpdateDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

/**
 * Abstract base that each SDK binding extends. Only login, logout, showUserCenter and showGameBBS
 * must be implemented; every other method has a default that does nothing, returns false, -1 or
 * "", or records role state in the fields below.
 */
@SuppressLint("NewApi")
public abstract class ServiceProvider {
    /**
     * Account name. In this class it is only set from field 8 of a CM_RECHARGE_GOOD message, just
     * before recharge runs, so an override of recharge can read it.
     */
    protected String sAccount;  //帐号名
    /**
     * Role level and VIP level hold the latest values the game reported through userEnterGame,
     * charLevelChange, charVipLevelChange or charLevelUp.
     */
    protected int nRoleLv;
    protected int nVipLv;
    /**
     * Role name, set on entering the game and replaced by userRename.
     */
    protected String sRoleName;
    /**
     * Server id and name come from userEnterGame; serverName is also overwritten by field 7 of a
     * recharge message.
     */
    protected int serverId;
    protected String serverName;
    protected int rechargeType;

    /**
     * Host Activity stored by initialize. UI-thread posting, finishing, package queries and
     * permission checks all go through it, so calling them before initialize dereferences null.
     */
    protected Activity mActivity;
    protected String mSPID;

    // java-->game
    public static final int JM_LOGIN = 1001;
    public static final int JM_LOGOUT = 1002;
    public static final int JM_RECHARGE_RESULT = 1003;
    /**
     * Sent by setupCustomExit with the text "true".
     */
    public static final int JM_SET_CUSTOM_EXIT = 1004;
    public static final int JM_LOGIN_FAIL = 1005;
    public static final int JM_FB_SHARE_RESULT = 1101;
    public static final int JM_WX_SHARE_RESULT = 1102;
    public static final int JM_MUSIC_SWITCH = 1111;

    // game-->java
    public static final int CM_LOGIN = 2001;

    public static final int CM_LOGOUT = 2002;
    public static final int CM_ENTER_USER_CENTER = 2003;
    public static final int CM_ENTER_GAME_BBS = 2004;
    public static final int CM_RECHARGE = 2005;
    /**
     * Arrives from the game and ends in customExit, which by default finishes the Activity.
     */
    public static final int CM_DO_CUSTOM_EXIT = 2006;
    public static final int CM_USER_ENTER_GAME = 2007;
    public static final int CM_USER_CREATE_CHAR = 2008; // 创建角色
    public static final int CM_CHAR_LEVEL_CHANGE = 2011; //等级变化
    /**
     * Carries an enum ordinal that selects the language of the recharge dialogs.
     */
    public static final int CM_INIT_GID_TYPE = 2012; //初始化Gid枚举
    public static final int CM_CHAR_VIP_LEVEL_CHANGE = 2013; //vip等级变化
    public static final int CM_ACCOUNT_LOGIN = 2014; //账号登录
    public static final int CM_FACEBOOK_SHARE_URL = 2015; //faceBook分享链接
    public static final int CM_FACEBOOK_SHARE_IMG = 2016; //faceBook分享照片
    public static final int CM_START_SHARE = 2101; //分享
    public static final int CM_RECHARGE_GOOD = 2102; //充值协议
    public static final int CM_CHAR_LEVEL_UP = 2103;//游戏玩家升级
    public static final int CM_PUSHSWITCH = 2112; //3rd推送开关
    public static final int CM_RECHARGESUCCESS = 2113; //3rd充值成功
    public static final int CM_DUP_START = 2114;    //副本开启
    public static final int CM_DUP_FINISH = 2115;    //副本结束
    public static final int CM_JPUSH_LOCALNOTIFY = 2116;    //激光推送 本地推送
    public static final int CM_USER_RENAME = 2117;   //角色改名
    public static final int CM_OPEN_RECHANGE_PANEL = 2118;   //充值界面打开
    public static final int CM_CLOSE_RECHANGE_PANEL = 2119;   //充值界面关闭
    public static final int CM_FINISH_NEW_GUIDE = 2120;   //新手引导完成
    public static final int CM_ENTER_GUILD = 2121;   //前往帮会
    public static final int CM_OPEN_WEB_URL = 2122;   //打开网页
    public static final int CM_LOCALNOTIFY_REGIST = 2123;   //注册本地推送
    public static final int CM_LOCALNOTIFY_UNREGIST = 2124;   //取消注册本地推送
    public static final int CM_NEWAD_RECHARGE_SUCCESS = 2125;   //新广告渠道充值成功
    /**
     * Counter appended to each genUUID result, cycling from 0 to 9. It is static, so all providers
     * share one sequence.
     */
    private static int series = 0;

    /**
     * Only stores the id and the Activity. Overrides that skip the super call leave mActivity null
     * for every inherited method.
     */
    public void initialize(String spId, Activity activity) {
        mSPID = spId;
        mActivity = activity;
        return;
    }

    public void uninitialize() {
        return;
    }

    public int getSuffix() {
        return -1;
    }

    //登录用
    public abstract void login();

    //登出用
    public abstract void logout(int rid, String roleName, String account);


    //进入用户中心
    public abstract void showUserCenter();

    //进入游戏社区
    public abstract void showGameBBS();

    //充值接口
    public void recharge(int rechargeMode, String orderId, float price, String productName, String productDesc,
                         String roleId, String subServer, String productId) {
    }

    //用户游戏账号登录
    public void loginBy(String userName, String password) {
    }

    /**
     * Shows a one-button dialog confirming a purchase, with text chosen by
     * MainActivity.singleton.m_GidType. zh_HK and zh_TW share the traditional-Chinese text, and
     * every other value falls through to English. goodsName is inserted into the message
     * unchanged. The method is static, so it needs no provider instance, but it does need the
     * singleton Activity and a thread that can show dialogs, normally the UI thread.
     */
    public static void onRechargeSuccess(String goodsName) {

        String title = "";
        String msg = "";
        String ok = "";
        switch (MainActivity.singleton.m_GidType) {
            case zh_CN:
                title = "元宝充值完毕";
                msg = "您购买的" + goodsName + "元宝正常放到您的账号了";
                ok = "确定";
                break;
            case ko_KR:
                title = "원보 충전 완료";
                msg = "구매하신 " + goodsName + "원보가 정상적으로 결제 처리 되었습니다";
                ok = "확인";
                break;
            case zh_HK:
            case zh_TW:
                title = "元寶充值完畢";
                msg = "您購買的" + goodsName + "元寶正常放到您的帳號了";
                ok = "確定";
                break;
            default:
                title = "recharge success";
                msg = "you got" + goodsName + "gold";
                ok = "confirm";
                break;
        }

        // A null listener on the positive button means pressing it only dismisses the dialog.
        new AlertDialog.Builder(MainActivity.singleton)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok,
                        null)
                .show();
    }

    /**
     * Same layout as onRechargeSuccess, for a cancelled purchase. In every language the argument
     * is shown as the cause of the cancellation, not as an item name.
     */
    public static void onRechargeFail(String goodsName) {
        String title = "";
        String msg = "";
        String ok = "";
        switch (MainActivity.singleton.m_GidType) {
            case zh_CN:
                title = "元宝充值失败";
                msg = "由于" + goodsName + "原因，取消充值了 如要重新购买时，请点击充值按钮";
                ok = "确定";
                break;
            case ko_KR:
                title = "원보 충전 실패";
                msg = "결제가 " + goodsName + "이유로 취소 되었습니다 재 구매를 원하실 경우 구매 버튼을 다시 눌러 주시기 바랍니다";
                ok = "확인";
                break;
            case zh_HK:
            case zh_TW:
                title = "元寶充值失敗";
                msg = "由於" + goodsName + "原因, 取消儲值了, 如要重新購買時,請點擊儲值按鈕";
                ok = "確定";
                break;
            default:
                title = "recharge fail";
                msg = "Because of " + goodsName + ",the recharge has cancel, please click the recharge button again if you want to buy more";
                ok = "confirm";
                break;
        }

        new AlertDialog.Builder(MainActivity.singleton)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok,
                        null)
                .show();
    }

    //解除绑定
    public void unRegister() {
    }

    //等级变化 角色id 等级
    public void charLevelChange(int roleId, int nRoleLevel) {
        //更新角色信息
        nRoleLv = nRoleLevel;
    }

    //vip等级变化 角色id vip等级
    public void charVipLevelChange(int roleId, int nVipLevel) {
        //更新角色信息
        nVipLv = nVipLevel;
    }

    //创建角色
    public void userCreateChar(int serverId, String sAccount, String sRoleName, String sRoleId, int lvl, long createTime) {
    }

    // 进入游戏
    public void userEnterGame(int serverId, String serverName, String sRoleName, String sRoleId, int lvl, int vipLv,
                              long loginTime) {

        // Caches level, VIP level, name and server. roleId and loginTime are not stored, so an
        // override that needs them must read the parameters.
        nRoleLv = lvl;
        nVipLv = vipLv;
        this.sRoleName = sRoleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    /**
     * Hook for CM_RECHARGESUCCESS; money is the whole message text parsed as an int. Empty by
     * default.
     */
    public void rechargeSuccess(int money) {

    }

    /**
     * Hook for CM_PUSHSWITCH; nFlag is the message text parsed as an int.
     */
    public void pushSwitch(int nFlag) {


    }

    /**
     * Hook for CM_ACCOUNT_LOGIN; it receives field 0 as the user id and field 1 parsed as the
     * type.
     */
    public void acountLogin(String userid, int type) {

    }

    /**
     * The four usingGame* queries all default to false; a subclass overrides them to return true.
     */
    public boolean usingGameLoginInput() {
        return false;
    }

    public boolean usingGameRegiste() {
        return false;
    }

    public boolean usingGameSavePswd() {
        return false;
    }

    public boolean usingGameChangePswd() {
        return false;
    }

    /**
     * Sends JM_SET_CUSTOM_EXIT with "true" to the game through runOnUiThread. That call runs the
     * Runnable at once when already on the UI thread and queues it otherwise.
     */
    protected void setupCustomExit() {
        // Held in a final local because inside the anonymous Runnable `this` would refer to the
        // Runnable.
        final ServiceProvider sdk = this;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGameMessage(sdk, JM_SET_CUSTOM_EXIT, "true");
            }
        });
    }

    protected void onEnterGuild() {

    }

    public void bindAccountLogin(int type) {
        return;
    }

    /**
     * Default reaction to CM_DO_CUSTOM_EXIT: finish the host Activity.
     */
    public void customExit() {
        mActivity.finish();
    }

    protected void onNewGuideFinish() {

    }

    /**
     * Only the level is kept; roleId and roleName are not stored by the default.
     */
    public void charLevelUp(String roleId, String roleName, int level) {
        nRoleLv = level;
    }

    /**
     * hour and minute arrive from CM_JPUSH_LOCALNOTIFY as unparsed strings.
     */
    public void jpushLocalNotify(String hour, String minute) {

    }

    /**
     * Hook for CM_DUP_FINISH; floor and hasExtraReward are fields 2 and 3 parsed as ints.
     */
    public void finishDup(String instanceId, String dupId, int floor, int hasExtraReward) {

    }

    /**
     * Hook for CM_DUP_START; both fields arrive as strings.
     */
    public void startDup(String instanceId, String dupId) {

    }

    /**
     * Receives the whole CM_USER_RENAME text, so a name containing "/" is kept intact.
     */
    public void userRename(String name) {
        sRoleName = name;
    }

    public String getSPID() {
        return mSPID;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Looks the package up by its own name and returns ApplicationInfo.packageName, which matches
     * mActivity.getPackageName(). It returns "" only if the lookup throws NameNotFoundException.
     */
    public String getPackageName() {
        // 获取包名
        PackageManager pm = mActivity.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            return appinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the package's versionName string, not the integer versionCode. It returns "" if the
     * package is not found.
     */
    public String getVersionCode() {
        PackageManager pm = mActivity.getPackageManager();
        try {
            // versionName
            return pm.getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * /proc/<pid>/cmdline holds NUL-separated arguments with no newline, so readLine returns the
     * whole file. trim then strips the trailing NUL, because it removes every character up to
     * U+0020, which leaves the process name for a single-argument process. An empty file gives
     * null from readLine, and a read failure, such as a pid that no longer exists, also returns
     * null.
     */
    public String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads a string from the application's meta-data bundle. It returns "" when the key is
     * absent, when there is no meta-data at all, or when the package lookup fails.
     */
    public String getMetaDataString(String key) {
        try {
            PackageManager pm = mActivity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                return ai.metaData.getString(key, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens the CM_OPEN_WEB_URL text with an ACTION_VIEW intent. Uri.parse does not validate the
     * text, and startActivity throws ActivityNotFoundException when no app handles the intent.
     */
    public void openWebUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    /**
     * Resolves the app's display label through getPackageName and loadLabel. registerLocalPush
     * uses it as the notification title. It returns "" if the lookup fails.
     */
    public String getAppName() {
        // 获取应用名称
        String pkgName = getPackageName();
        PackageManager pm = mActivity.getPackageManager();
        try {
            return pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Removes the dashes from a random UUID to get 32 hex characters, then appends one digit from
     * series, giving 33 characters. For example, with series at 4 the result ends in "4", and the
     * next call appends "5".
     */
    public String genUUID() {
        String id = UUID.randomUUID().toString().replaceAll("-", "") + String.valueOf(series);

        series++;
        // The wrap keeps the suffix to one digit: after 9, the next call appends 0.
        if (series >= 10) {
            series = 0;
        }

        return id;
    }

    /**
     * Implemented in native code through JNI; Java only declares it.
     */
    public static native void onLogoutCallBack(ServiceProvider service);


    /**
     * 消息处理返回监听器
     */
    public void handleGameMessage(int msg, String data) {
        // Entry point for game commands. Every message is logged before dispatch.
        Log.i("colour", "handleGameMsg," +
                "msg: " + msg + "," +
                "data: " + data);

        // The parameters are copied into final locals so the anonymous Runnable can capture them.
        // All handling below runs inside that Runnable on the UI thread.
        final int message = msg;
        final String msgData = data;
        final ServiceProvider sp = this;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every switch below tests the same code, so at most one case acts per message. A
                // return on empty data ends run(), and a break leaves only the current switch.
                // Because no later switch can match the same code, both have the same effect.
                switch (message) {
                    case CM_LOGIN: {
                        // Login is skipped while the update dialog is showing, so a CM_LOGIN that
                        // arrives then is dropped, not deferred.
                        if (UpdateDialog.dialogIsShow == false)
                            login();
                        break;
                    }
                    case CM_LOGOUT: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // Format "roleId/roleName/account": "12/Hero/acc01" calls logout(12,
                        // "Hero", "acc01"). split drops trailing empty strings, so "12/Hero/" has
                        // length 2 and fails the count check, while "12//acc01" is caught by the
                        // loop below.
                        String[] p = msgData.split("/");
                        if (p.length < 3) {
                            return;
                        }

                        // The loop stops at the first empty field, leaving i below p.length, and
                        // the message is then ignored. A non-numeric roleId still reaches
                        // Integer.parseInt, which throws NumberFormatException.
                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }

                        logout(Integer.parseInt(p[0]), p[1], p[2]);
                        break;
                    }
                    case CM_USER_ENTER_GAME: {

                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // Seven fields:
                        // serverId/serverName/roleName/roleId/level/vipLevel/loginTime. serverId,
                        // level and vipLevel are parsed as int and loginTime as long. Fields
                        // beyond the seventh pass the check and are ignored.
                        String[] p = msgData.split("/");

                        if (p.length < 7) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }

                        userEnterGame(Integer.parseInt(p[0]), p[1], p[2], p[3], Integer.parseInt(p[4]),
                                Integer.parseInt(p[5]), Long.parseLong(p[6]));
                        break;
                    }
                    case CM_USER_CREATE_CHAR: {

                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // Six fields: serverId/account/roleName/roleId/level/createTime. Only the
                        // first and the last two are parsed as numbers.
                        String[] p = msgData.split("/");

                        if (p.length < 6) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {

                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }

                        userCreateChar(Integer.parseInt(p[0]), p[1], p[2], p[3], Integer.parseInt(p[4]), Long.parseLong(p[5]));
                        break;
                    }
                    // Needs no data; it goes straight to the subclass.
                    case CM_ENTER_USER_CENTER: {
                        showUserCenter();
                        break;
                    }
                    case CM_ENTER_GAME_BBS: {
                        showGameBBS();
                        break;
                    }
                    default:
                        break;


                }

                // Both cases only break, so these two codes are accepted and do nothing.
                switch (message) {
                    case CM_FACEBOOK_SHARE_URL: {

                        break;
                    }
                    case CM_FACEBOOK_SHARE_IMG: {

                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_DO_CUSTOM_EXIT: {
                        customExit();
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_CHAR_LEVEL_CHANGE: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "roleId/level", both parsed as int: "7/35" calls charLevelChange(7, 35),
                        // which sets nRoleLv to 35.
                        String[] p = msgData.split("/");
                        //0 角色id
                        //1 等级

                        if (p.length < 2) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }
                        Log.i("colour", "data: " + msgData);
                        charLevelChange(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_CHAR_VIP_LEVEL_CHANGE: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "roleId/vipLevel", with the same checks as the level change.
                        String[] p = msgData.split("/");
                        //0 角色id
                        //1 vip等级

                        if (p.length < 2) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }

                        charVipLevelChange(Integer.parseInt(p[0]), Integer.parseInt(p[1]));

                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_ACCOUNT_LOGIN: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "userId/type": userId stays a string and type is parsed as an int.
                        String[] p = msgData.split("/");
                        //0 用户id
                        //1 第三方平台类型

                        if (p.length < 2) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }

                        acountLogin(p[0], Integer.parseInt(p[1]));

                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    // 金钱/充值模式（1代表充元宝，2代表充月度标，3代表季度标，4，终身标）/充值金额/订单号/角色ID/角色名/角色等级/服务器名/用户名/商品ID
                    case CM_RECHARGE_GOOD: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // Fields by index: 0 mode, 1 order id, 2 price as float, 3 product name, 4
                        // description, 5 role id, 6 sub-server, 7 server name, 8 account, 9
                        // product id. Only emptiness of the whole text is checked, so fewer than
                        // ten fields makes p[9] throw ArrayIndexOutOfBoundsException.
                        String[] p = msgData.split("/");

                        // Stored before recharge is called, so the override can read serverName
                        // and sAccount from the provider.
                        sp.serverName = p[7];
                        sp.sAccount = p[8];

                        recharge(Integer.parseInt(p[0]), p[1], Float.parseFloat(p[2]), p[3], p[4], p[5], p[6], p[9]);
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_PUSHSWITCH: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }
                        // The whole text is one integer, for example "1".
                        pushSwitch(Integer.parseInt(msgData));
                        break;
                    }
                    default:
                        break;
                }


                switch (message) {
                    case CM_RECHARGESUCCESS: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }
                        rechargeSuccess(Integer.parseInt(msgData));
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_INIT_GID_TYPE: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // The text is an ordinal into MainActivity.GidType, so "0" picks the first
                        // constant. This sets the language for onRechargeSuccess and
                        // onRechargeFail. A number outside the enum's range throws
                        // ArrayIndexOutOfBoundsException.
                        MainActivity.singleton.m_GidType = MainActivity.GidType.values()[Integer.parseInt(msgData)];

                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_CHAR_LEVEL_UP: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "roleId/roleName/level"; only the level is parsed.
                        String[] p = msgData.split("/");
                        //0 角色id
                        //1 角色名
                        //2 等级

                        if (p.length < 3) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }
                        charLevelUp(p[0], p[1], Integer.parseInt(p[2]));
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_DUP_START: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "instanceId/dupId", both kept as strings.
                        String[] p = msgData.split("/");
                        //0 副本id
                        //1 副本key

                        if (p.length < 2) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }
                        startDup(p[0], p[1]);
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_DUP_FINISH: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "instanceId/dupId/floor/extraReward"; the last two are parsed as int.
                        String[] p = msgData.split("/");
                        //0 副本id
                        //1 副本key
                        //2 当前层数
                        //3 过关额外奖励

                        if (p.length < 4) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {
                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }
                        finishDup(p[0], p[1], Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_JPUSH_LOCALNOTIFY: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "hour/minute". Only the count is checked, so "/30" passes an empty hour.
                        String[] p = msgData.split("/");
                        //0 小时
                        //1 分钟

                        if (p.length < 2) {
                            return;
                        }
                        jpushLocalNotify(p[0], p[1]);
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_USER_RENAME: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // The whole text becomes the new name.
                        userRename(msgData);
                        break;
                    }
                    default:
                        break;
                }
                switch (message) {
                    case CM_OPEN_RECHANGE_PANEL: {
                        // No data needed. The panel, new-guide and guild hooks are empty unless a
                        // subclass overrides them.
                        onRechangePanelOpen();
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_CLOSE_RECHANGE_PANEL: {
                        onRechangePanelClose();
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_FINISH_NEW_GUIDE: {
                        onNewGuideFinish();
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_ENTER_GUILD: {
                        onEnterGuild();
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_OPEN_WEB_URL: {
                        // Unlike most cases, there is no empty check; the raw text goes to
                        // openWebUrl.
                        openWebUrl(msgData);
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_LOCALNOTIFY_REGIST: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "noticeId/time/text", where time is HHMM as an int. "3/2130/Come back"
                        // registers notice 3 for 21:30 daily. Any further "/" in the text creates
                        // extra fields, and only p[2] is passed on.
                        String[] p = msgData.split("/");

                        if (p.length < 3) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {

                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }
                        /**
                         * int noticeId 推送通知ID
                         * int param1 时间
                         * strinig param2 文字
                         */
                        registerLocalPush(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p[2]);
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_LOCALNOTIFY_UNREGIST: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // The whole text is the noticeId to cancel; it must equal the id used when
                        // registering.
                        unRegisterLocalPush(Integer.parseInt(msgData));
                        break;
                    }
                    default:
                        break;
                }

                switch (message) {
                    case CM_NEWAD_RECHARGE_SUCCESS: {
                        if (msgData == null || msgData.equals("")) {
                            return;
                        }

                        // "orderId/productId/price/currency/tradeTime"; all five are passed as
                        // strings.
                        String[] p = msgData.split("/");

                        if (p.length < 5) {
                            return;
                        }

                        int i = 0;
                        for (; i < p.length; i++) {

                            if (p[i] == null || p[i].equals("")) {
                                break;
                            }
                        }

                        if (i < p.length) {
                            break;
                        }
                        /**
                         * strinig orderId 订单号
                         * strinig productId 产品ID
                         * strinig price 价格
                         * strinig currency 币种
                         * strinig tradeTime 交易时间

                         */
                        newAdRechargeSuccess(p[0], p[1], p[2], p[3], p[4]);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 发消息给游戏
     *
     * @param service 消息来源
     * @param msg     消息类型
     * @param data    消息内容
     **/
    static public native void sendGameMessage(ServiceProvider service,
                                              int msg, String data);

    /**
     * True if RECORD_AUDIO is currently granted to the app.
     */
    public boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this.mActivity,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 1 is the value onRequestPermissionsResult receives for this request.
     */
    private void requestRecordPermission() {
        ActivityCompat.requestPermissions(this.mActivity,
                new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    /**
     * time packs hour and minute as HHMM: 2130 gives 21:30 and 905 gives 9:05. The calendar starts
     * from now, so today's date is kept unless it is moved below.
     */
    public void registerLocalPush(int noticeId, int time, String content) {
        int hour = time / 100;
        int min = time % 100;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        // The 2000 ms margin lets a time up to two seconds in the past stay on today. At 21:30:01,
        // a request for 21:30 gives 21:30:02, which is still later than now, so today's alarm
        // stands and fires at once.
        long selectTime = calendar.getTimeInMillis() + 2000;//取得预约时间。
        long currentTime = System.currentTimeMillis();
        // Otherwise the date moves to tomorrow, so the first alarm is the next occurrence; later
        // ones repeat every INTERVAL_DAY.
        if (selectTime <= currentTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // noticeId and the text travel as extras to PushReceiver, and the app label serves as the
        // title.
        Intent intent = new Intent(MainActivity.singleton, PushReceiver.class);
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("noticeStr", content);
        intent.putExtra("strTitle", getAppName());

        // Using noticeId as the request code gives each notice its own PendingIntent. Registering
        // the same id again updates its extras through FLAG_UPDATE_CURRENT, and AlarmManager
        // replaces the alarm held for a matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.singleton, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) MainActivity.singleton.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP fires on wall-clock time and can wake the device; recent Android versions may
        // deliver repeating alarms inexactly.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Log.i("colour", "registerLocalPush  " + noticeId + " " + time + " " + content);
    }

    public void unRegisterLocalPush(int noticeId) {
        // Extras are ignored when PendingIntents are matched, so this bare intent with the same
        // receiver and request code finds the one registerLocalPush created and cancels its alarm.
        Intent intent = new Intent(MainActivity.singleton, PushReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.singleton, noticeId, intent, 0);
        ((AlarmManager) MainActivity.singleton.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        Log.i("colour", "unRegisterLocalPush  cancel " + noticeId);
    }

    /**
     * Hook for CM_NEWAD_RECHARGE_SUCCESS; price and tradeTime arrive unparsed.
     */
    public void newAdRechargeSuccess(String orderId, String productId, String price, String currency, String tradeTime) {

    }

    /**
     * Empty hook for CM_CLOSE_RECHANGE_PANEL.
     */
    protected void onRechangePanelClose() {

    }

    /**
     * Empty hook for CM_OPEN_RECHANGE_PANEL.
     */
    protected void onRechangePanelOpen() {

    }
}

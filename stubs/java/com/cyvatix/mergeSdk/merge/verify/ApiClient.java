// Stand-in for the merge server's API (init, login, orders, role reports). Answers are computed from
// what each request sends plus the accounts and orders it has seen in this process; nothing is paid.
package com.cyvatix.mergeSdk.merge.verify;

import android.util.Base64;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private static final String TAG = "MergeServer";
    private static final Map<String, JSONObject> accounts = new HashMap<>();
    private static final Map<String, String> devices = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Map<String, String[]> updates = new HashMap<>();

    // the game's operator publishes a version for an app; older games are sent its URL at init
    public static synchronized void publishUpdate(String appId, String version, String url, boolean notice) {
        updates.put(appId, new String[]{version, url, notice ? "1" : "0"});
    }

    public static synchronized String requestInit() {
        MergeSdkCore core = MergeSdkCore.getInstance();
        String appId = core.getAppId();
        Log.i(TAG, "init appId=" + appId + " channel=" + core.getChannelId() + " game=" + core.getGameVersion());
        try {
            if (appId == null || !appId.matches("\\d+") || core.getAppKey() == null || core.getAppKey().isEmpty()) {
                return fail("appId或appKey无效:" + appId);
            }
            JSONObject data = channelData(core);
            data.put("extension", base64(appInfo(core).toString()));
            String user = devices.get(core.getUuid());
            if (user != null) {
                data.put("user", user).put("pwd", accounts.get(user).getString("pwd")).put("isCheckAccountPwd", "1");
            }
            String[] update = updates.get(appId);
            if (update != null && !update[0].equals(core.getGameVersion())) {
                data.put("isUpdateGame", "1").put("updateURL", base64(update[1])).put("isUpdate", update[2]);
            }
            return answer(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // login data from a channel: {"sdkUserID":..,"sdkUsername":..}
    public static synchronized SDKToken verifyToken(String loginData) {
        try {
            JSONObject login = new JSONObject(loginData);
            String sdkUserID = login.optString("sdkUserID");
            if (sdkUserID.isEmpty()) {
                return new SDKToken(fail("登录数据无效"));
            }
            String user = login.optString("sdkUsername", sdkUserID);
            boolean isReg = !accounts.containsKey(user);
            if (isReg) {
                register(user, md5(sdkUserID + MergeSdkCore.getInstance().getAppKey()).substring(0, 8));
            }
            return new SDKToken(issueToken(user, sdkUserID, isReg));
        } catch (JSONException e) {
            return new SDKToken(fail("登录数据无效"));
        }
    }

    // {"user":..,"pwd":..}: an unknown account is registered, a known one must match its password
    public static synchronized SDKToken loginWithPassword(String loginData) {
        try {
            JSONObject login = new JSONObject(loginData);
            String user = login.optString("user");
            String pwd = login.optString("pwd");
            JSONObject account = accounts.get(user);
            if (user.isEmpty() || pwd.isEmpty() || (account != null && !account.getString("pwd").equals(pwd))) {
                return new SDKToken(fail("账号或密码错误"));
            }
            if (account == null) {
                register(user, pwd);
            }
            return new SDKToken(issueToken(user, accounts.get(user).getString("userID"), account == null));
        } catch (JSONException e) {
            return new SDKToken(fail("登录数据无效"));
        }
    }

    public static synchronized String createSign(OrderParams orderParams) {
        MergeSdkCore core = MergeSdkCore.getInstance();
        try {
            if (!tokenValid(core)) {
                return fail("令牌校验失败");
            }
            JSONObject order = orderParams.toJSON();
            String orderId = core.getAppId() + core.getUserId() + (orders.size() + 1);
            JSONObject usExtension = new JSONObject().put("orderID", orderId).put("total", order.get("total"));
            order.put("orderID", orderId).put("usExtension", usExtension.toString())
                    .put("notifyUrl", base64(order.optString("notifyUrl")))
                    .put("payResult", 0);
            order.put("sdkChannelID", Integer.parseInt(core.getChannelId())).put("subChannelId", core.getSubChannelIdA());
            orders.put(orderId, order);
            Log.i(TAG, "order " + orderId + " for uid " + core.getUserId() + " total " + order.get("total"));
            return answer(order);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // a merge order made earlier by createSign, found by its id
    public static synchronized String createPaySign(OrderParams orderParams) {
        MergeSdkCore core = MergeSdkCore.getInstance();
        try {
            if (!tokenValid(core)) {
                return fail("令牌校验失败");
            }
            String orderId = orderParams.toJSON().optString("mergeOrder");
            JSONObject order = orders.get(orderId);
            if (order == null || !core.getUserId().equals(order.optString("uid"))) {
                return fail("订单不存在:" + orderId);
            }
            return answer(order);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // the pay state of the order whose id is given
    public static synchronized String encodeBody(String orderId, int type) {
        JSONObject order = orders.get(orderId);
        Log.i(TAG, "order state " + orderId + " type " + type);
        try {
            if (order == null) {
                return fail("订单不存在:" + orderId);
            }
            return answer(new JSONObject().put("orderID", orderId)
                    .put("payResult", order.getInt("payResult")).put("total", order.get("total")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized String buildExtraDataRequest(UserExtraData extraData) {
        MergeSdkCore core = MergeSdkCore.getInstance();
        try {
            if (!tokenValid(core)) {
                return fail("令牌校验失败");
            }
            Log.i(TAG, "extra data accepted: type " + extraData.getDataType() + " role " + extraData.getRoleName()
                    + " level " + extraData.getRoleLevel() + " user " + extraData.getUserID());
            return answer(new JSONObject().put("userID", extraData.getUserID()).put("dataType", extraData.getDataType()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void register(String user, String pwd) throws JSONException {
        accounts.put(user, new JSONObject().put("pwd", pwd).put("userID", String.valueOf(10001 + accounts.size())));
    }

    // one valid token per account: a newer login of the same account ends the older one
    private static String issueToken(String user, String sdkUserID, boolean isReg) throws JSONException {
        MergeSdkCore core = MergeSdkCore.getInstance();
        JSONObject account = accounts.get(user);
        long today = System.currentTimeMillis() / 86400000L;
        int nextDay = account.optLong("day", 0) == today - 1 ? 1 : 0;
        String token = md5(user + account.getString("pwd") + System.nanoTime());
        account.put("token", token).put("day", today);
        devices.put(core.getUuid(), user);
        JSONObject extension = channelData(core).put("user", user).put("pwd", account.getString("pwd"))
                .put("param", base64(appInfo(core).toString()));
        Log.i(TAG, "token for " + user + " userID " + account.getString("userID"));
        return answer(new JSONObject().put("userID", account.getString("userID")).put("sdkUserID", sdkUserID)
                .put("username", user).put("token", token).put("isReg", isReg ? 1 : 0)
                .put("isNextDayLogin", nextDay).put("extension", extension.toString()));
    }

    private static boolean tokenValid(MergeSdkCore core) {
        for (JSONObject account : accounts.values()) {
            if (account.optString("userID").equals(core.getUserId())) {
                return account.optString("token").equals(core.get6kToken());
            }
        }
        return false;
    }

    private static JSONObject channelData(MergeSdkCore core) throws JSONException {
        return new JSONObject().put("sdkChannelID", Integer.parseInt(core.getChannelId()))
                .put("subChannelId", core.getSubChannelIdA());
    }

    private static JSONObject appInfo(MergeSdkCore core) throws JSONException {
        String seed = core.getAppId() + core.getAppKey();
        return new JSONObject().put("appid", core.getAppId())
                .put("cpLoginKey", md5(seed + "login")).put("cpPayKey", md5(seed + "pay"));
    }

    private static String answer(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 1).put("data", data).toString();
    }

    private static String fail(String msg) {
        Log.i(TAG, "refused: " + msg);
        try {
            return new JSONObject().put("code", 0).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

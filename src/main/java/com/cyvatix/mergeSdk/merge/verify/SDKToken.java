/*
 * Parses a login response string once in the constructor; getters then return fixed values, with
 * defaults left in place for anything the success data didn't fill.
 */
package com.cyvatix.mergeSdk.merge.verify;

import org.json.JSONException;
import org.json.JSONObject;

// the merge server's answer to a login: {"code":1,"data":{...}} or {"code":0,"msg":...}
public class SDKToken {

    private boolean suc;
    /**
     * Defaults stay when the response fails, so a failed token still has userID "0" and empty
     * strings.
     */
    private String errorMsg = "";
    private String userID = "0";
    private String sdkUserID = "";
    private String sdkUsername = "";
    private String token = "";
    private String extension = "";
    private int isReg;
    private int isNextDayLogin;

    public SDKToken(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // Read before the success check, so the message is kept on success too, as empty text
            // when absent.
            errorMsg = json.optString("msg");
            // Success needs both code 1 and a data object: {"code":1} alone counts as failed.
            suc = json.optInt("code", 0) == 1 && data != null;
            if (suc) {
                userID = data.optString("userID", "0");
                sdkUserID = data.optString("sdkUserID");
                sdkUsername = data.optString("username");
                token = data.optString("token");
                extension = data.optString("extension");
                isReg = data.optInt("isReg", 0);
                isNextDayLogin = data.optInt("isNextDayLogin", 0);
            }
        } catch (JSONException e) {
            // Unparsable text leaves suc false and puts the raw response in the message.
            errorMsg = "登录返回无法解析:" + response;
        }
    }

    public boolean isSuc() {
        return suc;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String get6kToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }

    public int getIsReg() {
        return isReg;
    }

    public int getIsNextDayLogin() {
        return isNextDayLogin;
    }
}

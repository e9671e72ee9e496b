/*
 * Collects an order's fields through setters and writes them as one flat JSON object in toJSON;
 * nothing is checked on set.
 */
package com.cyvatix.mergeSdk.merge.param;

import org.json.JSONException;
import org.json.JSONObject;

// what an order request sends to the merge server
public class OrderParams {

    /**
     * Text, not a boolean: whatever string is set is sent as is.
     */
    private String isClientPay;
    /**
     * uid and nums are always written, as 0 when never set.
     */
    private int uid;
    private int nums;
    /**
     * Floats, widened to double when written to JSON.
     */
    private float money;
    private float total;
    private String gameOrder;
    private String mergeOrder;
    private String productID;
    private String productName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String notifyUrl;
    private String extension;
    private String ysdkLoginData;
    private String payLevel;

    public void setIsClientPay(String isClientPay) {
        this.isClientPay = isClientPay;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public void setMergeOrder(String mergeOrder) {
        this.mergeOrder = mergeOrder;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setYsdkLoginData(String ysdkLoginData) {
        this.ysdkLoginData = ysdkLoginData;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }

    /**
     * A new object on every call, so setter changes after a call show up only in the next one.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value removes the key, so an unset string field is left out of the
            // JSON rather than written as null.
            json.put("isClientPay", isClientPay).put("uid", uid).put("nums", nums)
                    .put("money", money).put("total", total).put("gameOrder", gameOrder)
                    .put("mergeOrder", mergeOrder).put("productID", productID).put("productName", productName)
                    .put("roleID", roleID).put("roleName", roleName).put("roleLevel", roleLevel)
                    .put("serverID", serverID).put("serverName", serverName).put("notifyUrl", notifyUrl)
                    .put("extension", extension).put("ysdkLoginData", ysdkLoginData).put("payLevel", payLevel);
        } catch (JSONException e) {
            // put only fails on a non-finite number, e.g. money set to Float.NaN, which surfaces
            // here as IllegalStateException.
            throw new IllegalStateException(e);
        }
        return json;
    }
}

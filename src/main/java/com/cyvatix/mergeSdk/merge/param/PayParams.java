/*
 * Plain holder for one payment's details: every setter stores its argument unchecked and every
 * getter returns it unchanged, so null, zero and negative values pass through.
 */
package com.cyvatix.mergeSdk.merge.param;

public class PayParams {

    private String productID;
    private String productName;
    /**
     * A float, so decimal prices are approximate: 0.1f is not exactly 0.1.
     */
    private float price;
    /**
     * buyNum and ratio start at 0 until set, while every string field starts null.
     */
    private int buyNum;
    private int ratio;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String userName;
    /**
     * The two order ids are kept apart, set and read independently.
     */
    private String orderID;
    private String mergeOrderID;
    private String extension;
    /**
     * Independent of extension; setting one leaves the other as it was.
     */
    private String usExtension;
    private String payNotifyUrl;
    /**
     * A string, so any level text is stored as given.
     */
    private String payLevel;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getMergeOrderID() {
        return mergeOrderID;
    }

    public void setMergeOrderID(String mergeOrderID) {
        this.mergeOrderID = mergeOrderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUsExtension() {
        return usExtension;
    }

    public void setUsExtension(String usExtension) {
        this.usExtension = usExtension;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getPayLevel() {
        return payLevel;
    }

    public void setPayLevel(String payLevel) {
        this.payLevel = payLevel;
    }
}

package com.lanrinex.nanobox.param;

/**
 * Stand-in for the NaNo sign-in and billing SDK: one payment request.
 */
public class PayParams {
	private int buyNum;
	private int coinNum;
	private String extData;
	private int price;
	private String productId;
	private String productName;
	private String productDesc;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String serverId;
	private String serverName;
	private int vip;
	private String orderNo;
	private String orderName;
	private String notifyURL;

	public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
	public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
	public void setExtData(String extData) { this.extData = extData; }
	public void setPrice(int price) { this.price = price; }
	public void setProductId(String productId) { this.productId = productId; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setVip(int vip) { this.vip = vip; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public void setOrderName(String orderName) { this.orderName = orderName; }
	public void setNotifyURL(String notifyURL) { this.notifyURL = notifyURL; }

	@Override
	public String toString() {
		return "buyNum=" + buyNum + ", coinNum=" + coinNum + ", extData=" + extData + ", price=" + price
				+ ", productId=" + productId + ", productName=" + productName + ", productDesc=" + productDesc
				+ ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
				+ ", serverId=" + serverId + ", serverName=" + serverName + ", vip=" + vip
				+ ", orderNo=" + orderNo + ", orderName=" + orderName + ", notifyURL=" + notifyURL;
	}
}

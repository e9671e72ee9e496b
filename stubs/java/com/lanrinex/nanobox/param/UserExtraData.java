package com.lanrinex.nanobox.param;

/**
 * Stand-in for the NaNo sign-in and billing SDK: one role report.
 */
public class UserExtraData {
	private int dataType;
	private int moneyNum;
	private long roleCreateTime;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private long roleLevelUpTime;
	private int serverID;
	private String serverName;
	private int vip;

	public void setDataType(int dataType) { this.dataType = dataType; }
	public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
	public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
	public void setRoleID(String roleID) { this.roleID = roleID; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
	public void setServerID(int serverID) { this.serverID = serverID; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setVip(int vip) { this.vip = vip; }

	@Override
	public String toString() {
		return "dataType=" + dataType + ", moneyNum=" + moneyNum + ", roleCreateTime=" + roleCreateTime
				+ ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel
				+ ", roleLevelUpTime=" + roleLevelUpTime + ", serverID=" + serverID
				+ ", serverName=" + serverName + ", vip=" + vip;
	}
}

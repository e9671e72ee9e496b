/*
 * Plain holder for one report about a user's role; every field, the level included, is text that
 * starts null and is stored unchecked.
 */
package com.cyvatix.mergeSdk.merge.param;

public class UserExtraData {

    // the kind of report, as text: "2" (role created) and "4" (level up) also go to the ad tracker
    private String dataType;
    private String userID;
    private String userName;
    private String roleID;
    private String roleName;
    /**
     * A string, so a level like "10" stays text and isn't parsed or range-checked here.
     */
    private String roleLevel;
    private String serverID;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }
}

/*
 * Immutable account and password pair, the entry type of the saved account list.
 */
package com.cyvatix.mergeSdk.merge.login;

public class LoginInfo {

    private final String user;
    private final String pwd;

    public LoginInfo(String user, String pwd) {
        this.user = user;
        this.pwd = pwd;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }
}

/*
 * A plain holder with getters only, filled by deserializing the login answer and then kept as a
 * whole.
 */
package com.seltalia.gnews.mvp.model;

/**
 * The login result (visitor, mobile or WeChat login, and the bindings), kept by UserManager.
 * A visitor has a token and a user id but neither a mobile number nor a WeChat openid.
 */
public class UserBean {

    /**
     * No setters exist, so the token and the other fields change only by replacing the whole bean.
     */
    private String token;
    private String userId;
    private String mobile;
    private String wxOpenid;
    private String wxNickname;
    private String avatarUrl;
    private String inviteCode;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWxOpenid() {
        return wxOpenid;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}

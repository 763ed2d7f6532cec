/*
 * Each field is stored under its own key through the private get and put, which turn null into the
 * empty string both ways. So every getter returns a non-null string, and clearing a field means
 * writing an empty one. saveUserInfo and logout write the whole set of session keys; coin and
 * diamonds are written only by setCoin and setDiamonds and cleared only by logout. isLogin reads
 * the token and account ids from the store on each call, so it always reflects the latest write.
 * showClick lives only in memory and is reset by logout.
 */
package com.seltalia.gnews.manager;

import android.text.TextUtils;

import com.seltalia.gnews.mvp.model.UserBean;

/**
 * The signed-in user's session, kept in TrayStore so it outlives the process. A visitor login
 * gives a token and a user id; "logged in" means a real account (a mobile number or a bound
 * WeChat openid).
 */
public class UserManager {

    /**
     * These strings are the keys on disk; renaming one loses the value saved under it on existing
     * installs.
     */
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_MOBILE = "user_mobile";
    private static final String KEY_WX_OPENID = "user_wx_openid";
    private static final String KEY_WX_NICKNAME = "user_wx_nickname";
    private static final String KEY_AVATAR_URL = "user_avatar_url";
    private static final String KEY_INVITE_CODE = "user_invite_code";
    private static final String KEY_COIN = "user_coin";
    private static final String KEY_DIAMONDS = "user_diamonds";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UserManager instance;

    /** The server's showClick switch from the latest task data (not persisted). */
    private volatile boolean showClick;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /** Stores a login (or binding) result; empty fields of the answer overwrite the old ones. */
    public void saveUserInfo(UserBean user) {
        // A null user changes nothing; coin and diamonds are not part of the answer and keep their
        // values.
        if (user == null) return;
        put(KEY_TOKEN, user.getToken());
        put(KEY_USER_ID, user.getUserId());
        put(KEY_MOBILE, user.getMobile());
        put(KEY_WX_OPENID, user.getWxOpenid());
        put(KEY_WX_NICKNAME, user.getWxNickname());
        put(KEY_AVATAR_URL, user.getAvatarUrl());
        put(KEY_INVITE_CODE, user.getInviteCode());
    }

    /** Forgets the session: the next screen that needs a user starts a visitor login again. */
    public void logout() {
        // put stores null as an empty string, which every getter reads as absent.
        put(KEY_TOKEN, null);
        put(KEY_USER_ID, null);
        put(KEY_MOBILE, null);
        put(KEY_WX_OPENID, null);
        put(KEY_WX_NICKNAME, null);
        put(KEY_AVATAR_URL, null);
        put(KEY_INVITE_CODE, null);
        put(KEY_COIN, null);
        put(KEY_DIAMONDS, null);
        showClick = false;
    }

    /**
     * Example: a visitor with a token but neither mobile nor openid is not logged in; the same
     * token plus a bound openid is.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken())
                && (!TextUtils.isEmpty(getMobile()) || !TextUtils.isEmpty(getWxOpenid()));
    }

    /** The request header value: never null. */
    public String getToken() {
        // An empty string, not null, before any login and after logout.
        return get(KEY_TOKEN);
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public String getMobile() {
        return get(KEY_MOBILE);
    }

    public String getWxOpenid() {
        return get(KEY_WX_OPENID);
    }

    public String getWxNickname() {
        return get(KEY_WX_NICKNAME);
    }

    public String getAvatarUrl() {
        return get(KEY_AVATAR_URL);
    }

    public String getInviteCode() {
        return get(KEY_INVITE_CODE);
    }

    /** The coin balance last shown, as a whole number ("0" before any). */
    public String getCoin() {
        // An empty stored value reads as "0", so the balance is never shown blank.
        String coin = get(KEY_COIN);
        return TextUtils.isEmpty(coin) ? "0" : coin;
    }

    public void setCoin(String coin) {
        put(KEY_COIN, coin);
    }

    public String getDiamonds() {
        String diamonds = get(KEY_DIAMONDS);
        return TextUtils.isEmpty(diamonds) ? "0" : diamonds;
    }

    public void setDiamonds(String diamonds) {
        put(KEY_DIAMONDS, diamonds);
    }

    public boolean isShowClick() {
        return showClick;
    }

    public void setShowClick(boolean showClick) {
        this.showClick = showClick;
    }

    private static String get(String key) {
        // A missing key and a null from the store both come back as an empty string.
        String value = TrayStore.getInstance().getString(key, "");
        return value == null ? "" : value;
    }

    private static void put(String key, String value) {
        // tray gets an empty string instead of null, so a cleared key still exists, with an empty
        // value.
        TrayStore.getInstance().putString(key, value == null ? "" : value);
    }
}

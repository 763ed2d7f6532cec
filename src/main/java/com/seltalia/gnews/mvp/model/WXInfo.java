/*
 * A mutable holder with a getter and setter per field, so the caller fills it field by field from
 * the WeChat profile before it is serialized. Field names keep WeChat's spelling, so the JSON keys
 * match without renaming.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * WeChat profile of a login or binding, sent to the server as Gson JSON under WeChat's own
 * field names.
 */
public class WXInfo implements Serializable {

    /**
     * Kept apart from openid: WeChat's unionid is shared across one developer's apps, while an
     * openid belongs to a single app.
     */
    private String unionid;
    private String openid;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String nickname;
    /**
     * An int code as WeChat returns it; it stays 0 when never set.
     */
    private int sex;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}

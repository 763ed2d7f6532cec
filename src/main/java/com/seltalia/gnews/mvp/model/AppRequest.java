/*
 * Holds the four envelope fields as strings and offers only setters, so a caller must fill each
 * one before the request is sent; any field left unset stays null.
 */
package com.seltalia.gnews.mvp.model;

/**
 * The request envelope that SignatureInterceptor sends: channel, sign, check and the AES-encrypted
 * body as {@code data}.
 */
public class AppRequest {

    private String channel;
    private String sign;
    private String check;
    private String data;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setData(String data) {
        this.data = data;
    }
}

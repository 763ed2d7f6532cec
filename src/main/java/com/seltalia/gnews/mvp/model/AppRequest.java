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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Exposes only the account nickname, read through a getter.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;

/**
 * Account info from api/getUserCoinMsg.
 */
public class DrawcashBean implements Serializable {

    private String nickName;

    public String getNickName() {
        return nickName;
    }
}

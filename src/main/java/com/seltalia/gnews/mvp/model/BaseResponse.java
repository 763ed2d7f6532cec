/*
 * A generic wrapper whose status is checked first. Callers such as AdPresenter read getData only
 * after a 200, and even then they test it for null.
 */
package com.seltalia.gnews.mvp.model;

/**
 * The server's answer envelope: {@code {status, message, data}}. Status 200 is success, 401 an
 * unknown or expired token.
 */
public class BaseResponse<T> {

    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

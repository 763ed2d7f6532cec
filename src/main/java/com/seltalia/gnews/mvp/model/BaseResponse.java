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

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

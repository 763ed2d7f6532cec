// Stand-in for the closed GroMore SDK (com.bytedance.msdk): the error that load and show
// callbacks carry.
package com.bytedance.msdk.api;

public class AdError {

    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

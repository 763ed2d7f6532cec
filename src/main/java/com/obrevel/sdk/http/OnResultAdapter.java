package com.obrevel.sdk.http;

import org.json.JSONObject;

/**
 * Result callback of the SDK's requests, called on the main thread. Every method is a no-op;
 * callers override the ones they need.
 */
public class OnResultAdapter {

    /** The request failed: the server's code, or {@link ObrevelHttp#CODE_NETWORK} without an answer. */
    public void onFail(String code) {
    }

    /** The answer's data parsed into the type the request asked for. */
    public void onSuccessObject(Object result) {
    }

    /** The answer's data as JSON (empty when the answer had none). */
    public void onSuccess(JSONObject data) {
    }
}

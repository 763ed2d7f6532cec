/*
 * Turns a parameter map into one string: JsonUtils serialises it, and the JSON is taken as UTF-8
 * bytes and Base64 encoded.
 */
package core.util.params;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import lib.common.base.tools.json.JsonUtils;

/**
 * Packs request parameters into one opaque string: the parameters as JSON, Base64 encoded
 * (URL-safe, one line).
 */
public final class ParamEncoder {

    private ParamEncoder() {
    }

    public static String encode(Map<String, Object> params) {
        String json = JsonUtils.toJson(params);
        // URL_SAFE uses - and _ in place of + and /, and NO_WRAP leaves out line breaks; the =
        // padding is kept.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }
}

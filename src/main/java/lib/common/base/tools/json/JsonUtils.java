/*
 * Wraps one static Gson for turning objects into JSON and back.
 */
package lib.common.base.tools.json;

import com.google.gson.Gson;

/** JSON through one shared Gson. */
public class JsonUtils {

    /**
     * Gson instances can be shared between threads, so one instance serves every call.
     */
    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** Null for a null or empty string. */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Malformed JSON makes Gson throw JsonSyntaxException instead of returning null.
        return gson.fromJson(json, cls);
    }
}

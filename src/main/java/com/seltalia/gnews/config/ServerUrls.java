/*
 * Builds server URLs from fixed strings and passes each through resolve, which reads the system
 * property on every call and can thus redirect them to another server at runtime. AppUrls adds two
 * volatile flags that live only for the process, so callers can offer each prompt once per run.
 */
package com.seltalia.gnews.config;

import java.net.URI;

/**
 * Server addresses. Every server URL the code names goes through {@link #resolve(String)}, which
 * applies the {@code gnews.server} system property (e.g. {@code http://127.0.0.1:8088}): where it is
 * set, the URL's scheme, host and port are replaced by it; where it is unset the URL stays as
 * written.
 */
public final class ServerUrls {

    /** System property that points every server URL at another server. */
    public static final String SERVER_PROPERTY = "gnews.server";

    /** The app backend (ApiService's base). */
    private static final String APP_BASE_URL = "http://api.app-backend.example/";

    private ServerUrls() {
    }

    /**
     * {@code url} with scheme, host and port taken from {@code gnews.server} when that is set;
     * path, query and fragment are kept.
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // A null URL, or an unset or blank property, returns the URL untouched.
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        // URI.create throws IllegalArgumentException on a malformed URL or property; nothing here
        // catches it, so it reaches the caller.
        URI target = URI.create(url);
        URI override = URI.create(server.trim());
        String authority = override.getRawAuthority();
        StringBuilder result = new StringBuilder();
        // Only the override's scheme and raw authority (user info, host and port) are used; any
        // path or query in the property is dropped.
        result.append(override.getScheme()).append("://").append(authority);
        // Raw forms keep percent-escapes as written; the privacy page, for example, keeps its path
        // /h5/privacyPolicy.html and any query, and only the part before the path changes.
        String path = target.getRawPath();
        if (path != null) result.append(path);
        if (target.getRawQuery() != null) result.append('?').append(target.getRawQuery());
        if (target.getRawFragment() != null) result.append('#').append(target.getRawFragment());
        return result.toString();
    }

    /** Pages of the app backend and the app's one-per-run prompt flags. */
    public static final class AppUrls {

        private static volatile boolean newcomerShown;
        private static volatile boolean signShown;

        private AppUrls() {
        }

        /** The user (register) agreement page. */
        public static String getRegisterUrl() {
            return resolve(APP_BASE_URL + "h5/registerAgreement.html");
        }

        /** The privacy policy page. */
        public static String getPrivacyUrl() {
            return resolve(APP_BASE_URL + "h5/privacyPolicy.html");
        }

        /** Whether the newcomer dialog has been offered (or must not be) in this run. */
        public static boolean isNewcomerShown() {
            return newcomerShown;
        }

        public static void setNewcomerShown(boolean shown) {
            newcomerShown = shown;
        }

        /** Whether the sign-in dialog has been shown in this run. */
        public static boolean isSignShown() {
            return signShown;
        }

        public static void setSignShown(boolean shown) {
            signShown = shown;
        }
    }
}

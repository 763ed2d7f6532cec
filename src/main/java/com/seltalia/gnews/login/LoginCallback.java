/*
 * Receives the platform name and user-info map after a successful third-party login.
 */
package com.seltalia.gnews.login;

import java.util.HashMap;

public interface LoginCallback {
	boolean onLogin(String platform, HashMap<String, Object> res);
}

/*
 * Runs a third-party sign-in through ShareSDK for a set platform name and hands the user-info
 * result over on the main thread. login drops any existing authorization and attaches a listener
 * that turns user-info cancel, error and success into Messages with what 1, 2 and 3. It then
 * starts authorization. handleMessage shows a toast on cancel or error and gives the platform name
 * and info map to the LoginCallback on success. setPlatformName must come before login, or login
 * returns without doing anything.
 */
package com.seltalia.gnews.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class ThirdPartyLogin implements Handler.Callback{

	private String platformName;
	private LoginCallback loginCallback;
	private Handler handler;
	private Context appContext;

	public ThirdPartyLogin() {
		// Bound to the main looper, so whatever thread the SDK listener runs on, toasts and the
		// callback run on the UI thread.
		handler = new Handler(Looper.getMainLooper(), this);
	}

	public void login(Context context) {
		// Set before the early returns; the application context is kept so pending messages do not
		// hold the caller's activity.
		appContext = context.getApplicationContext();
		if (platformName == null) {
			return;
		}
		Platform plat = ShareSDK.getPlatform(platformName);
		if (plat == null) {
			return;
		}
		// A still-valid authorization is removed so the user goes through authorization again.
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
		}
		plat.SSOSetting(false);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				// Only user-info results are forwarded; other action codes are ignored, though
				// onError still prints the stack trace.
				if (i == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg2 = i;
					msg.obj = new Object[]{platform.getName(), hashMap};
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				if (i == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg2 = i;
					msg.obj = throwable;
					handler.sendMessage(msg);
				}
				throwable.printStackTrace();
			}

			@Override
			public void onCancel(Platform platform, int i) {
				if (i == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg2 = i;
					msg.obj = platform;
					handler.sendMessage(msg);
				}
			}
		});
		// Requests user info; its completion arrives with action code Platform.ACTION_USER_INFOR,
		// which the listener passes on.
		plat.showUser(null);
		plat.authorize();
	}

	public void setLoginCallback(LoginCallback callback) {
		this.loginCallback = callback;
	}

	public void setPlatformName(String name) {
		this.platformName = name;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1: {
				Toast.makeText(appContext, "取消绑定", Toast.LENGTH_SHORT).show();
			}
			break;
			case 2: {
				Throwable t = (Throwable) msg.obj;
				Toast.makeText(appContext, "请确定安装所需软件，绑定异常", Toast.LENGTH_SHORT).show();
				t.printStackTrace();
			}
			break;
			case 3: {
				Object[] objs = (Object[]) msg.obj;
				String platName = (String) objs[0];
				// The cast is unchecked; the map is the one the SDK passed to onComplete.
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

				if (loginCallback != null) {
					// The boolean that onLogin returns is not used.
					loginCallback.onLogin(platName, res);
				}
			}
			break;
		}
		// Returning false lets Handler run its own handleMessage as well, which does nothing for a
		// plain Handler.
		return false;
	}
}

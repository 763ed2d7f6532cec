/*
 * Subclasses the JPush common service unchanged, so it runs under this app's class.
 */
package com.seltalia.gnews.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}

// Stand-in for the closed ShareSDK (cn.sharesdk.framework.ShareSDK): hands out the sign-in platforms the
// app names (only WeChat), one object per platform so its authorization is kept.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {

    private static Wechat wechat;

    private ShareSDK() {
    }

    public static synchronized Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            if (wechat == null) {
                wechat = new Wechat();
            }
            return wechat;
        }
        return null;
    }
}

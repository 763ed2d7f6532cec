// Stand-in for the closed ShareSDK WeChat platform (cn.sharesdk.wechat.friends.Wechat). Its one local
// test account answers with the fields a WeChat user profile has (openid, unionid, nickname,
// headimgurl, sex, province, city, country).
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected HashMap<String, Object> testUser() {
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", "local-test-openid-0001");
        user.put("unionid", "local-test-unionid-0001");
        user.put("nickname", "测试用户");
        user.put("headimgurl", "");
        user.put("sex", 1);
        user.put("province", "Guangdong");
        user.put("city", "Shenzhen");
        user.put("country", "CN");
        return user;
    }
}

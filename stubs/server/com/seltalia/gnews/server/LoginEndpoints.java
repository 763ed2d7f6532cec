// Part of the backend stand-in (see BackendStandIn): Login and account: mobile codes and login, bindings, feedback.
package com.seltalia.gnews.server;

import com.google.gson.JsonObject;
import com.seltalia.gnews.server.BackendStandIn.Answer;
import com.seltalia.gnews.server.BackendStandIn.Call;
import com.seltalia.gnews.server.BackendStandIn.User;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * SMS codes, mobile login and the bindings of a mobile number or a WeChat account to the caller's
 * account. A code goes to one number for one purpose (login or binding), replaces the one sent
 * before and is used up by the login or binding it allows. Codes are issued in turn from 1000 and
 * printed, as the SMS the user would read.
 */
final class LoginEndpoints {

    private final BackendStandIn server;
    /** "login:13800138000" or "bind:13800138000" -> the code sent last. */
    private final Map<String, String> codes = new HashMap<>();
    private int nextCode = 1000;

    LoginEndpoints(BackendStandIn server) {
        this.server = server;
        server.route("/api/sendMobileCode", false, call -> sendCode("login", call));
        server.route("/api/sendMobileBindingCode", true, call -> sendCode("bind", call));
        server.route("/api/mobilelogin", false, this::mobileLogin);
        server.route("/api/bindingMobile", true, this::bindingMobile);
        server.route("/api/bindingWechat", true, this::bindingWechat);
        server.route("/api/feedback", true, this::feedback);
    }

    private Answer sendCode(String purpose, Call call) {
        String mobile = call.string("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return new Answer(400, "手机号格式错误", null);
        String code = String.valueOf(nextCode++);
        codes.put(purpose + ":" + mobile, code);
        System.out.println("sms to " + mobile + ": " + code);
        return new Answer(200, "验证码已发送", null);
    }

    /** Null when the code is the one last sent to the number for the purpose (it is used up), else the refusal. */
    private Answer useCode(String purpose, Call call) {
        String key = purpose + ":" + call.string("mobile");
        String code = call.string("code");
        if (code == null || !code.equals(codes.get(key))) return new Answer(400, "验证码错误", null);
        codes.remove(key);
        return null;
    }

    /** Mobile login: the account bound to the number, else the caller's account without one, else a new account. */
    private Answer mobileLogin(Call call) {
        Answer refused = useCode("login", call);
        if (refused != null) return refused;
        String mobile = call.string("mobile");
        User user = userWith(known -> mobile.equals(known.mobile));
        if (user == null && call.user != null && call.user.mobile.isEmpty()) user = call.user;
        User account = user == null ? server.newUser("") : user;
        return bind(account, () -> account.mobile = mobile);
    }

    private Answer bindingMobile(Call call) {
        String mobile = call.string("mobile");
        User owner = userWith(known -> known.mobile.equals(mobile));
        if (owner != null && owner != call.user) return new Answer(400, "该手机号已绑定其他账号", null);
        Answer refused = useCode("bind", call);
        if (refused != null) return refused;
        return bind(call.user, () -> call.user.mobile = mobile);
    }

    /** Binds the WeChat profile (type OPENID, value: the WXInfo JSON) to the caller's account. */
    private Answer bindingWechat(Call call) {
        JsonObject wxInfo = BackendStandIn.wxProfile(call.string("value"));
        if (!"OPENID".equals(call.string("type")) || wxInfo == null) {
            return new Answer(400, "微信授权信息缺失", null);
        }
        String openid = BackendStandIn.memberString(wxInfo, "openid");
        User owner = userWith(known -> openid.equals(known.wxOpenid));
        if (owner != null && owner != call.user) return new Answer(400, "该微信已绑定其他账号", null);
        return bind(call.user, () -> BackendStandIn.takeWxProfile(call.user, wxInfo));
    }

    private Answer feedback(Call call) {
        String type = call.string("type");
        String content = call.string("content");
        if (type == null || !type.matches("[123]")) return new Answer(400, "请选择反馈类型", null);
        if (content == null || content.trim().isEmpty()) return new Answer(400, "请输入反馈内容", null);
        return new Answer(200, "提交成功", null);
    }

    /** Makes the binding; binding a real account pays the newcomer reward once. Answers the account with a new session. */
    private Answer bind(User user, Runnable binding) {
        if (!user.bound()) user.credit(BackendStandIn.NEWCOMER_COIN, BackendStandIn.NEWCOMER_DI, "新人奖励");
        binding.run();
        return Answer.ok(BackendStandIn.userJson(user, server.openSession(user)));
    }

    private User userWith(Predicate<User> test) {
        for (User known : server.usersById.values()) {
            if (test.test(known)) return known;
        }
        return null;
    }
}

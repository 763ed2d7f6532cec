/*
 * Drives the login screens and the guest start of the main screen under Robolectric, then checks
 * both what the app shows and what `server` recorded. Each test builds an activity with setup(),
 * acts on its views, and answers the permission request a login click makes with allow. It then
 * waits with await for an asynchronous condition before it reads UserManager, the recorded
 * requests and the users `server` holds. The shared helpers are type and allow: type feeds text
 * one keystroke at a time, so the field's filters and formatting run as they would for a user.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.ui.activitys.MobileLoginActivity;
import com.seltalia.gnews.ui.activitys.WebActivity;
import com.seltalia.gnews.ui.activitys.WxLoginActivity;
import com.seltalia.gnews.utils.DeviceUuidFactory;
import com.seltalia.gnews.utils.ScreenMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WeChat login, phone login and the guest account of the news tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTest {

    @Test
    public void wechatLoginWithTheTickedBoxAndThePermissionSavesTheUserAndOpensTheMainScreen() throws Exception {
        // setup() runs create, start and resume, so the agreement text and its spans exist before
        // they are read.
        WxLoginActivity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        TextView agreement = login.findViewById(R.id.tvLoginAgreement);
        // The clickable spans come back in text order, and the loop matches them to urls by index:
        // the first span is the register link and the second is the privacy link.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        String[] urls = {ServerUrls.AppUrls.getRegisterUrl(), ServerUrls.AppUrls.getPrivacyUrl()};
        for (int i = 0; i < urls.length; i++) {
            links[i].onClick(agreement);
            // getNextStartedActivity pops the intent from the shadow's queue. Each link's intent
            // is therefore read once, and it cannot be mistaken for a later started activity.
            Intent web = shadowOf(login).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("web_url"));
        }
        // The switch to phone login is checked while the agreement box is still unticked.
        login.findViewById(R.id.tvLoginMobile).performClick();
        assertEquals(MobileLoginActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The box must be ticked before the login button is clicked; loginRefusesAnUntickedBox
        // shows that the same click without it only toasts.
        login.findViewById(R.id.wxloginCheck).performClick();
        login.findViewById(R.id.rlLoginWx).performClick();
        // The login click asked for a permission; allow asserts that it was READ_PHONE_STATE alone
        // and delivers a grant.
        allow(login);
        await(() -> UserManager.getInstance().isLogin());

        // wxInfo is sent as a JSON string. Its openid must equal the one `server` stored for the
        // user behind the token the app now holds.
        JsonObject wxInfo = JsonParser.parseString(server.lastRequest("/api/wechatlogin").bodyString("wxInfo"))
                .getAsJsonObject();
        BackendStandIn.User user = server.userForToken(UserManager.getInstance().getToken());
        assertEquals(wxInfo.get("openid").getAsString(), user.wxOpenid);
        assertEquals("测试用户", UserManager.getInstance().getWxNickname());
        // MainActivity is the next started intent only because the earlier intents were already
        // popped.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginSendsTheCodeCountsDownAndSignsInWithIt() throws Exception {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        // The field regroups the digits while they are typed, 3-4-4 with spaces between the
        // groups.
        type(login.findViewById(R.id.etLoginMobile), "13800138000");
        assertEquals("138 0013 8000", text(login, R.id.etLoginMobile));
        TextView send = login.findViewById(R.id.tvLoginSendcode);
        // The click disables the button and shows 60 at once, before the answer to sendMobileCode
        // has been awaited.
        send.performClick();
        assertFalse(send.isEnabled());
        assertEquals("（60）重新获取", send.getText().toString());
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800138000", server.lastRequest("/api/sendMobileCode").bodyString("mobile"));
        // The main looper's clock moves only when it is idled. One second takes the label from 60
        // to 59, and 60 more seconds run the countdown out and enable the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("（59）重新获取", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());

        type(login.findViewById(R.id.etLoginCode), "1000"); // the stand-in's first code
        login.findViewById(R.id.mobileloginCheck).performClick();
        // With the box ticked, the next click asks for the permission just as the wx login does.
        login.findViewById(R.id.tvLoginNext).performClick();
        allow(login);
        await(() -> UserManager.getInstance().isLogin());

        // The number is stored as 11 plain digits, without the spaces the field shows.
        assertEquals("13800138000", UserManager.getInstance().getMobile());
        assertEquals("13800138000", server.userForToken(UserManager.getInstance().getToken()).mobile);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestOnTheNewsTabGetsAnAccountReportsTheDeviceThenLoadsItsTasks() throws Exception {
        // currentTab is static and outlives a test; 0 selects the news tab, and its start runs the
        // guest chain.
        AppConfig.currentTab = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        // getHallBaseMsg is the last call expected in the chain, so the wait ends once it has been
        // recorded.
        await(() -> server.lastRequest("/api/getHallBaseMsg") != null);

        // Other requests may come between these three, so only these paths are kept, in recorded
        // order, before the sequence is compared.
        List<String> chain = new ArrayList<>();
        for (BackendStandIn.Recorded request : server.requests()) {
            if (Arrays.asList("/api/visitorlogin", "/api/saveTerminalInfo", "/api/getHallBaseMsg").contains(request.path)) {
                chain.add(request.path);
            }
        }
        assertEquals(Arrays.asList("/api/visitorlogin", "/api/saveTerminalInfo", "/api/getHallBaseMsg"), chain);
        BackendStandIn.User guest = server.userForToken(UserManager.getInstance().getToken());
        // A guest holds a token that `server` knows, yet isLogin stays false.
        assertFalse(UserManager.getInstance().isLogin());
        // The same device id must appear as the guest's device and as both the uuid and oaid
        // fields of the terminal report.
        String uuid = new DeviceUuidFactory().getDeviceUuid().toString();
        assertEquals(uuid, guest.device);
        assertEquals(uuid, guest.terminal.get("uuid").getAsString());
        assertEquals(uuid, guest.terminal.get("oaid").getAsString());
        assertEquals(Build.MODEL, guest.terminal.get("model").getAsString());
        assertEquals(ScreenMetrics.getInstance(RuntimeEnvironment.getApplication()).getWidthPixels(), guest.terminal.get("widthPixels").getAsInt());
    }

    @Test
    public void loginRefusesAnUntickedBox() throws Exception {
        WxLoginActivity wechat = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        // The login is clicked with the box unticked.
        wechat.findViewById(R.id.rlLoginWx).performClick();
        assertEquals("请勾选同意后再进行登录", ShadowToast.getTextOfLatestToast());

        MobileLoginActivity phone = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        type(phone.findViewById(R.id.etLoginMobile), "13800138000");
        type(phone.findViewById(R.id.etLoginCode), "1000");
        phone.findViewById(R.id.tvLoginNext).performClick();
        assertEquals("请勾选同意后再进行登录", ShadowToast.getTextOfLatestToast());

        // drain runs before the checks that nothing happened, so that work still queued does not
        // slip past them.
        drain();
        assertNull(shadowOf(wechat).getLastRequestedPermission());
        assertNull(shadowOf(phone).getLastRequestedPermission());
        // The sum is 0 only if neither login endpoint was ever called.
        assertEquals(0, count("/api/wechatlogin") + count("/api/mobilelogin"));
    }

    @Test
    public void phoneLoginRefusesABadNumberAMissingCodeAndAWrongCode() throws Exception {
        MobileLoginActivity login = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        TextView mobile = login.findViewById(R.id.etLoginMobile);
        type(mobile, "138-0013-80001"); // digits only, at most 11
        // The dashes are dropped and the twelfth digit is refused: 138-0013-80001 keeps
        // 13800138000.
        assertEquals("138 0013 8000", mobile.getText().toString());
        // setText clears the field in one step, so type starts again from an empty field.
        mobile.setText("");
        type(mobile, "1380013");
        assertEquals("138 0013", mobile.getText().toString());
        // Seven digits are not a whole number, so the send is refused with a toast.
        login.findViewById(R.id.tvLoginSendcode).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // Four more digits make 11 and a valid number, while the code field stays empty.
        type(mobile, "8000");
        login.findViewById(R.id.mobileloginCheck).performClick();
        login.findViewById(R.id.tvLoginNext).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.tvLoginSendcode).performClick();
        await(() -> server.lastRequest("/api/sendMobileCode") != null);

        type(login.findViewById(R.id.etLoginCode), "1001"); // the code sent is 1000
        login.findViewById(R.id.tvLoginNext).performClick();
        allow(login);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // `server` answers the wrong code with status 400. The app toasts the message, stays
        // logged out and keeps the screen open.
        assertEquals(400, server.lastRequest("/api/mobilelogin").status);
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    /** Types at the cursor, one character at a time. */
    static void type(TextView field, String text) {
        // Each character is inserted at the selection end. The position is clamped to 0 because
        // getSelectionEnd gives -1 when there is no selection, so reformatted text still takes the
        // next character at the cursor.
        for (char c : text.toCharArray()) {
            field.getEditableText().insert(Math.max(0, field.getSelectionEnd()), String.valueOf(c));
        }
    }

    /** The user allows the permission the activity asked for on the system's dialog. */
    static void allow(Activity activity) {
        // The activity's last permission request is taken. It is null if none was made, and the
        // next line then fails.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked.requestedPermissions));
        // The grant is also recorded on the application, so later permission checks see it as well
        // as the callback.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int[1] holds 0, and 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]); // granted
    }
}

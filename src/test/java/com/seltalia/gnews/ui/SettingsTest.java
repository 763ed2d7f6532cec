package com.seltalia.gnews.ui;

import static com.seltalia.gnews.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.network.ApiService;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.AboutusActivity;
import com.seltalia.gnews.ui.activitys.BindMobileActivity;
import com.seltalia.gnews.ui.activitys.FeedbackActivity;
import com.seltalia.gnews.ui.activitys.SettingsActivity;
import com.seltalia.gnews.ui.activitys.WebActivity;
import com.seltalia.gnews.ui.activitys.WxLoginActivity;
import com.seltalia.gnews.ui.widgets.BindWxDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The settings screen and its rows, and the WeChat binding dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StandInTest {

    @Test
    public void rowsShowTheAccountAndThePhoneRowBindsANumber() throws Exception {
        // A WeChat login gives a user with a nickname and invite code but no phone, hence the
        // unbound phone row.
        BackendStandIn.User user = logInWithWechat();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals("未绑定", row(settings, R.id.item_phone));
        assertEquals(user.wxNickname, row(settings, R.id.item_wechat));
        assertEquals(user.inviteCode, row(settings, R.id.item_invitedCode));

        settings.findViewById(R.id.item_phone).performClick();
        // The phone row only starts the binding screen; the test builds BindMobileActivity
        // separately to drive it.
        assertEquals(BindMobileActivity.class.getName(), next(settings));
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        type(bind.findViewById(R.id.et_bind_mobile), "13900139000");
        bind.findViewById(R.id.tv_bind_sendcode).performClick();
        await(() -> server.lastRequest("/api/sendMobileBindingCode") != null);
        type(bind.findViewById(R.id.et_bind_code), "1000"); // the stand-in's first code
        bind.findViewById(R.id.tv_bind_submit).performClick();
        // The binding screen finishes itself on success, which marks that the server call has
        // returned.
        await(bind::isFinishing);
        assertEquals("13900139000", user.mobile);

        // Pausing and resuming makes the rows read the account again and show the new number.
        controller.pause().resume();
        assertEquals("13900139000", row(settings, R.id.item_phone));
    }

    @Test
    public void wechatRowBindsWechatThenShowsTheNicknameFromTheServer() throws Exception {
        // A phone-logged-in user has no WeChat link yet, so the row starts out unauthorised.
        BackendStandIn.User user = logInWithPhone();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("未授权", row(settings, R.id.item_wechat));

        settings.findViewById(R.id.item_wechat).performClick();
        // Binding is followed by a coin-message fetch; waiting for both that request and the
        // nickname ensures the row shows the server's reply.
        await(() -> server.lastRequest("/api/getUserCoinMsg") != null && "测试用户".equals(row(settings, R.id.item_wechat)));
        assertEquals("OPENID", server.lastRequest("/api/bindingWechat").bodyString("type"));
        assertEquals("local-test-openid-0001", user.wxOpenid);
        assertEquals(user.wxOpenid, UserManager.getInstance().getWxOpenid());
    }

    @Test
    public void clearCacheOnlyAfterConfirming() throws Exception {
        logInWithWechat();
        // Writing exactly 3 * 1024 = 3072 bytes into the cache directory makes the size row read
        // 3KB; after clearing it reads 0KB.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("3KB", row(settings, R.id.item_cleanCache));

        settings.findViewById(R.id.item_cleanCache).performClick();
        // Left cancels this dialog, so the file must survive.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        assertTrue(cached.exists());
        // Advancing a second lets delayed work from the first dialog finish before the row is
        // clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.item_cleanCache).performClick();
        // Right confirms, deleting the file and refreshing the size row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(cached.exists());
        assertEquals("0KB", row(settings, R.id.item_cleanCache));
    }

    @Test
    public void agreementAboutAndFeedbackRowsOpenTheirScreensAndFeedbackIsSent() throws Exception {
        logInWithWechat();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_userAgree).performClick();
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Both agreement rows open WebActivity and differ only in the web_url extra taken from
        // ServerUrls.
        assertEquals(ServerUrls.AppUrls.getRegisterUrl(), web.getStringExtra("web_url"));
        settings.findViewById(R.id.item_privacyAgree).performClick();
        assertEquals(ServerUrls.AppUrls.getPrivacyUrl(), shadowOf(settings).getNextStartedActivity().getStringExtra("web_url"));
        settings.findViewById(R.id.item_aboutUs).performClick();
        assertEquals(AboutusActivity.class.getName(), next(settings));
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        // The about screen shows the application label read from the package manager.
        assertEquals(about.getApplicationInfo().loadLabel(about.getPackageManager()), text(about, R.id.tv_about_name));

        settings.findViewById(R.id.item_feedBack).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(settings));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with no text is refused with a toast and the screen stays open.
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Choosing the bug category is what makes the request's type field 2.
        feedback.findViewById(R.id.rb_feedback_bug).performClick();
        type(feedback.findViewById(R.id.et_feedback_content), "视频页打不开");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        feedback.findViewById(R.id.tv_feedback_submit).performClick();
        // The feedback screen finishing marks a successful submit; the toast and the recorded body
        // are checked afterwards.
        await(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.lastRequest("/api/feedback").bodyString("type"));
        assertEquals("视频页打不开", server.lastRequest("/api/feedback").bodyString("content"));
    }

    @Test
    public void accountDeletionCopiesTheAddressAndOpensAMailChooser() {
        logInWithWechat();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_cancel).performClick();
        // Right confirms the deletion dialog, which copies an address to the clipboard and starts
        // a chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();

        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        String email = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT, and its mailto URI must use the
        // copied address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + email, mail.getDataString());
    }

    @Test
    public void logoutAfterConfirmingClearsTheUserAndOpensWechatLogin() {
        logInWithWechat();
        // The flag is set before the screen is built; with it on, logout is expected to land on
        // the WeChat login page.
        TrayStore.getInstance().putBoolean("is_show_login_btn", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_switch).performClick();
        // In the logout dialog the right button cancels, so the user stays logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(UserManager.getInstance().isLogin());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settings.findViewById(R.id.btn_switch).performClick();
        // Left confirms logout: the user manager reports logged out, its token is cleared and the
        // WeChat login screen is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("", UserManager.getInstance().getToken());
        assertEquals(WxLoginActivity.class.getName(), next(settings));
    }

    @Test
    public void bindWxDialogBindsWechatAndReportsSuccess() throws Exception {
        BackendStandIn.User user = logInWithPhone();
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The dialog is created directly on a settings activity rather than through a row, so its
        // own button drives the binding.
        BindWxDialog dialog = new BindWxDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.btn_dialogper_next).performClick();
        // The dialog dismisses itself once the binding call returns, after which the toast and
        // openid are checked.
        await(() -> !dialog.isShowing());
        assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("local-test-openid-0001", user.wxOpenid);
        assertEquals(user.wxOpenid, UserManager.getInstance().getWxOpenid());
    }

    /** Logs the device's guest account in with a mobile number and the code the stand-in sent. */
    private BackendStandIn.User logInWithPhone() {
        ApiService api = ApiService.ApiServiceHolder.buildService();
        Map<String, Object> mobile = new HashMap<>();
        mobile.put("mobile", "13700137000");
        // toBlocking().first() waits on the test thread for the reply; the code has to be
        // requested before logging in with it.
        api.sendMobileCode(mobile).toBlocking().first();
        mobile.put("code", "1000"); // the stand-in's first code
        // Saving the response data logs the user manager in with the returned token.
        UserManager.getInstance().saveUserInfo(api.mobileLogin(mobile).toBlocking().first().getData());
        return server.userForToken(UserManager.getInstance().getToken());
    }

    private static String row(Activity settings, int row) {
        // Each settings row holds its value in an inner tv_right view, looked up inside that row.
        return ((TextView) settings.findViewById(row).findViewById(R.id.tv_right)).getText().toString();
    }

    private static String next(Activity activity) {
        // Takes the next started intent off the record, so consecutive calls return successive
        // screens; the intent must name a component.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}

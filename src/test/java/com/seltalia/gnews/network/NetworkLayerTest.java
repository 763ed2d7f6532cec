package com.seltalia.gnews.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.manager.RequestManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.mvp.model.BaseResponse;
import com.seltalia.gnews.mvp.model.MyInfo;
import com.seltalia.gnews.mvp.model.UserBean;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.library.net.neterror.BaseSubscriber;
import com.seltalia.library.net.neterror.Throwable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The network layer against the backend stand-in: requests made the way the presenters make them
 * (ApiService through RequestManager and BaseSubscriber) travel in SignatureInterceptor's signed,
 * encrypted envelope, come back decrypted, and a 401 answer logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest extends StandInTest {

    @Test
    public void visitorLoginAndUserPanelTravelEncryptedAndArriveDecrypted() throws Exception {
        ApiService api = ApiService.ApiServiceHolder.buildService();

        Map<String, Object> login = new HashMap<>();
        login.put("shumeiId", "shumei-test");
        login.put("device", "3f2c6a0e-device-uuid");
        // No user is saved yet, so this request goes out without a token.
        Outcome<BaseResponse<UserBean>> loggedIn = call(api.visitorLogin(login));

        // the app got the decrypted envelope
        assertNull(loggedIn.error);
        assertEquals(200, loggedIn.value.getStatus());
        UserBean user = loggedIn.value.getData();
        assertNotNull(user);
        assertFalse(user.getToken().isEmpty());
        // the server got the decrypted request, checked its envelope and made this user
        BackendStandIn.Recorded loginRequest = server.lastRequest("/api/visitorlogin");
        assertEquals("3f2c6a0e-device-uuid", loginRequest.bodyString("device"));
        assertEquals("shumei-test", loginRequest.bodyString("shumeiId"));
        // Empty because StandInTest logged out before the test, so the login request carries no
        // session.
        assertEquals("", loginRequest.token);
        assertEquals("android_" + loginRequest.channel, loginRequest.envelopeChannel);
        assertEquals(200, loginRequest.status);
        // The token the app got back maps on the server to the same user the app was told about.
        assertEquals(user.getUserId(), server.userForToken(user.getToken()).userId);

        // the presenters save the login; later requests carry its token
        UserManager.getInstance().saveUserInfo(user);
        assertEquals(user.getToken(), UserManager.getInstance().getToken());
        // The visitor token is saved and used, but isLogin stays false; only a WeChat login makes
        // it true, which logInWithWechat relies on.
        assertFalse(UserManager.getInstance().isLogin());

        Map<String, Object> panel = new HashMap<>();
        panel.put("os", "android");
        Outcome<BaseResponse<MyInfo>> info = call(api.getAutoUserHallBaseMsg(panel));
        assertNull(info.error);
        assertEquals(200, info.value.getStatus());
        MyInfo.UserMsgBean userMsg = info.value.getData().getUserMsg();
        assertEquals(user.getInviteCode(), userMsg.getIdcode());
        // A newly made visitor has zero coins.
        assertEquals(0, userMsg.getCoin());
        BackendStandIn.Recorded panelRequest = server.lastRequest("/api/getAutoUserHallBaseMsg/base");
        assertEquals(user.getToken(), panelRequest.token);
        assertEquals("android", panelRequest.bodyString("os"));
        // The panel request found the existing user by its token and did not create a second one.
        assertEquals(1, server.userCount());
    }

    @Test
    public void unauthorizedAnswerLogsTheUserOut() throws Exception {
        ApiService api = ApiService.ApiServiceHolder.buildService();
        Map<String, Object> login = new HashMap<>();
        login.put("shumeiId", "shumei-test");
        login.put("device", "device-for-401");
        UserBean user = call(api.visitorLogin(login)).value.getData();
        UserManager.getInstance().saveUserInfo(user);
        // past the privacy consent, as after the first start
        TrayStore.getInstance().putBoolean("loan_permission_flag", false);

        // The saved token is now unknown to the server, so the next request is answered with 401.
        server.revokeToken(user.getToken());
        Map<String, Object> panel = new HashMap<>();
        panel.put("os", "android");
        Outcome<BaseResponse<MyInfo>> expired = call(api.getAutoUserHallBaseMsg(panel));

        // The 401 reaches onNext as a response with that status, not onFailure, so error stays
        // null.
        assertNull(expired.error);
        assertEquals(401, expired.value.getStatus());
        assertEquals(401, server.lastRequest("/api/getAutoUserHallBaseMsg/base").status);
        // The 401 answer alone empties both the token and the user id; the test never calls logout
        // between revoking the token and this check.
        assertEquals("", UserManager.getInstance().getToken());
        assertEquals("", UserManager.getInstance().getUserId());
    }

    /** What a BaseSubscriber received. */
    private static final class Outcome<T> {
        /**
         * volatile so that the polling loop in call sees what the callbacks wrote, whichever
         * thread runs them.
         */
        volatile T value;
        volatile Throwable error;
        volatile boolean done;
    }

    /** Runs the call as the presenters do and idles the main looper until it ends. */
    private static <T> Outcome<T> call(Observable<T> observable) throws InterruptedException {
        final Outcome<T> outcome = new Outcome<>();
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).call(observable,
                new BaseSubscriber<T>() {
                    @Override
                    public void onNext(T t) {
                        // onNext only stores the value, and done is set by onFinish or onFailure.
                        // So a call that emits and then fails still records its error.
                        outcome.value = t;
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        outcome.error = e;
                        outcome.done = true;
                    }

                    @Override
                    public void onFinish() {
                        outcome.done = true;
                    }
                });
        // Polls for up to 15 s of wall time in 10 ms steps, idling the main looper each time so
        // that answers posted to it are delivered.
        long deadline = System.currentTimeMillis() + 15000;
        while (!outcome.done && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Fails here, rather than returning an empty Outcome, when neither onFinish nor onFailure
        // ran.
        assertTrue("the call did not finish", outcome.done);
        return outcome;
    }
}

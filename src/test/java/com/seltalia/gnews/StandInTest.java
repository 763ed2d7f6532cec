package com.seltalia.gnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seltalia.gnews.config.ServerUrls;
import com.seltalia.gnews.manager.HighTaskManager;
import com.seltalia.gnews.manager.TrayStore;
import com.seltalia.gnews.manager.UserManager;
import com.seltalia.gnews.network.ApiService;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.utils.DeviceUuidFactory;

import lib.core.app.common.helper.ClickFilter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that drive the app's screens against the backend stand-in: each test gets a
 * fresh stand-in (the app pointed at it), no signed-in user and an empty click filter.
 */
public abstract class StandInTest {

    /**
     * Created again for every test by startStandIn and stopped in stopStandIn, so its recorded
     * requests and users belong to one test only.
     */
    protected BackendStandIn server;

    @Before
    public void startStandIn() throws Exception {
        server = BackendStandIn.start(0);
        System.setProperty(ServerUrls.SERVER_PROPERTY, server.getBaseUrl());
        // UserManager is a singleton, so a token saved by an earlier test would otherwise go out
        // with this test's first requests.
        UserManager.getInstance().logout();
        // the news tab switches the coin-video hint on for the process (a 50% chance of a dialog)
        HighTaskManager.getInstanceLazy().configureTint(false, 0);
        // lastAccepted is a static map reached by reflection because the field is not accessible;
        // clearing it keeps taps made in earlier tests from counting in this one.
        Field clicks = ClickFilter.class.getDeclaredField("lastAccepted");
        clicks.setAccessible(true);
        ((Map<?, ?>) clicks.get(null)).clear();
    }

    @After
    public void stopStandIn() {
        // TrayStore is process-wide: leave the first-start consent state for the next test
        TrayStore.getInstance().putBoolean("loan_permission_flag", true);
        UserManager.getInstance().logout();
        System.clearProperty(ServerUrls.SERVER_PROPERTY);
        server.stop();
    }

    /** Logs the device's guest account in with WeChat through the stand-in, as WxLoginActivity does. */
    protected BackendStandIn.User logInWithWechat() {
        ApiService api = ApiService.ApiServiceHolder.buildService();
        Map<String, Object> guest = new HashMap<>();
        guest.put("shumeiId", "shumei-main");
        guest.put("device", new DeviceUuidFactory().getDeviceUuid().toString());
        // The guest login runs first and its answer is saved, so the WeChat login that follows is
        // sent with the guest's token. toBlocking().first() waits on the test thread and does not
        // use the main looper.
        UserManager.getInstance().saveUserInfo(api.visitorLogin(guest).toBlocking().first().getData());
        Map<String, Object> wechat = new HashMap<>();
        wechat.put("wxInfo", "{\"openid\":\"o-main-test\",\"nickname\":\"读者小林\",\"headimgurl\":\"\",\"sex\":1}");
        wechat.put("mobile", "");
        wechat.put("key", "");
        UserManager.getInstance().saveUserInfo(api.wechatLogin(wechat).toBlocking().first().getData());
        // A guest login alone leaves isLogin false (NetworkLayerTest checks this), so this passes
        // only once the WeChat answer is saved.
        assertTrue(UserManager.getInstance().isLogin());
        return server.userForToken(UserManager.getInstance().getToken());
    }

    /** How many requests the stand-in got on path. */
    protected int count(String path) {
        int count = 0;
        for (BackendStandIn.Recorded request : server.requests()) {
            if (request.path.equals(path)) count++;
        }
        return count;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the stand-in's answers have arrived and the condition holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 750 rounds of 20 ms, about 15 s. Each round runs whatever the main looper
        // has queued before the condition is checked again.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits in real time, the looper untouched, until the condition holds and the answer is queued. */
    protected static void arrive(BooleanSupplier done) throws InterruptedException {
        // Has the same 15 s limit but never idles the looper, so callbacks stay queued. The
        // closing 300 ms gives the answer time to reach the queue.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue("timed out", done.getAsBoolean());
        Thread.sleep(300);
    }

    /** A finger pulls the list down from its top and lets go. */
    protected static void pull(View layout) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // All events share one down time. The finger lands at y 10, twelve moves from y 60 to y
        // 610 in steps of 50 drag it 600 px, and it lifts at 610.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 610, 0));
    }

    /** The started screen, the carrier it claims for and the coins and coupons it shows. */
    protected static void assertAward(Intent intent, Class<?> screen, String carrier, int coin, int coupons) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(carrier, intent.getStringExtra("main_carrier_type"));
        // The default of -1 makes a missing coin extra fail any non-negative expectation, while a
        // missing coupons extra reads as 0.
        assertEquals(coin, intent.getIntExtra("main_cur_coin", -1));
        assertEquals(coupons, intent.getIntExtra("main_cur_coupons", 0));
    }

    /** Lets answers in flight arrive and runs them. */
    protected static void drain() throws InterruptedException {
        // Runs fifteen rounds of 20 ms, about 300 ms, with no condition; tests use it where they
        // then check that something did not happen.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}

package com.seltalia.gnews.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.config.AppConfig;
import com.seltalia.gnews.server.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The reward hub against the backend stand-in: claims, ad-shown reports, installed apps, reading time, risk. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest extends StandInTest {

    private final TaskManager hub = TaskManager.getInstance();
    private Activity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // awardCoin and ecpmId are static and are the signals the tests await. Without this reset,
        // values left by an earlier test would end the waits at once.
        AppConfig.awardCoin = 0;
        AppConfig.ecpmId = "";
    }

    @Test
    public void claimsReportsAndRecordsReachTheServer() throws Exception {
        // an installed app the server did not take (no session yet) is kept and sent by syncTasks
        hub.saveInstalledApp("com.example.app", "示例", "");
        await(() -> count("/api/saveInstallAppRecord") == 1);
        assertEquals(401, server.lastRequest("/api/saveInstallAppRecord").status);
        // Logging in only saves a session; the retry is sent later by syncTasks, not by the login
        // itself.
        BackendStandIn.User user = logInWithWechat();
        hub.syncTasks();
        await(() -> count("/api/saveInstallAppRecord") == 2);
        assertEquals("com.example.app", server.lastRequest("/api/saveInstallAppRecord").bodyString("pkg"));
        drain();
        // A second sync after the accepted send adds no request: once the server takes the record
        // it is not sent again, so the count stays at 2.
        hub.syncTasks();
        drain();
        assertEquals(2, count("/api/saveInstallAppRecord"));

        int coins = user.coin;
        // The claim pays 200, and three things reflect it: AppConfig.awardCoin, the server-side
        // balance and the newest credit. HOME_BUBBLE2 is also counted once for today.
        hub.claimReward(screen, params("carrierType", "HOME_BUBBLE2"));
        await(() -> AppConfig.awardCoin == 200);
        assertEquals(coins + 200, user.coin);
        assertEquals("气泡红包", user.credits.get(user.credits.size() - 1).title);
        assertEquals(1, user.today("HOME_BUBBLE2"));

        HashMap<String, Object> shown = params("carrierType", "HOME_BUBBLE2");
        shown.put("adType", "2");
        shown.put("isAddCoin", true);
        hub.reportAdShow(shown);
        hub.reportNewUserTaskAd(shown);
        // Both reports run asynchronously. The wait ends only when ecpmId has been filled and
        // exactly one ad-income report has arrived.
        await(() -> !AppConfig.ecpmId.isEmpty() && count("/api/reportAdIncome") == 1);
        assertEquals(1, user.today("GROMORE_VEDIO"));

        hub.reportReadTime(12);
        hub.reportRisk("", "", 3);
        await(() -> user.readSeconds == 12 && count("/api/riskinfo/save") == 1);
        assertEquals("3", server.lastRequest("/api/riskinfo/save").bodyString("type"));
    }

    @Test
    public void refusedClaimIsToastedAndPaysNothing() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        int coins = user.coin;
        hub.claimReward(screen, params("carrierType", "NO_SUCH_TASK"));
        // The refusal arrives as the server's message shown in a toast. The balance and awardCoin
        // stay where setUp left them.
        await(() -> "活动未配置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, user.coin);
        assertEquals(0, AppConfig.awardCoin);
    }

    /**
     * Returns a mutable map because one test adds adType and isAddCoin to it afterwards.
     */
    private static HashMap<String, Object> params(String name, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(name, value);
        return params;
    }
}

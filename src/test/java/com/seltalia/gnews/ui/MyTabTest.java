/*
 * Checks MyFragment on MainActivity for a logged-in user. It covers the panel text built from the
 * user `server` holds, a pull to refresh after `server` credits that user, and the buttons and the
 * two-page promotions grid, each judged by the activity it starts. myTab opens the tab and waits
 * for the first data, page reads one grid page of the pager, and next pops the latest started
 * intent.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.mvp.model.BannerBean;
import com.seltalia.gnews.server.BackendStandIn;
import com.seltalia.gnews.ui.activitys.CoinRecordActivity;
import com.seltalia.gnews.ui.activitys.CouponsRecordActivity;
import com.seltalia.gnews.ui.activitys.EraseActivity;
import com.seltalia.gnews.ui.activitys.FoodSubsidyActivity;
import com.seltalia.gnews.ui.activitys.MainActivity;
import com.seltalia.gnews.ui.activitys.SettingsActivity;
import com.seltalia.gnews.ui.activitys.WalkActivity;
import com.seltalia.gnews.ui.activitys.WaterActivity;
import com.seltalia.gnews.ui.activitys.WebActivity;
import com.seltalia.gnews.ui.activitys.WithdrawActivity;
import com.seltalia.gnews.ui.activitys.WrapperActivity;
import com.seltalia.gnews.ui.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The my tab against the backend stand-in: the user panel, pull to refresh, the promotions grid and the buttons. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends StandInTest {

    @Test
    public void panelPromotionsAndBannerShowRefreshOnPullAndEachButtonOpensItsPage() throws Exception {
        BackendStandIn.User user = logInWithWechat();
        MainActivity main = myTab();
        assertEquals(user.wxNickname, text(main, R.id.tv_my_id));
        // A new wx user shows 5000 coins as 0.5元 and one withdraw coupon.
        assertEquals("0.5元\n我的金币 5000", text(main, R.id.tv_my_gold));
        assertEquals("1张\n提现券", text(main, R.id.tv_my_coupons));
        assertTrue(main.findViewById(R.id.fl_my_banner).isShown());
        // The promotions fill two pages, so the indicator counts 2.
        assertEquals(2, ((PageIndicatorView) main.findViewById(R.id.piv_grid)).getCount());

        // The user is credited 300 coins and 1 coupon. After the pull the panel must show 5300
        // coins as 0.53元 and 2 coupons.
        user.credit(300, 1, "签到红包");
        pull(main.findViewById(R.id.srl_my));
        await(() -> text(main, R.id.tv_my_gold).equals("0.53元\n我的金币 5300"));
        assertEquals("2张\n提现券", text(main, R.id.tv_my_coupons));

        int[] buttons = {R.id.iv_my_setting, R.id.ll_my_drawcash, R.id.ll_my_coupons, R.id.tv_my_coin, R.id.iv_my_sign};
        Class<?>[] pages = {SettingsActivity.class, WithdrawActivity.class, CouponsRecordActivity.class,
                CoinRecordActivity.class, WrapperActivity.class};
        // buttons and pages line up by index. Each intent is popped with next, so every check sees
        // only its own click.
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click filter
            main.findViewById(buttons[i]).performClick();
            assertEquals(pages[i].getName(), next(main).getComponent().getClassName());
        }
        Class<?>[] promotions = {WaterActivity.class, WalkActivity.class, FoodSubsidyActivity.class, EraseActivity.class};
        // Page 0 holds the four promotions in order, so item i opens promotions[i].
        GridView grid = page(main, 0);
        for (int i = 0; i < promotions.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(promotions[i].getName(), next(main).getComponent().getClassName());
        }

        // a banner answer without its list hides the promotions
        ((MyFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_FIVE")).showBanner(new BannerBean());
        // showBanner with an empty BannerBean hides the promotions area ll_hot.
        assertFalse(main.findViewById(R.id.ll_hot).isShown());
    }

    @Test
    public void aTapOnALaterPromotionsPageOpensThatPagesItem() throws Exception {
        logInWithWechat();
        MainActivity main = myTab();
        ((ViewPager) main.findViewById(R.id.vp_grid)).setCurrentItem(1);
        // Idling the looper settles the page change before the second page's grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = page(main, 1);
        // The first item on page 1 opens the web page titled 隐私政策, with a URL built on the base
        // URL of `server`.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent web = next(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("web_title"));
        assertEquals(server.getBaseUrl() + "/h5/privacyPolicy.html", web.getStringExtra("web_url"));
    }

    /** The main screen on the my tab, its first data and promotions shown. */
    private MainActivity myTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rl_five).performClick();
        // The tab counts as loaded once the promotions show and the gold line no longer starts
        // with 0元.
        await(() -> main.findViewById(R.id.ll_hot).isShown() && !text(main, R.id.tv_my_gold).startsWith("0元"));
        return main;
    }

    private static GridView page(MainActivity main, int page) {
        // The pager's child index is taken as the page number.
        return (GridView) ((ViewPager) main.findViewById(R.id.vp_grid)).getChildAt(page);
    }

    private static Intent next(MainActivity main) {
        // Each call pops one intent, so repeated calls return different ones, and null when none
        // is left.
        return shadowOf(main).getNextStartedActivity();
    }
}

/*
 * Exercises DialogUtils' dialogs, the timed BonusDialog and four custom widgets from a bare
 * Activity, called as app code would call them. Dialog taps reach the shared listener, which
 * records each dialog and view id in heard, so a test compares heard with the exact sequence it
 * expects. Widgets are measured, laid out and drawn onto a bitmap by draw, and native graphics
 * mode makes the pixels read back the real rendering. Countdowns and animations move only when the
 * test advances the main looper.
 */
package com.seltalia.gnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltalia.gnews.R;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.mvp.model.CashoutChallengeBean;
import com.seltalia.gnews.ui.widgets.BonusDialog;
import com.seltalia.gnews.ui.widgets.DialogListener;
import com.seltalia.gnews.ui.widgets.DialogUtils;
import com.seltalia.gnews.ui.widgets.LightDashboradView;
import com.seltalia.gnews.ui.widgets.ProgressButton;
import com.seltalia.gnews.ui.widgets.ProgressLayout;
import com.seltalia.gnews.ui.widgets.RunHalfView;
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dialogs and views offered to callers, called as a caller would: shown from an activity,
 * their buttons tapped, their countdown run; a view is drawn and its pixels read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsAndViewsTest extends StandInTest {

    /**
     * A plain Activity, built fresh before each test, hosts the dialogs and gives the views their
     * context.
     */
    private Activity host;
    /**
     * Shared by every dialog in a test, so later checks list the earlier taps too.
     */
    private final List<Object> heard = new ArrayList<>();
    /** Hears the dialog and the id of each tap the dialog passes on. */
    private final DialogListener listener = new DialogListener() {
        @Override
        public void onClick(Dialog dialog, View view) {
            heard.add(dialog);
            heard.add(view.getId());
        }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void moneyLowAndWithdrawalTaskDialogsShowTheCallersWordsAndIgnoreBack() {
        DialogUtils.INSTANCE.showMoneyLowDialog(host, "余额不足，先去赚金币", "去赚金币", listener);
        Dialog money = ShadowDialog.getLatestDialog();
        assertEquals("余额不足，先去赚金币", text(money, R.id.tv_content));
        assertEquals("去赚金币", text(money, R.id.tv_withdraw_again));
        money.findViewById(R.id.tv_withdraw_again).performClick();
        // One tap adds two entries: the dialog, then the view id.
        assertEquals(Arrays.asList(money, R.id.tv_withdraw_again), heard);
        back(money);
        // A back press leaves this dialog open; only image_close dismisses it.
        assertTrue(money.isShowing());
        money.findViewById(R.id.image_close).performClick();
        assertFalse(money.isShowing());

        DialogUtils.INSTANCE.showGetMoneyAgainDialog(host, listener);
        Dialog task = ShadowDialog.getLatestDialog();
        // The withdrawal-task dialog takes no texts of its own but also ignores back.
        back(task);
        assertTrue(task.isShowing());
    }

    @Test
    public void bonusDialogCountsDownBeforeItsButtonWorks() {
        DialogUtils.INSTANCE.showBonusDialog(host, "邀请奖励", "好友已为您赚到500金币", "领取", listener);
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertEquals("邀请奖励", text(bonus, R.id.tv_title));
        assertEquals("好友已为您赚到500金币", text(bonus, R.id.tv_content));
        assertEquals("领取", text(bonus, R.id.tv_dialogper_submit));
        bonus.findViewById(R.id.btn_submit).performClick();
        assertEquals(Arrays.asList(bonus, R.id.btn_submit), heard);
        bonus.findViewById(R.id.iv_close).performClick();
        // heard is not cleared, so the timed dialog's tap below is added after this one's.
        assertFalse(bonus.isShowing());

        // Built directly with true as its third argument, which gives this dialog the countdown
        // checked below.
        BonusDialog timed = new BonusDialog(host, listener, true);
        listener.setDialog(timed);
        timed.show();
        View submit = timed.findViewById(R.id.btn_submit);
        for (String left : new String[]{"(3)", "(2)", "(1)"}) {
            // idle runs only what is due now, so each label is read after the tick that set it and
            // before the next second passes.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, text(timed, R.id.tv_dialogper_award_back));
            assertFalse(submit.isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After three one-second steps the countdown label is gone, and only now does submit pass
        // its tap on.
        assertEquals(View.GONE, timed.findViewById(R.id.tv_dialogper_award_back).getVisibility());
        submit.performClick();
        assertEquals(Arrays.asList(bonus, R.id.btn_submit, timed, R.id.btn_submit), heard);
    }

    @Test
    public void progressLayoutShowsEachBoxAndTheInviteShareOnItsTicks() {
        ProgressLayout layout = new ProgressLayout(host);
        int[] box = new int[2];
        layout.setBoxListener((level, status) -> { box[0] = level; box[1] = status; });
        // box still holds its initial zeros, which the check below expects after this tap.
        layout.findViewById(R.id.tv_box3).performClick(); // before any status: nothing to open
        assertEquals(0, box[0]);
        // Five boxes needing 10 to 1000 invites; the second one has status 1 and is the one tapped
        // below.
        layout.setStatus(Arrays.asList(new Gson().fromJson("[{status:2,needCount:10},{status:1,needCount:50},"
                + "{status:0,needCount:100},{status:0,needCount:500},{status:0,needCount:1000}]", CashoutChallengeBean.ListDTO[].class)));
        assertEquals("50人", ((TextView) layout.findViewById(R.id.tv_box2)).getText().toString());
        layout.findViewById(R.id.tv_box2).performClick();
        // tv_box2 reports level 1 and status 1, matching the second entry's index and status.
        assertEquals(1, box[0]);
        assertEquals(1, box[1]);

        // 50 invites reach the second box's tick (0.2 of the bar), not the third's
        layout.setProgress(50);
        // Lets main-looper work due within one second run before the bar is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = layout.findViewById(R.id.tick_progress);
        int r = BubbleUtils.dp2px(6);
        // The bar is drawn 212 pixels plus r on each side wide and 2r tall; the pixels read lie on
        // its middle row.
        Bitmap drawn = draw(bar, 212 + 2 * r, 2 * r);
        // r + 42 sits at 42/212, about 0.198 of the span, just short of the 0.2 tick, and has the
        // first colour. r + 63, about 0.297, has the second, so the fill ends between those two
        // points.
        assertEquals(0xFFFF7C9A, drawn.getPixel(r + 42, r));
        assertEquals(0xFFFFE3D6, drawn.getPixel(r + 63, r));
    }

    @Test
    public void dashboardFillsItsArcUpToTheVelocityInRange() {
        LightDashboradView dashboard = new LightDashboradView(host);
        // Measured at its own size (0, 0), the dashboard is read on the row at half its width,
        // with both sides moved in by three times 3dp.
        dashboard.setVelocity(50, 1536f);
        Bitmap half = draw(dashboard, 0, 0);
        int w = half.getWidth();
        int inset = 3 * BubbleUtils.dp2px(3);
        // the arc from 150 degrees: filled at 180 (left), not at 0 (right)
        assertEquals(0xFF0097F7, half.getPixel(inset, w / 2));
        assertEquals(0xFFE2E2E2, half.getPixel(w - 1 - inset, w / 2));
        // 101 leaves the right end unfilled while 100 fills it, so the accepted range ends at 100
        // inclusive.
        dashboard.setVelocity(101, 0f);
        assertEquals(0xFFE2E2E2, draw(dashboard, 0, 0).getPixel(w - 1 - inset, w / 2));
        dashboard.setVelocity(100, 0f);
        assertEquals(0xFF0097F7, draw(dashboard, 0, 0).getPixel(w - 1 - inset, w / 2));
    }

    @Test
    public void progressButtonShowsTheDownloadOnItsTrackThenItsOwnColour() {
        ProgressButton button = new ProgressButton(host, null);
        button.setMaxProgress(100);
        button.setProgress(40);
        Bitmap downloading = draw(button, 170, 46);
        int track = 0xFF468DF8;
        // At 40 of 100, x = 120 (about 0.71 of 170) shows the track colour and x = 40 does not.
        assertEquals(track, downloading.getPixel(120, 23));
        assertNotEquals(track, downloading.getPixel(40, 23));
        button.setProgress(100);
        // The bitmap from this first draw is thrown away; the checks read the second draw.
        draw(button, 170, 46);
        Bitmap done = draw(button, 170, 46);
        assertNotEquals(track, done.getPixel(120, 23));
        // At full progress both points share one colour, and it is not the track's.
        assertEquals(done.getPixel(40, 23), done.getPixel(120, 23));
    }

    @Test
    public void runHalfViewStaysInItsRoundedCornersOnEveryFrameAndTurnsOnlyInAWindow() {
        RunHalfView view = new RunHalfView(host);
        for (int frame = 0; frame < 2; frame++) {
            Bitmap drawn = draw(view, 120, 60);
            // >>> 24 takes the alpha byte without sign: the corner pixel (1,1) is transparent and
            // the centre is opaque, on both frames.
            assertEquals(0, drawn.getPixel(1, 1) >>> 24);
            assertEquals(0xFF, drawn.getPixel(60, 30) >>> 24);
        }
        host.setContentView(view);
        // Read while the view is attached, so the count includes its animator.
        int turning = ValueAnimator.getCurrentAnimationsCount();
        host.setContentView(new View(host));
        // Detaching the view removes exactly one running animator, and attaching it again brings
        // that animator back.
        assertEquals(turning - 1, ValueAnimator.getCurrentAnimationsCount());
        host.setContentView(view);
        assertEquals(turning, ValueAnimator.getCurrentAnimationsCount());
    }

    /** Lays the view out at width x height (0: its own size) and draws it on a new bitmap. */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(spec(width), spec(height));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int spec(int size) {
        // Size 0 means UNSPECIFIED, so the view picks its own size; any other size is EXACTLY
        // that. Bitmap.createBitmap rejects a width or height of 0, so a view that measures itself
        // to 0 fails in draw.
        return View.MeasureSpec.makeMeasureSpec(size, size == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
    }

    private static void back(Dialog dialog) {
        // Both halves of the key press are sent, so a dialog that acts on either the down or the
        // up event sees it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the id is not found or the view is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

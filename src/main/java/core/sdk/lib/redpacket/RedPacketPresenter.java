/*
 * Mediates between the daily cash activity and the server. loadData and receiveRedPackage build
 * parameters, queue a request with ObrevelHttp.enqueue and react in result adapters. Each adapter
 * first checks isGone, so nothing touches a finishing or destroyed activity. A successful load
 * stores homeData, switches the page to its content, binds it and shows any popup; a successful
 * claim shows the reward popup and reloads.
 */
package core.sdk.lib.redpacket;

import android.content.Context;

import com.obrevel.sdk.customer_view.CountDownTextView;
import com.obrevel.sdk.everyday_188.DialogBean;
import com.obrevel.sdk.everyday_188.Everyday188Activity;
import com.obrevel.sdk.everyday_188.Everyday188ModelBean;
import com.obrevel.sdk.http.ObrevelHttp;
import com.obrevel.sdk.http.OnResultAdapter;

import java.util.Map;

/**
 * Presenter of the daily cash page: loads the home data and claims red packets on the SDK
 * executor, and drives the page's state and dialogs on the main thread.
 */
public class RedPacketPresenter {

    public final Everyday188Activity view;
    public Context context;
    /** The page's limited countdown, cancelled when the page is destroyed. */
    public CountDownTextView countdownView;
    /** The last home data loaded, or null. */
    public Everyday188ModelBean homeData;

    public RedPacketPresenter(Everyday188Activity view) {
        this.view = view;
        // The activity itself serves as the context.
        this.context = view;
        // Read once here, so the activity must set limitedCountdownView before it builds the
        // presenter; a later change is not seen.
        this.countdownView = view.limitedCountdownView;
    }

    /**
     * Loads the home data. A first load (or a retry) shows the spinner and, on failure, the error
     * view; a later reload keeps the page as it is when it fails.
     */
    public void loadData(final boolean first) {
        // A null homeData forces the spinner even on a reload. If the first load failed,
        // loadData(false) still shows loading and, on another failure, the error view again.
        if (first || homeData == null) {
            view.showLoadingView();
        }
        ObrevelHttp.enqueue(ObrevelHttp.service().home(ObrevelHttp.params()), Everyday188ModelBean.class, new OnResultAdapter() {
            @Override
            public void onSuccessObject(Object result) {
                if (isGone()) {
                    return;
                }
                homeData = (Everyday188ModelBean) result;
                view.showSuccessView();
                view.bindHomeData(homeData);
                showPopup(homeData.popup);
            }

            @Override
            public void onFail(String code) {
                if (isGone()) {
                    return;
                }
                // Same test as above, so a failed refresh of a page already showing data leaves
                // that data on screen.
                if (first || homeData == null) {
                    view.showNetErrorView();
                }
            }
        });
    }

    /**
     * Claims red packet id; type "2" limited, "3" rain, "4" lucky. The reward comes back as a
     * reward popup, and the home data is reloaded for the new balance.
     */
    public void receiveRedPackage(String id, String type) {
        Map<String, String> params = ObrevelHttp.params();
        params.put("id", id == null ? "" : id);
        params.put("type", type);
        ObrevelHttp.enqueue(ObrevelHttp.service().receive(params), DialogBean.class, new OnResultAdapter() {
            @Override
            public void onSuccessObject(Object result) {
                if (isGone()) {
                    return;
                }
                view.showPopupDialog((DialogBean) result);
                loadData(false);
            }
        });
    }

    /** Shows the popup that the home data asks for: rain, lucky, or an initial / reward packet. */
    void showPopup(DialogBean popup) {
        if (popup == null) {
            return;
        }
        // Rain is tested first, so a popup that is both rain and lucky is shown as rain.
        if (popup.isRain()) {
            view.showRedPackageRainDialog(popup);
        } else if (popup.isSpellLuck()) {
            view.showSpellLuckRedPacketDialog(popup);
        } else {
            view.showPopupDialog(popup);
        }
    }

    boolean isGone() {
        // True once the activity is finishing or destroyed; every callback above returns early on
        // it.
        return view.isFinishing() || view.isDestroyed();
    }
}

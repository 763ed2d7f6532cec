/*
 * Runnable that posts the transfer request with only the base parameters and no result type. On
 * success it reloads the presenter's page unless the activity is finishing or destroyed.
 */
package core.sdk.lib.redpacket;

import com.obrevel.sdk.http.ObrevelHttp;
import com.obrevel.sdk.http.OnResultAdapter;

import org.json.JSONObject;

/** Moves the change into the cash balance, then reloads the page for the new balance. */
public class TransferTask implements Runnable {

    private final RedPacketPresenter presenter;

    public TransferTask(RedPacketPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // Only onSuccess is overridden, so a failure triggers no reload.
        ObrevelHttp.execute(ObrevelHttp.service().transfer(ObrevelHttp.params()), null, new OnResultAdapter() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!presenter.isGone()) {
                    presenter.loadData(false);
                }
            }
        });
    }
}

/*
 * Runnable that sends one lottery-withdraw request for a task. run adds task_id to the base
 * parameters and hands the call to ObrevelHttp.execute. Its adapter relays the outcome to the
 * caller's callback and, after a success, reloads the presenter's page if the page is still open.
 */
package core.sdk.lib.redpacket;

import com.obrevel.sdk.everyday_188.WithdrawLotteryResultBean;
import com.obrevel.sdk.http.ObrevelHttp;
import com.obrevel.sdk.http.OnResultAdapter;

import java.util.Map;

/**
 * Withdraws through the lottery of taskId. The result goes to callback as a
 * WithdrawLotteryResultBean (onSuccessObject) or as onFail(code); the page is reloaded after a
 * win.
 */
public class LotteryTask implements Runnable {

    private final RedPacketPresenter presenter;
    private final String taskId;
    private final OnResultAdapter callback;

    public LotteryTask(RedPacketPresenter presenter, String taskId, OnResultAdapter callback) {
        this.presenter = presenter;
        this.taskId = taskId;
        this.callback = callback;
    }

    @Override
    public void run() {
        Map<String, String> params = ObrevelHttp.params();
        // A null task id is sent as an empty string rather than leaving the key out.
        params.put("task_id", taskId == null ? "" : taskId);
        ObrevelHttp.execute(ObrevelHttp.service().lottery(params), WithdrawLotteryResultBean.class, new OnResultAdapter() {
            @Override
            public void onFail(String code) {
                callback.onFail(code);
            }

            @Override
            public void onSuccessObject(Object result) {
                // The caller sees the result before the reload starts; loadData(false) leaves the
                // page as it is if that reload fails.
                callback.onSuccessObject(result);
                if (!presenter.isGone()) {
                    presenter.loadData(false);
                }
            }
        });
    }
}

/*
 * Builds one multipart submission for a screenshot task and reports its outcome to the presenter's
 * view. run turns the task's text fields into text/plain parts and each picked file from the view
 * into an image part named by its slot, then hands both to the submitScreenshots call. On either
 * answer it first dismisses the spinner, then shows the success dialog or a toast carrying the
 * failure code.
 */
package lib.core.common.upload;

import com.obrevel.sdk.http.ObrevelHttp;
import com.obrevel.sdk.http.OnResultAdapter;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.app.AppRuntime;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads the picked screenshots of a task with its text fields (multipart), then closes the
 * spinner and shows the success dialog, or the failure as a toast.
 */
public class SubmitTask implements Runnable {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType IMAGE = MediaType.parse("image/*");

    /**
     * The view is read through the presenter at each use, so the callbacks report to whatever view
     * the presenter holds when the answer arrives.
     */
    private final UploadPresenter presenter;
    private final String taskId;
    private final int subTaskMainId;
    private final String account;
    private final String gameId;
    private final String order;
    private final String mobile;

    public SubmitTask(UploadPresenter presenter, String taskId, int subTaskMainId, String account,
                      String gameId, String order, String mobile) {
        this.presenter = presenter;
        this.taskId = taskId;
        this.subTaskMainId = subTaskMainId;
        this.account = account;
        this.gameId = gameId;
        this.order = order;
        this.mobile = mobile;
    }

    @Override
    public void run() {
        Map<String, String> fields = ObrevelHttp.params();
        // A null task id is sent as an empty value, so the task_id part is always present;
        // sub_task_main_id is always sent too, as its decimal text.
        fields.put("task_id", taskId == null ? "" : taskId);
        fields.put("sub_task_main_id", String.valueOf(subTaskMainId));
        // Fields that the task does not ask for are left out.
        putIfSet(fields, "game_account", account);
        putIfSet(fields, "game_id", gameId);
        putIfSet(fields, "order_number", order);
        putIfSet(fields, "mobile", mobile);
        Map<String, RequestBody> parts = new HashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            parts.put(e.getKey(), RequestBody.create(TEXT, e.getValue()));
        }
        List<MultipartBody.Part> files = new ArrayList<>();
        for (Map.Entry<String, String> e : presenter.view.getUploadedFiles().entrySet()) {
            File file = new File(e.getValue());
            // Each part takes the slot id as its form name and the file's last path segment as its
            // filename: slot cpl-1-s1 with a path ending in first.png is sent as name cpl-1-s1,
            // filename first.png.
            files.add(MultipartBody.Part.createFormData(e.getKey(), file.getName(), RequestBody.create(IMAGE, file)));
        }
        ObrevelHttp.execute(ObrevelHttp.service().submitScreenshots(parts, files), null, new OnResultAdapter() {
            @Override
            public void onSuccess(JSONObject data) {
                presenter.view.dismissProgress();
                presenter.view.showSuccessDialog();
            }

            @Override
            public void onFail(String code) {
                presenter.view.dismissProgress();
                presenter.view.showToast("提交失败(" + code + ")");
            }
        });
    }

    /**
     * Only null is skipped; an empty string is still sent as an empty part.
     */
    private static void putIfSet(Map<String, String> fields, String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
    }
}

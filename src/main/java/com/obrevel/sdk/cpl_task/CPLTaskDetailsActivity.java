/*
 * Shows one CPL task fetched by id and hands its screenshot step to UploadScreenshotActivity.
 * onCreate reads the id extra, wires the views and calls load. load sends the cplDetail request;
 * on the main thread, either bind fills the content or the status view appears as a retry button.
 * detail holds the last bound bean; it decides whether upload can open and whether a returning
 * upload triggers a reload.
 */
package com.obrevel.sdk.cpl_task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obrevel.sdk.R;
import com.obrevel.sdk.http.ObrevelHttp;
import com.obrevel.sdk.http.OnResultAdapter;
import com.obrevel.sdk.screenshot_task.UploadScreenshotActivity;

import java.util.ArrayList;
import java.util.Map;

import base.ui.core.activity.BaseActivity;
import core.sdk.lib.image.BitmapUtil;

/** Detail of a CPL (play-game) task; its button opens the screenshot upload. */
public class CPLTaskDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ID = "id";
    private static final int REQUEST_UPLOAD = 1;

    public String taskId;
    public CplTaskDetailBean detail;
    private View loadingView;
    private TextView statusView;
    private View contentView;
    private View uploadButton;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when context is not an Activity, such as an Application, because
     * the platform refuses to start an activity from such a context without a task.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, CPLTaskDetailsActivity.class);
        intent.putExtra(EXTRA_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obrevel_activity_cpl_task_details);
        // May be null when the page is started without the extra; load then sends an empty id.
        taskId = getIntent().getStringExtra(EXTRA_ID);
        loadingView = findViewById(R.id.loading_progressBar);
        statusView = findViewById(R.id.tv_status);
        contentView = findViewById(R.id.layout_content);
        uploadButton = findViewById(R.id.btn_upload);
        findViewById(R.id.btn_return).setOnClickListener(this);
        statusView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        load();
    }

    /**
     * Shows the spinner and hides the status view, then requests the detail. Both callbacks check
     * isDestroyed because the answer can arrive after the page has closed.
     */
    void load() {
        loadingView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        Map<String, String> params = ObrevelHttp.params();
        params.put("id", taskId == null ? "" : taskId);
        ObrevelHttp.enqueue(ObrevelHttp.service().cplDetail(params), CplTaskDetailBean.class, new OnResultAdapter() {
            @Override
            public void onSuccessObject(Object result) {
                if (!isDestroyed()) {
                    bind((CplTaskDetailBean) result);
                }
            }

            @Override
            public void onFail(String code) {
                // On failure only the spinner hides and the status view appears; tapping it calls
                // load again. The content keeps whatever an earlier bind put there.
                if (!isDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the content from bean and keeps it in detail for onClick and onActivityResult. The
     * upload button shows only while the task still has a screenshot step. A null introduce shows
     * empty text instead of being passed to Html.fromHtml.
     */
    void bind(CplTaskDetailBean bean) {
        detail = bean;
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        BitmapUtil.getInstance().loadImage(bean.icon, findViewById(R.id.iv_icon));
        ((TextView) findViewById(R.id.tv_title)).setText(bean.title);
        ((TextView) findViewById(R.id.tv_subtitle)).setText(bean.subtitle);
        ((TextView) findViewById(R.id.tv_reward)).setText(bean.reward);
        ((TextView) findViewById(R.id.tv_introduce)).setText(bean.introduce == null ? "" : Html.fromHtml(bean.introduce));
        uploadButton.setVisibility(bean.screenshot == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_return) {
            finish();
        } else if (id == R.id.tv_status) {
            load();
        } else if (id == R.id.btn_upload && detail != null && detail.screenshot != null) {
            // Upload opens only after a detail with a screenshot step has been bound. Each
            // screenshot setting goes as its own extra, and null samples become an empty list, so
            // the list extra is never null.
            CplTaskDetailBean.Screenshot s = detail.screenshot;
            Intent intent = new Intent(this, UploadScreenshotActivity.class);
            intent.putExtra("task_id", s.task_id);
            intent.putExtra("sub_task_main_id", s.sub_task_main_id);
            intent.putExtra("screenshot_request_number", s.request_number);
            intent.putExtra("needGameAccount", s.need_game_account);
            intent.putExtra("needGameID", s.need_game_id);
            intent.putExtra("needGameOrderNumber", s.need_game_order_number);
            intent.putExtra("needMobile", s.need_mobile);
            intent.putExtra("success_dialog_main_title", s.success_main_title);
            intent.putExtra("success_dialog_sub_title", s.success_sub_title);
            intent.putParcelableArrayListExtra("screenshot_samples",
                    s.samples == null ? new ArrayList<UploadScreenshotBean>() : s.samples);
            // Started for a result, so onActivityResult can reload the detail after a submit.
            startActivityForResult(intent, REQUEST_UPLOAD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a submit the upload page returns the sub-task id; the detail shows the new state.
        if (requestCode == REQUEST_UPLOAD && detail != null && detail.screenshot != null
                && resultCode == detail.screenshot.sub_task_main_id) {
            load();
        }
    }
}

/*
 * Loads one question task by id from the server and shows its title, reward and HTML body. A
 * loading indicator shows while the request runs, and a status view shows on failure. start passes
 * the id as an extra, onCreate reads it and calls load, and tapping the status view calls load
 * again as a retry. The content stays hidden until a request succeeds.
 */
package com.obrevel.sdk.question_task;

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

import java.util.Map;

import base.ui.core.activity.BaseActivity;

/** Detail of a question (answer) task. */
public class QuestionTaskDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ID = "id";

    public String taskId;
    private View loadingView;
    private TextView statusView;
    private View contentView;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, QuestionTaskDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task, so
            // start also works from a service or the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The question task as the server sends it. */
    public static class QuestionTaskBean {
        public String title;
        public String reward;
        /** HTML body: the question and how to answer it. */
        public String content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obrevel_activity_question_task_detail);
        taskId = getIntent().getStringExtra(EXTRA_ID);
        loadingView = findViewById(R.id.loading_progressBar);
        statusView = findViewById(R.id.tv_status);
        contentView = findViewById(R.id.layout_content);
        findViewById(R.id.btn_return).setOnClickListener(this);
        statusView.setOnClickListener(this);
        load();
    }

    void load() {
        loadingView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
        Map<String, String> params = ObrevelHttp.params();
        // A missing id is still sent, as an empty string.
        params.put("id", taskId == null ? "" : taskId);
        ObrevelHttp.enqueue(ObrevelHttp.service().questionDetail(params), QuestionTaskBean.class, new OnResultAdapter() {
            @Override
            public void onSuccessObject(Object result) {
                // The answer can arrive after the screen has closed, and its views are then left
                // alone.
                if (isDestroyed()) {
                    return;
                }
                QuestionTaskBean bean = (QuestionTaskBean) result;
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_title)).setText(bean.title);
                ((TextView) findViewById(R.id.tv_reward)).setText(bean.reward);
                ((TextView) findViewById(R.id.tv_introduce)).setText(bean.content == null ? "" : Html.fromHtml(bean.content));
            }

            @Override
            public void onFail(String code) {
                if (!isDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_return) {
            finish();
        } else if (v.getId() == R.id.tv_status) {
            // Only the status view, shown after a failure, reaches this branch, so this is the
            // retry.
            load();
        }
    }
}

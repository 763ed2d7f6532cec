/*
 * Lets a user attach one screenshot per requested slot, fill in optional account, ID, order and
 * mobile fields, and submit them for a task. onCreate reads the task settings and sample list from
 * the launching intent and builds one ViewHolder row per sample into the container. A tap on a row
 * either previews images or opens the system picker, whose result comes back through
 * onActivityResult to the remembered pendingHolder, and each change recounts filled slots on the
 * submit button. Submitting validates the fields and slots, asks for confirmation, then queues a
 * SubmitTask with the UploadPresenter, which calls back through the UploadView methods here for
 * progress, toasts, the local files to send and the success dialog.
 */
package com.obrevel.sdk.screenshot_task;

import base.ui.core.activity.BaseActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevel.sdk.R;
import com.obrevel.sdk.cpl_task.UploadScreenshotBean;
import com.obrevel.sdk.customer_view.AutoAdjustHeightImageView;
import com.obrevel.sdk.imagezoomdrag.ImageDetailActivity;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.app.AppRuntime;
import core.sdk.lib.util.AppUtil;
import lib.core.common.upload.UploadedImageRunnable;
import lib.core.common.upload.UploadPresenter;
import lib.core.common.upload.SampleImageRunnable;
import lib.core.common.upload.SampleClickListener;
import lib.core.common.upload.UploadView;
import lib.core.common.upload.SubmitTask;
import core.sdk.lib.image.BitmapUtil;
import lib.core.common.dialog.ConfirmDialogBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadScreenshotActivity extends BaseActivity implements View.OnClickListener, UploadView {
    /**
     * Rows keyed by their sample index; the LinkedHashMap built in onCreate keeps screen order, so
     * every loop over it walks the slots top to bottom.
     */
    public Map<Integer, ViewHolder> holders;
    /**
     * Slot total shown as the denominator on the submit button; it comes from the intent, not from
     * the number of rows.
     */
    public int requestNumber;
    public ArrayList<UploadScreenshotBean> samples;
    public ViewGroup container;
    public Button submitButton;
    public String taskId;
    public int subTaskMainId;
    public String successSubTitle;
    public String successMainTitle;
    /**
     * Read from the intent in onCreate; each flag shows its input row, binds the matching EditText
     * and makes that field required on submit, and an input stays null while its flag is false.
     */
    public boolean needGameAccount;
    public boolean needGameId;
    public boolean needGameOrderNumber;
    public boolean needMobile;
    public EditText gameAccountInput;
    public EditText gameIdInput;
    public EditText orderNumberInput;
    public EditText mobileInput;
    /**
     * The row whose picker was launched last; onActivityResult writes the chosen image into it,
     * and a newer launch replaces it.
     */
    public ViewHolder pendingHolder;

    public ProgressDialog progressDialog;  // 进度spinner

    /**
     * Created at the end of onCreate with this activity as its view; the confirm dialog hands it
     * to SubmitTask.
     */
    public UploadPresenter presenter;

    /**
     * Static accessor the confirm button's listener uses to read taskId from the enclosing
     * activity.
     */
    public static String getTaskId(UploadScreenshotActivity activity) {
        return activity.taskId;
    }

    @Override
    public void dismissProgress() {
        // Does nothing when no dialog has been created yet or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        // The dialog is created once, not cancelable, and reused on later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void showSuccessDialog() {
        // Hands the sub-task id back to the caller as the result code before the user closes the
        // screen.
        setResult(subTaskMainId);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its content is set, so the inflated layout replaces the
        // AlertDialog's own content; since it cannot be cancelled, the only way out is the commit
        // button, which finishes the activity.
        dialog.show();
        View dialogView = View.inflate(this, R.layout.obrevel_dialog_upload_screenshot_success, null);
        ((TextView) dialogView.findViewById(R.id.tv_main)).setText(successMainTitle);
        ((TextView) dialogView.findViewById(R.id.tv_sub)).setText(successSubTitle);
        dialogView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public Map<String, String> getUploadedFiles() {
        // Maps each bean id to the local file path for rows that have a picked image and no server
        // copy yet, so already uploaded slots are not sent again; a repeated bean id keeps the
        // later row's path.
        Map<String, String> temp = new LinkedHashMap<>();
        if (holders != null) {
            for (Map.Entry<Integer, ViewHolder> entry : holders.entrySet()) {
                ViewHolder v = entry.getValue();
                if (v.hasImage && AppUtil.isEmpty(v.bean.uploaded)) {
                    temp.put(v.bean.id, v.imagePath);
                }
            }
        }
        return temp;
    }

    /**
     * Reads the DATA column of the first matching row as a file path; returns null when the query
     * yields no cursor or no rows, and closes the cursor it opened.
     */
    public final String queryImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result whose request code matches the row that launched the picker is
        // used; anything else is ignored.
        ViewHolder holder = pendingHolder;
        if (holder != null && resultCode == RESULT_OK && requestCode == holder.requestCode) {
            holder.imageUri = data.getData();
            // A result without a content URI stops here with a toast, and the row keeps its
            // previous image state.
            if (null == holder.imageUri) {
                AppGlobals.toast("选择图片文件出错");
                return;
            }
            // From KitKat on the picker can return document URIs, so the path is resolved by URI
            // kind; imagePath is cleared first so an unmatched kind ends as null and reaches the
            // failure toast below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                holder.imagePath = null;
                if (DocumentsContract.isDocumentUri(this, holder.imageUri)) {
                    String docId = DocumentsContract.getDocumentId(holder.imageUri);
                    if ("com.android.providers.media.documents".equals(holder.imageUri.getAuthority())) {
                        // A media document id has the form type:number, so image:42 gives id 42
                        // and the selection _id=42 against external images.
                        String id = docId.split(":")[1];
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        holder.imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    } else if ("com.android.providers.downloads.documents".equals(holder.imageUri.getAuthority())) {
                        // A numeric downloads document id is appended to the public downloads URI;
                        // any other id (as newer systems give) is read from the document URI itself.
                        try {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                    Long.valueOf(docId));
                            holder.imagePath = queryImagePath(contentUri, null);
                        } catch (NumberFormatException e) {
                            holder.imagePath = queryImagePath(holder.imageUri, null);
                        }
                    }
                } else if ("content".equalsIgnoreCase(holder.imageUri.getScheme())) {
                    holder.imagePath = queryImagePath(holder.imageUri, null);
                } else if ("file".equalsIgnoreCase(holder.imageUri.getScheme())) {
                    holder.imagePath = holder.imageUri.getPath();
                }
            } else {
                // Before KitKat the returned URI is queried directly for its file path.
                holder.imagePath = queryImagePath(data.getData(), null);
            }
            // The button count is refreshed only when the file decodes; on failure bitmapLoad
            // resets the row and shows its own toast.
            if (holder.imagePath != null) {
                if (holder.bitmapLoad()) {
                    updateSubmitButton();
                }
            } else {
                AppGlobals.toast("获取图片路径失败,请尝试使用<文件管理>选取图片");
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.maintab_activity_head_left_btn) {
            finish();
        } else if (v.getId() == R.id.submit_btn) {
            // Fields whose flag is off stay null and reach the submit task as null; checks run in
            // the order account, ID, mobile, order, and the first failure toasts and stops.
            String gameAccount = null;
            String gameId = null;
            String gameOrder = null;
            String mobile = null;
            if (needGameAccount) {
                gameAccount = gameAccountInput.getText().toString();
                if (AppUtil.isEmpty(gameAccount)) {
                    AppGlobals.toast("请输入完整信息后继续操作");
                    return;
                }
            }
            if (needGameId) {
                gameId = gameIdInput.getText().toString();
                if (AppUtil.isEmpty(gameId)) {
                    AppGlobals.toast("请输入完整信息后继续操作");
                    return;
                }
            }
            if (needMobile) {
                mobile = mobileInput.getText().toString();
                // The mobile number must pass AppUtil.isValidMobile, not merely be non-empty.
                if (!AppUtil.isValidMobile(mobile)) {
                    AppGlobals.toast("请输入正确的手机号码");
                    return;
                }
            }
            if (needGameOrderNumber) {
                gameOrder = orderNumberInput.getText().toString();
                if (AppUtil.isEmpty(gameOrder)) {
                    AppGlobals.toast("请输入完整信息后继续操作");
                    return;
                }
            }
            // Fields are checked before the slots, so a missing field is reported even when
            // screenshots are also missing.
            if (isAllFilled()) {
                showConfirmDialog(gameAccount, gameId, gameOrder, mobile);
            } else {
                AppGlobals.toast("请选择完截图后再上传");
            }
        } else if (v.getId() == R.id.iv_chosen) {
            // The row is stored under tag1 on the image, leaving the view's plain tag for the
            // value opened as a remote image below.
            ViewHolder holder = (ViewHolder) v.getTag(R.id.tag1);
            if (holder.hasImage) {
                // Local previews page through every picked image, and adjustIndex converts the row
                // position into an index in that list.
                startActivity(ImageDetailActivity.createIntent(this, getSelectedPaths(), adjustIndex(holder.position),
                        ImageDetailActivity.TYPE_LOCAL));
            } else {
                if (!AppUtil.isEmpty(holder.bean.uploaded)) {
                    ArrayList<String> list = new ArrayList<>();
                    // The view's plain tag, as text, is the single remote image shown.
                    list.add(v.getTag().toString());
                    startActivity(ImageDetailActivity.createIntent(this, list, 0,
                            ImageDetailActivity.TYPE_REMOTE));
                } else {
                    // The row is remembered before launching so onActivityResult knows where the
                    // picked image belongs.
                    pendingHolder = holder;
                    Intent getImage = new Intent();
                    getImage.setType("image/*");
                    getImage.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(getImage, holder.requestCode);
                }
            }
        } else if (v.getId() == R.id.delete_iv) {
            // The delete icon's plain tag holds its row, set in bind.
            ViewHolder holder = (ViewHolder) v.getTag();
            // Clearing drops the local image, so the slot counts as empty again in the button text
            // and in isAllFilled.
            holder.clearImage();
            updateSubmitButton();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obrevel_activity_upload_screenshot_new);//引用主的xml布局文件
        findViewById(R.id.maintab_activity_head_left_btn).setOnClickListener(this);  //返回
        // The flags use the exact extra keys shown, including needGameID with a capital ID; a
        // missing extra means the field is not asked for.
        needGameAccount = getIntent().getBooleanExtra("needGameAccount", false);
        needGameId = (getIntent().getBooleanExtra("needGameID", false));
        needGameOrderNumber = (getIntent().getBooleanExtra("needGameOrderNumber", false));
        needMobile = (getIntent().getBooleanExtra("needMobile", false));
        // The extra-parameter section appears only if at least one field is required, and each
        // input is looked up only when its own flag is set.
        if (needGameAccount || needGameId || needGameOrderNumber || needMobile) {
            findViewById(R.id.layout_extra_param).setVisibility(View.VISIBLE);
            if (needGameAccount) {
                findViewById(R.id.layout_game_account).setVisibility(View.VISIBLE);
                gameAccountInput = findViewById(R.id.et_game_account);
            }
            if (needGameId) {
                findViewById(R.id.layout_game_id).setVisibility(View.VISIBLE);
                gameIdInput = findViewById(R.id.et_game_id);
            }
            if (needGameOrderNumber) {
                findViewById(R.id.layout_game_order_number).setVisibility(View.VISIBLE);
                orderNumberInput = findViewById(R.id.et_game_order_number);
            }
            if (needMobile) {
                findViewById(R.id.layout_mobile_id).setVisibility(View.VISIBLE);
                mobileInput = findViewById(R.id.et_mobile_id);
            }
        }
        taskId = getIntent().getStringExtra("task_id");//从前页面得到任务id
        successSubTitle = getIntent().getStringExtra("success_dialog_sub_title");
        successMainTitle = getIntent().getStringExtra("success_dialog_main_title");
        // getExtras() must be non-null here, and a missing int extra reads as 0.
        subTaskMainId = getIntent().getExtras().getInt("sub_task_main_id");
        requestNumber = getIntent().getExtras().getInt("screenshot_request_number");
        // The samples list must be present, because the row loop below reads its size.
        samples = getIntent().getParcelableArrayListExtra("screenshot_samples");
        container = findViewById(R.id.layout_container);
        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        // One row per sample, keyed and positioned by its index, so a holder's position matches
        // both its map key and its place in the container.
        container.removeAllViews();
        int index = 0;
        ViewHolder holder;
        Map<Integer, ViewHolder> temp = new LinkedHashMap<>();
        while (index < samples.size()) {
            holder = new ViewHolder();
            View lay = holder.bind(samples.get(index), index, this);
            container.addView(lay);
            temp.put(index, holder);
            index++;
        }
        this.holders = temp;
        // Sets the initial count, which already includes samples that have a server upload.
        updateSubmitButton();
        presenter = new UploadPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Values are captured as finals for the positive button; nothing is submitted unless the user
     * confirms.
     */
    public void showConfirmDialog(final String gameAccount, final String gameId, final String gameOrder,
                                  final String mobile) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);

        builder.titleText.setText("确定提交截图?");

        builder.messageText.setText(Html.fromHtml("提交后将不能再修改"));
        builder.setupButtons();
        builder.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //一切验证通过执行提交上传请求
                UploadPresenter presenter = UploadScreenshotActivity.this.presenter;
                String taskId = UploadScreenshotActivity.getTaskId(UploadScreenshotActivity.this);
                int tempId = UploadScreenshotActivity.this.subTaskMainId;
                // Progress is shown first, then the SubmitTask is queued on the runtime executor
                // with the task id, sub-task id and the four field values.
                presenter.view.showProgress();
                ((AppRuntime) AppGlobals.instance).getExecutor().execute(new SubmitTask(presenter, taskId, tempId, gameAccount, gameId, gameOrder, mobile));
            }
        });
        builder.show();
    }

    /**
     * Counts rows with either a local image or a server upload; for example, one picked and one
     * uploaded row with requestNumber 3 gives the label 上传提交(2/3).
     */
    public void updateSubmitButton() {
        if (holders != null) {
            int done = 0;
            for (Map.Entry<Integer, ViewHolder> entry : holders.entrySet()) {
                ViewHolder v = entry.getValue();
                if (v.hasImage || !AppUtil.isEmpty(v.bean.uploaded)) {
                    done += 1;
                }
            }
            submitButton.setText("上传提交(" + done + "/" + requestNumber + ")");
        } else {
            submitButton.setText("上传提交(0/" + requestNumber + ")");
        }
    }

    /**
     * Paths of picked images in row order; this is the list the local preview pages through.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> temp = new ArrayList<>();
        if (holders != null) {
            for (Map.Entry<Integer, ViewHolder> entry : holders.entrySet()) {
                ViewHolder v = entry.getValue();
                if (v.hasImage) {
                    temp.add(v.imagePath);
                }
            }
        }
        return temp;
    }

    /**
     * Turns a row position into its index in getSelectedPaths by subtracting each earlier row
     * without a local image; with rows 0 and 2 picked and row 1 empty, clicking row 2 gives index
     * 1.
     */
    public int adjustIndex(int clickIndex) {
        int adjust = clickIndex;
        if (holders != null) {
            for (Map.Entry<Integer, ViewHolder> entry : holders.entrySet()) {
                ViewHolder v = entry.getValue();
                if (!v.hasImage) {
                    if (v.position < clickIndex) {
                        adjust -= 1;
                    }
                }
            }
        }
        return adjust;
    }

    /**
     * True only when every slot has either a local image or a server upload; guide rows, which
     * have no picker, are skipped. It is false when holders is null, and true for an empty map.
     */
    public boolean isAllFilled() {
        boolean allFilled = true;
        if (holders != null) {
            for (Map.Entry<Integer, ViewHolder> entry : holders.entrySet()) {
                ViewHolder v = entry.getValue();
                if (!v.hasImage && !v.bean.isGuide()) {
                    if (AppUtil.isEmpty(v.bean.uploaded)) {
                        allFilled = false;
                        break;
                    }
                }
            }
        } else {
            allFilled = false;
        }
        return allFilled;
    }

    /**
     * One slot's views and state: hasImage and imagePath describe a locally picked file, while
     * bean.uploaded describes a copy already on the server.
     */
    public static class ViewHolder {
        public UploadScreenshotBean bean;
        public boolean hasImage;
        public TextView guideText;
        public AutoAdjustHeightImageView sampleImage;
        public ImageView chosenImage;
        public View chooseLayout;
        public View addButton;
        public TextView copyText;
        public View customerIndicator;
        public View deleteButton;
        public String imagePath;
        public Uri imageUri;
        /**
         * Request code used when launching the picker for this row and checked again in
         * onActivityResult.
         */
        public int requestCode;
        public int position;

        /**
         * Guide rows inflate a layout with only the sample image and guide text, so their picker,
         * delete, copy and indicator fields stay null, and refreshDeleteVisibility returns early
         * for them.
         */
        public View bind(final UploadScreenshotBean bean, int position, View.OnClickListener l) {
            this.bean = bean;
            this.position = position;
            View lay;
            if (bean.isGuide()) {
                lay = View.inflate(((AppRuntime) AppGlobals.instance).context,
                        R.layout.obrevel_activity_upload_screenshot_list_item_guide_lay, null);
            } else {
                lay = View.inflate(((AppRuntime) AppGlobals.instance).context,
                        R.layout.obrevel_activity_upload_screenshot_list_item_lay, null);
                chosenImage = lay.findViewById(R.id.iv_chosen);
                chosenImage.setOnClickListener(l);
                // The holder goes under tag1 so the activity's click handler can find the row from
                // the image view.
                chosenImage.setTag(R.id.tag1, this);
                chooseLayout = lay.findViewById(R.id.layout_choose_pic);
                customerIndicator = lay.findViewById(R.id.iv_customer_indicator);
                deleteButton = lay.findViewById(R.id.delete_iv);
                addButton = lay.findViewById(R.id.btn_add_screenshot);
                copyText = lay.findViewById(R.id.btn_copy);
                copyText.setOnClickListener(new View.OnClickListener() {//点击复制按钮开启监听方法
                    @Override
                    public void onClick(View view) {
                        ClipboardManager c = (ClipboardManager) ((AppRuntime)
                                AppGlobals.instance).context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the bean's copyContent to the clipboard as plain text.
                        c.setPrimaryClip(ClipData.newPlainText("content", bean.copyContent));
                        AppGlobals.toast("复制成功");
                    }
                });
                deleteButton.setOnClickListener(l);
                deleteButton.setTag(this);
            }
            sampleImage = lay.findViewById(R.id.iv_sample);
            // Links the sample to this row's picked-image view; on guide rows the link is null.
            sampleImage.linkedImageView = chosenImage;

            guideText = lay.findViewById(R.id.tv_guide);
            // The row layout's own tag also points back at the holder.
            lay.setTag(this);

            //支持使用HTML样式字符串
            String upload_introduce = bean.upload_introduce;
            guideText.setText(upload_introduce == null ? "" : Html.fromHtml(upload_introduce));
            // Both sample and uploaded image runnables are posted 500 ms after binding.
            guideText.postDelayed(new SampleImageRunnable(this), 500L);
            ArrayList<String> list = new ArrayList<>();//模仿地址
            // Tapping the sample opens a one-item list holding the sample address.
            list.add(bean.sample);
            sampleImage.setOnClickListener(new SampleClickListener(this, list));

            if (!bean.isGuide()) {
                customerIndicator.setVisibility(View.GONE);
                // An empty uploaded value means the slot still needs a picture, shown by the
                // dashed border and add button; a server copy hides the add button, uses the solid
                // border and loads that image after the same delay.
                if (AppUtil.isEmpty(bean.uploaded)) {
                    addButton.setVisibility(View.VISIBLE);
                    chooseLayout.setBackgroundResource(R.drawable.border_dash_orange_1px);
                } else {
                    addButton.setVisibility(View.GONE);
                    chooseLayout.setBackgroundResource(R.drawable.border_dfdfdf_1px);
                    guideText.postDelayed(new UploadedImageRunnable(this), 500L);
                    customerIndicator.setVisibility(View.VISIBLE);
                }
                // The copy button appears only when there is text to copy.
                if (AppUtil.isEmpty(bean.copyContent)) {
                    copyText.setVisibility(View.GONE);
                } else {
                    copyText.setVisibility(View.VISIBLE);
                    copyText.setText("点击复制: " + bean.copyContent);
                }
            }
            refreshDeleteVisibility();
            return lay;
        }

        public void refreshDeleteVisibility() {
            if (bean.isGuide()) {
                return;
            }
            //一种情况是该任务没有imagePath也就是没有选择源图片只能留在DETAIL中显示，这种情况没有删除按钮
            if (AppUtil.isEmpty(bean.uploaded) && hasImage) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }

        /**
         * Resets the slot to its empty look; imagePath and imageUri are kept but ignored
         * everywhere because hasImage is false.
         */
        public void clearImage() {
            hasImage = false;
            chosenImage.setImageDrawable(null);
            addButton.setVisibility(View.VISIBLE);
            customerIndicator.setVisibility(View.GONE);
            chooseLayout.setBackgroundResource(R.drawable.border_dash_orange_1px);
            refreshDeleteVisibility();
        }

        /**
         * Decodes the file with both sides bounded by BitmapUtil.maxSize; success marks the slot
         * filled and switches it to the solid border with the indicator, while a null bitmap
         * resets the slot and returns false so the caller leaves the count unchanged.
         */
        public boolean bitmapLoad() {
            AppGlobals.log(imagePath);
            int maxSide = BitmapUtil.maxSize;
            Bitmap bitmap = BitmapUtil.decodeBitmap(imagePath, maxSide, maxSide, false);
            if (bitmap != null) {
                hasImage = true;
                chosenImage.setImageBitmap(bitmap);
                chooseLayout.setBackgroundResource(R.drawable.border_dfdfdf_1px);
                addButton.setVisibility(View.GONE);
                customerIndicator.setVisibility(View.VISIBLE);
                refreshDeleteVisibility();
                return true;
            } else {
                clearImage();
                AppGlobals.toast("图片解析错误,请选择正确图片文件");
                return false;
            }
        }
    }

}

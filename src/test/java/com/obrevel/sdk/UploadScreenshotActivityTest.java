/*
 * Robolectric tests that reach UploadScreenshotActivity as a user does, through
 * ObrevelManager.launch and a CPL task's detail page, then drive its slots, checks and confirm
 * dialog against the BackendStandIn server. openUpload keeps the detail activity and the intent
 * that started the upload page, so a test can later hand the upload page's result back to the
 * detail. Pictures are real PNG files made in a temporary folder and handed in as picker results.
 */
package com.obrevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevel.sdk.cpl_task.CPLTaskDetailsActivity;
import com.obrevel.sdk.imagezoomdrag.ImageDetailActivity;
import com.obrevel.sdk.screenshot_task.UploadScreenshotActivity;
import com.seltalia.gnews.StandInTest;
import com.seltalia.gnews.manager.ObrevelManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The screenshot task: from a CPL task's detail, pick, view, delete, copy, check, confirm and upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadScreenshotActivityTest extends StandInTest {

    /**
     * The path whose last request holds the multipart body SubmitTask sends.
     */
    private static final String SUBMIT = "/sdk/screenshot/submit";

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so picture names may
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openUpload; the first test feeds the upload page's result back to this detail.
     */
    private CPLTaskDetailsActivity detail;
    private Intent uploadIntent;

    @Test
    public void screenshotsPickedOnTheTaskDetailAreUploadedAndTheTaskIsDone() throws Exception {
        UploadScreenshotActivity upload = openUpload("cpl-1");
        ViewGroup rows = upload.container;
        assertEquals(3, rows.getChildCount()); // the guide, then two slots
        assertEquals("上传提交(0/2)", upload.submitButton.getText().toString());
        View slot1 = rows.getChildAt(1);
        View slot2 = rows.getChildAt(2);

        // A slot's sample opens the remote image viewer at the server's image for that slot, named
        // after the task and the slot number.
        slot1.findViewById(R.id.iv_sample).performClick();
        Intent sample = shadowOf(upload).getNextStartedActivity();
        assertEquals(ImageDetailActivity.TYPE_REMOTE, sample.getIntExtra("type", 0));
        assertEquals(server.getBaseUrl() + "/sdk/img/cpl-1-s1.png", sample.getStringArrayListExtra("images").get(0));

        slot1.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the game's name on the clipboard as the first clip item.
        assertEquals("开心消消乐", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File first = picture("first.png");
        pick(upload, slot1, first);
        assertEquals("上传提交(1/2)", upload.submitButton.getText().toString());
        // Once a file is picked, the chosen image opens the local viewer on that file's path
        // instead of the picker.
        slot1.findViewById(R.id.iv_chosen).performClick();
        Intent picked = shadowOf(upload).getNextStartedActivity();
        assertEquals(ImageDetailActivity.TYPE_LOCAL, picked.getIntExtra("type", 0));
        assertEquals(first.getPath(), picked.getStringArrayListExtra("images").get(0));
        // Deleting takes the slot's pick away, and the count on the button drops back.
        slot1.findViewById(R.id.delete_iv).performClick();
        assertEquals("上传提交(0/2)", upload.submitButton.getText().toString());
        pick(upload, slot1, first);
        pick(upload, slot2, picture("second.png"));
        assertEquals("上传提交(2/2)", upload.submitButton.getText().toString());

        upload.findViewById(R.id.submit_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定提交截图?", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.btn_positive).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("提交成功", ((TextView) success.findViewById(R.id.tv_main)).getText().toString());
        assertEquals("0.60元已发放到零钱", ((TextView) success.findViewById(R.id.tv_sub)).getText().toString());
        // Part names are the slot ids and filenames are the picked files' names, as SubmitTask
        // builds them.
        String sent = server.lastRequest(SUBMIT).body.getAsString();
        assertTrue(sent.contains("name=\"cpl-1-s1\"; filename=\"first.png\"")
                && sent.contains("name=\"cpl-1-s2\"; filename=\"second.png\""));
        success.findViewById(R.id.btn_commit).performClick();
        assertTrue(upload.isFinishing());
        // Closing the success dialog finishes the page with result code 101.
        assertEquals(101, shadowOf(upload).getResultCode());

        // the detail reloads on that result: nothing is left to upload
        shadowOf(detail).receiveResult(uploadIntent, 101, null);
        await(() -> count("/sdk/cpl/detail") == 2 && detail.detail.screenshot == null);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_upload).getVisibility());
    }

    @Test
    public void requiredFieldsAndEveryScreenshotAreCheckedBeforeTheConfirm() throws Exception {
        UploadScreenshotActivity upload = openUpload("cpl-2");
        // cpl-2 asks for a mobile number and no order number, so the order field is hidden.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.layout_mobile_id).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.layout_game_order_number).getVisibility());
        View submit = upload.findViewById(R.id.submit_btn);
        submit.performClick();
        // Checks run in order: missing fields first, then the mobile number's form, then that
        // every slot has a picture.
        assertEquals("请输入完整信息后继续操作", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.et_game_account)).setText("player1");
        ((EditText) upload.findViewById(R.id.et_game_id)).setText("9527");
        ((EditText) upload.findViewById(R.id.et_mobile_id)).setText("12345");
        submit.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.et_mobile_id)).setText("13800138000");
        // the first from the downloads provider, whose document ids are not numbers on newer systems
        ComponentName downloads = new ComponentName("com.android.providers.downloads", Downloads.class.getName());
        // The provider is registered under the downloads documents authority and the documents
        // interface, so a document URI for that authority reaches Downloads.query.
        shadowOf(upload.getPackageManager()).addProviderIfNotPresent(downloads).authority = "com.android.providers.downloads.documents";
        shadowOf(upload.getPackageManager()).addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Downloads.file = picture("one.png").getPath();
        upload.container.getChildAt(1).findViewById(R.id.iv_chosen).performClick();
        // msf:12 is a document id that is not a number; the slot is filled from the path the
        // provider returns.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));
        submit.performClick();
        assertEquals("请选择完截图后再上传", ShadowToast.getTextOfLatestToast());
        // With one slot still empty, the toast comes and no confirm dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        pick(upload, upload.container.getChildAt(2), picture("two.png"));
        submit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit) != null);
        String sent = server.lastRequest(SUBMIT).body.getAsString();
        assertTrue(sent.contains("player1") && sent.contains("9527") && sent.contains("13800138000"));
        assertFalse(sent.contains("order_number"));
    }

    /** The task's detail page for the user, and the upload page its button starts. */
    private UploadScreenshotActivity openUpload(String taskId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launch starts the daily cash page; that start is taken off the host's queue, so the next
        // one read is the detail.
        ObrevelManager.INSTANCE.launch(host, "u-upload", "oaid-1");
        shadowOf(host).getNextStartedActivity();
        CPLTaskDetailsActivity.start(host, taskId);
        detail = Robolectric.buildActivity(CPLTaskDetailsActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // Waits until the detail has loaded its data before upload is tapped.
        await(() -> detail.detail != null);
        detail.findViewById(R.id.btn_upload).performClick();
        // The upload page is started for a result; its intent is kept so that result can be handed
        // back later.
        uploadIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UploadScreenshotActivity.class, uploadIntent).setup().get();
    }

    /** A downloads provider that holds one picture, read from the document's own URI. */
    public static class Downloads extends ContentProvider {
        /**
         * The path that query hands back, set before the picker is answered; static, so every
         * instance the package manager makes shares it.
         */
        static String file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with one value: the projection must name exactly one column or MatrixCursor
            // rejects the row; uri, selection and order are not used.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{file});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every document is reported as a PNG.
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the slot's picture and answers the picker with file. */
    private static void pick(UploadScreenshotActivity upload, View slot, File file) {
        slot.findViewById(R.id.iv_chosen).performClick();
        // The tap must have started a GET_CONTENT picker for a result, which is answered with a
        // file URI.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File picture(String name) throws Exception {
        File file = folder.newFile(name);
        // A 36 by 64 RGB image, all black as BufferedImage starts, written as a decodable PNG.
        ImageIO.write(new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}

/*
 * Click handler that opens an image viewer on the given URL list, starting at index 0 in remote
 * mode, from whatever context the clicked view carries.
 */
package lib.core.common.upload;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrevel.sdk.imagezoomdrag.ImageDetailActivity;
import com.obrevel.sdk.screenshot_task.UploadScreenshotActivity;

import java.util.ArrayList;

/** Opens a row's sample screenshot in the remote image viewer. */
public class SampleClickListener implements View.OnClickListener {

    private final ArrayList<String> urls;

    public SampleClickListener(UploadScreenshotActivity.ViewHolder holder, ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    public void onClick(View v) {
        Intent intent = ImageDetailActivity.createIntent(v.getContext(), urls, 0, ImageDetailActivity.TYPE_REMOTE);
        // The rows are inflated on the application context.
        if (!(v.getContext() instanceof Activity)) {
            // Android requires this flag when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        v.getContext().startActivity(intent);
    }
}

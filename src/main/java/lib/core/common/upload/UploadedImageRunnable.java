/*
 * Loads the slot's already uploaded screenshot from the bean's URL into the chosen-image view
 * through BitmapUtil, then tags the view with that same URL string.
 */
package lib.core.common.upload;

import com.obrevel.sdk.screenshot_task.UploadScreenshotActivity;

import core.sdk.lib.image.BitmapUtil;

/**
 * Shows the screenshot already on the server in a slot. The image view's plain tag is its
 * address, which the remote viewer opens on a tap.
 */
public class UploadedImageRunnable implements Runnable {

    private final UploadScreenshotActivity.ViewHolder holder;

    public UploadedImageRunnable(UploadScreenshotActivity.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The URL is read from the holder's bean when run runs, not when the runnable is made.
        String url = holder.bean.uploaded;
        BitmapUtil.getInstance().loadImage(url, holder.chosenImage);
        holder.chosenImage.setTag(url);
    }
}

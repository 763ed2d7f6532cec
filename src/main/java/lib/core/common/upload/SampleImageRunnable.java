/*
 * Runnable that loads the sample screenshot URL of a row's bean into the row's sample view through
 * BitmapUtil, which acts only when that view is an ImageView.
 */
package lib.core.common.upload;

import com.obrevel.sdk.screenshot_task.UploadScreenshotActivity;

import core.sdk.lib.image.BitmapUtil;

/** Loads a row's sample screenshot. */
public class SampleImageRunnable implements Runnable {

    private final UploadScreenshotActivity.ViewHolder holder;

    public SampleImageRunnable(UploadScreenshotActivity.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        BitmapUtil.getInstance().loadImage(holder.bean.sample, holder.sampleImage);
    }
}

/*
 * Callbacks through which the presenter drives the screenshot upload screen: spinner, toast,
 * success dialog, and the picked files to send.
 */
package lib.core.common.upload;

import java.util.Map;

/** The screenshot upload screen, as its presenter drives it. */
public interface UploadView {

    void dismissProgress();

    void showToast(String message);

    void showProgress();

    void showSuccessDialog();

    /** Slot id -> local file path of each picked screenshot to send. */
    Map<String, String> getUploadedFiles();
}

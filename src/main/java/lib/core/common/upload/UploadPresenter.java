/*
 * Holds the upload screen's view in a public field that SubmitTask reads on every callback.
 */
package lib.core.common.upload;

/** Presenter of the screenshot upload screen; {@link SubmitTask} reports to its view. */
public class UploadPresenter {

    public UploadView view;

    public UploadPresenter(UploadView view) {
        this.view = view;
    }
}

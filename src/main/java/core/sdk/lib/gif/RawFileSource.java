/*
 * Wraps a raw resource id and opens it as a stream on demand; each open call returns a fresh
 * stream that the caller must close.
 */
package core.sdk.lib.gif;

import android.content.Context;

import java.io.InputStream;

/** A gif kept in res/raw. */
public class RawFileSource {

    public final int rawRes;

    public RawFileSource(int rawRes) {
        this.rawRes = rawRes;
    }

    public InputStream open(Context context) {
        // openRawResource throws Resources.NotFoundException for an id with no resource.
        return context.getResources().openRawResource(rawRes);
    }
}

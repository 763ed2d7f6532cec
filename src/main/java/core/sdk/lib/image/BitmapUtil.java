/*
 * Offers two image paths. loadImage hands a URL to ImageLoader for an ImageView target.
 * decodeBitmap reads a local file twice: first for its size only, then at a power-of-two subsample
 * chosen to fit the requested box.
 */
package core.sdk.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import lib.core.base.utils.ImageLoader;

/**
 * Images for the SDK: URL loading into a view (through the app's ImageLoader) and scaled decoding
 * of local files.
 */
public class BitmapUtil {

    /** Largest side, in pixels, of a decoded local picture. */
    public static int maxSize = 1280;

    /**
     * Shared instance for loadImage; decodeBitmap is static.
     */
    private static final BitmapUtil INSTANCE = new BitmapUtil();

    public static BitmapUtil getInstance() {
        return INSTANCE;
    }

    /** Loads url into target when it is an ImageView. */
    public void loadImage(String url, View target) {
        // Any other kind of view is ignored without an error.
        if (target instanceof ImageView) {
            ImageLoader.loadImage(target.getContext(), url, (ImageView) target);
        }
    }

    /**
     * Decodes the file at path, subsampled so that it fits maxW x maxH (every caller passes crop
     * false). Null when the file is missing or not an image.
     */
    public static Bitmap decodeBitmap(String path, int maxW, int maxH, boolean crop) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            // A missing or unreadable file leaves both sizes at -1, which ends the method here.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles until both sides fit: a 4000 x 3000 file with a 1280 x 1280 box tries 1 and
            // 2, then stops at 4 (1000 x 750).
            while (bounds.outWidth / sample > maxW || bounds.outHeight / sample > maxH) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}

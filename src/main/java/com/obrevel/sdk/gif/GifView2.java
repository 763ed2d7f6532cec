/*
 * Decodes a whole gif into a Movie in setFile and redraws on every animation frame. Each frame is
 * picked by the time since setFile, modulo the movie's duration. The view keeps invalidating
 * itself while it has a movie; detaching drops the movie, so the next draw returns early and the
 * loop stops.
 */
package com.obrevel.sdk.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

import core.sdk.lib.app.AppGlobals;
import core.sdk.lib.gif.RawFileSource;

/** Plays a gif, stretched over the view, in a loop. */
public class GifView2 extends View {

    private Movie movie;
    private long startTime;

    public GifView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /** Starts playing the gif of source; an unreadable gif leaves the view empty. */
    public void setFile(RawFileSource source) {
        movie = null;
        // Movie draws on a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        InputStream in = null;
        try {
            in = source.open(getContext());
            // Any failure, even an Error, is logged and leaves movie null; the stream is closed
            // either way.
            movie = Movie.decodeStream(in);
        } catch (Throwable e) {
            AppGlobals.log("gif not decoded: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Movie m = movie;
        if (m == null || m.width() <= 0 || m.height() <= 0) {
            return;
        }
        // A zero duration, such as a single-frame gif, falls back to 1000 ms, so the modulo never
        // divides by zero.
        int duration = m.duration() > 0 ? m.duration() : 1000;
        m.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
        canvas.save();
        // Scales each axis separately, so the gif fills the view without keeping its aspect ratio.
        canvas.scale(getWidth() / (float) m.width(), getHeight() / (float) m.height());
        m.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        movie = null;
    }
}

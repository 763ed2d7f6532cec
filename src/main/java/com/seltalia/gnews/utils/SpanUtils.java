/*
 * Builds one SpannableStringBuilder a piece at a time. Each append first commits the piece before
 * it through apply(), which writes that piece's text or image placeholder, attaches its pending
 * styles to exactly its range, and then clears the styles. create() commits the last piece, so a
 * style setter must follow the append it belongs to. The builder is never replaced, so create()
 * always returns the same object, and later appends change it.
 */
package com.seltalia.gnews.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.seltalia.gnews.WenshuApplication;

/**
 * Builds styled text piece by piece. Each style setter applies to the piece appended last
 * (text or image); {@link #create()} returns the text, and for {@link #with(TextView)} also sets
 * it on that view (clickable when a click span was used).
 */
public class SpanUtils {

    /** Image alignments of {@link #appendImage(int, int)}. */
    private static final int ALIGN_BOTTOM = 0;
    /**
     * Callers pass 2 for centring; any other value is drawn bottom-aligned.
     */
    private static final int ALIGN_CENTER = 2;

    /**
     * Kinds of the pending piece. NONE also marks "no size" in fontSize, so a size of -1 px cannot
     * be requested.
     */
    private static final int NONE = -1;
    private static final int TEXT = 0;
    private static final int IMAGE = 1;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Set only by with(). Besides receiving the text in create(), it supplies the context that
     * image drawables are loaded from.
     */
    private TextView textView;
    /**
     * Becomes true once any piece carried a click span and then stays true, so create() knows to
     * make the view handle taps on spans.
     */
    private boolean hasClickSpan = false;

    // the piece appended last, with its styles, until the next append or create
    private int type = NONE;
    private CharSequence text;
    private int imageRes;
    private int imageAlign;
    private int fontSize = NONE;
    private boolean hasForegroundColor = false;
    /**
     * Read only while hasForegroundColor is true, because every int, 0 included, is a valid
     * colour.
     */
    private int foregroundColor;
    private boolean bold = false;
    private ClickableSpan clickSpan;

    public SpanUtils() {
    }

    public static SpanUtils with(TextView textView) {
        SpanUtils span = new SpanUtils();
        span.textView = textView;
        return span;
    }

    /**
     * Commits the previous piece first, so the styles set until now land on it and not on this
     * text.
     */
    public SpanUtils append(CharSequence text) {
        apply();
        type = TEXT;
        this.text = text;
        return this;
    }

    /**
     * The default alignment is bottom.
     */
    public SpanUtils appendImage(@DrawableRes int resId) {
        return appendImage(resId, ALIGN_BOTTOM);
    }

    public SpanUtils appendImage(@DrawableRes int resId, int align) {
        apply();
        type = IMAGE;
        imageRes = resId;
        imageAlign = align;
        return this;
    }

    /** Text size in px. */
    public SpanUtils setFontSize(int sizePx) {
        fontSize = sizePx;
        return this;
    }

    public SpanUtils setForegroundColor(@ColorInt int color) {
        hasForegroundColor = true;
        foregroundColor = color;
        return this;
    }

    public SpanUtils setBold() {
        bold = true;
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        clickSpan = span;
        return this;
    }

    /**
     * Commits the pending piece. With a bound view it sets the text, and if any piece has a click
     * span it installs LinkMovementMethod so taps reach the spans. Highlight colour 0
     * (transparent) keeps a tapped span from being shaded. A second call commits nothing new and
     * sets the same builder again.
     */
    public SpannableStringBuilder create() {
        apply();
        if (textView != null) {
            textView.setText(builder);
            if (hasClickSpan) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(0);
            }
        }
        return builder;
    }

    /** Adds the pending piece with its styles, then clears them for the next piece. */
    private void apply() {
        if (type == NONE) {
            return;
        }
        // start is where this piece begins; every span of the piece covers start to end.
        int start = builder.length();
        if (type == TEXT) {
            // Null text is added as empty, so end equals start and no styles are attached.
            builder.append(text == null ? "" : text);
        } else {
            // An image takes up one object-replacement character (U+FFFC), which the ImageSpan
            // draws over. If the drawable cannot be loaded, the character stays with no image span
            // on it.
            builder.append("\uFFFC");
            // With a bound view the drawable is loaded through that view's context, so it follows
            // the view's theme; otherwise the application context is used.
            Context context = textView != null ? textView.getContext() : WenshuApplication.getContext();
            Drawable drawable = ContextCompat.getDrawable(context, imageRes);
            if (drawable != null) {
                // The drawable is given its intrinsic size in px, and ImageSpan uses these bounds
                // as the image's size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                int align = imageAlign == ALIGN_CENTER ? DynamicDrawableSpan.ALIGN_CENTER
                        : DynamicDrawableSpan.ALIGN_BOTTOM;
                builder.setSpan(new ImageSpan(drawable, align), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        int end = builder.length();
        // Styles attach only to a non-empty range. An empty piece gets none, but its styles are
        // still cleared below.
        if (end > start) {
            // EXCLUSIVE_EXCLUSIVE keeps text appended later from being drawn into this piece's
            // spans.
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (fontSize != NONE) {
                // false means the size is in px, not dip.
                builder.setSpan(new AbsoluteSizeSpan(fontSize, false), start, end, flag);
            }
            if (hasForegroundColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
            }
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, flag);
                hasClickSpan = true;
            }
        }
        // The reset lets the next piece start unstyled. imageRes and imageAlign are not reset
        // because every appendImage sets both again.
        type = NONE;
        text = null;
        fontSize = NONE;
        hasForegroundColor = false;
        bold = false;
        clickSpan = null;
    }
}

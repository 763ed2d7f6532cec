/*
 * Shows a list of picture paths or addresses as full-screen pages in a horizontal RecyclerView
 * that snaps one page at a time. A "n/total" label follows the page the user settles on.
 * createIntent packs the list, start index and source type into extras, and onCreate reads them
 * back. When an extra is missing, onCreate falls back to an empty list, the first page and remote
 * loading. Each page is an ImageView made once per holder, with pinch zoom and tap-to-close wired
 * in attachZoom; binding resets the zoom and loads the picture by type.
 */
package com.obrevel.sdk.imagezoomdrag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevel.sdk.R;

import java.util.ArrayList;

import base.ui.core.activity.BaseActivity;
import core.sdk.lib.image.BitmapUtil;

/**
 * Full-screen pictures, one page each, swiped sideways: local files ({@link #TYPE_LOCAL}) or
 * addresses ({@link #TYPE_REMOTE}). Pinch zooms a picture, a tap closes the viewer.
 */
public class ImageDetailActivity extends BaseActivity {

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE = 2;

    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_TYPE = "type";

    /**
     * The adapter reads this list on every bind and count; it is an empty list, never null, once
     * onCreate has run.
     */
    public ArrayList<String> images;
    public int type;

    public static Intent createIntent(Context context, ArrayList<String> images, int index, int type) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obrevel_activity_image_detail);
        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_REMOTE);
        // Clamps the start page into the list. With 5 pictures, 7 becomes min(7, 4) = 4 and -2
        // becomes 0; an empty list gives min(x, -1) = -1, which is raised to 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), images.size() - 1));
        final TextView indexView = findViewById(R.id.tv_index);
        RecyclerView pager = findViewById(R.id.rv_images);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // Makes a fling stop on exactly one page, so the first completely visible item read in the
        // scroll listener is the page shown.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // Filling the pager in both directions makes each item one whole page.
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The zoom and click listeners are set once per holder and stay with the view when
                // it is recycled for other pictures.
                attachZoom(imageView);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.itemView;
                // A recycled view may still carry the zoom from the picture it showed before, so
                // the scale returns to 1 before the new picture is set.
                imageView.setScaleX(1f);
                imageView.setScaleY(1f);
                String image = images.get(position);
                // Any type other than TYPE_LOCAL is treated as an address. A local file is decoded
                // here on the main thread, bounded by BitmapUtil.maxSize in both directions.
                if (type == TYPE_LOCAL) {
                    Bitmap bitmap = BitmapUtil.decodeBitmap(image, BitmapUtil.maxSize, BitmapUtil.maxSize, false);
                    imageView.setImageBitmap(bitmap);
                } else {
                    BitmapUtil.getInstance().loadImage(image, imageView);
                }
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        pager.scrollToPosition(index);
        // The scroll listener only reacts to scrolling, so the label for the start page is set
        // here.
        showIndex(indexView, index);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // RecyclerView.NO_POSITION (-1) comes back when no page is fully visible, and
                    // showIndex ignores it.
                    showIndex(indexView, layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });
    }

    void showIndex(TextView indexView, int index) {
        if (index >= 0) {
            // Pages count from 1 for the user: index 2 of 5 pictures shows 3/5.
            indexView.setText((index + 1) + "/" + images.size());
        }
    }

    /** Pinch scales the picture between 1x and 4x; a tap closes the viewer. */
    void attachZoom(final ImageView imageView) {
        final ScaleGestureDetector detector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        // Scales from the current size and keeps the result within 1x to 4x. For
                        // example, 3.5 × 1.5 = 5.25 becomes 4, and 1.2 × 0.5 = 0.6 becomes 1. X
                        // and Y are always set together, so reading X is enough; scaling uses the
                        // view's default pivot, its centre.
                        float scale = Math.max(1f, Math.min(4f, imageView.getScaleX() * d.getScaleFactor()));
                        imageView.setScaleX(scale);
                        imageView.setScaleY(scale);
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Every event goes to the detector, but only events with two or more fingers down
                // or during a scale are consumed. Single-finger events fall through to the view's
                // own touch handling, which turns a tap into the click set below.
                return event.getPointerCount() > 1 || detector.isInProgress();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

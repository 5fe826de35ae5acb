/*
 * Draws one square gallery cell for a media item: a thumbnail, a GIF badge and, for videos, a
 * duration label. The owner calls setPreBindInfo first, then bind, because the thumbnail load
 * reads the size stored in the pre-bind info. bind keeps the item, shows or hides the badge, asks
 * Glide for the thumbnail and updates the duration. A tap on the thumbnail goes to the registered
 * listener with the stored item and view holder.
 */
package com.mingle.twine.gallery.ui.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.twine.gallery.entity.Item;

/**
 * MediaGrid extends the {@link SquareFrameLayout}. Each {@link MediaGrid} stands for a media item.
 * <p>
 * (1) For image type, it has one register: {@link MediaGrid#thumbnailView}.
 * (2) For video type, it has two register: {@link MediaGrid#thumbnailView} and
 * {@link MediaGrid#durationView}.
 * (3) For gif type, it has one register: {@link MediaGrid#thumbnailView} and one tag view:
 * {@link MediaGrid#gifView}.
 */
public class MediaGrid extends SquareFrameLayout implements View.OnClickListener {
    /**
     * The thumbnail is the only child that gets a click listener, so taps on the badge or duration
     * label never reach onClick.
     */
    private ImageView thumbnailView;
    private ImageView gifView;
    private TextView durationView;

    /**
     * This holds the thumbnail size and the view holder passed back on click, and it must be set
     * before bind or a click.
     */
    private PreBindInfo preBindInfo;
    private Item media;


    private OnMediaGridClickListener clickListener;

    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot set to true, the layout's views become children of this frame, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.media_grid_content, this, true);
        thumbnailView = (ImageView) findViewById(R.id.iv_media_thumbnail);
        gifView = (ImageView) findViewById(R.id.ivGif);
        durationView = (TextView) findViewById(R.id.iv_video_duration);
        thumbnailView.setOnClickListener(this);
    }

    // Loads the thumbnail at the pre-bound size with a placeholder and cross-fade.
    private void loadThumbnail(RequestManager glide) {
        glide.asBitmap().load(media.getContentUri())
                .apply(new RequestOptions().override(
                        preBindInfo.position,
                        preBindInfo.position)
                        .placeholder(R.drawable.ic_gallery)
                        .centerCrop())
                .transition(BitmapTransitionOptions.withCrossFade())
                .into(thumbnailView);
    }

    private void updateGifVisibility() {
        // GONE rather than INVISIBLE, so a non-GIF item leaves no empty space for the badge.
        gifView.setVisibility(media.isGif() ? View.VISIBLE : View.GONE);
    }

    private void requestThumbnail() {
        // The request is handed to GlideUtil, which supplies the RequestManager to loadThumbnail,
        // so the load runs only if GlideUtil invokes the callback.
        GlideUtil.withRequestManager(getContext(), glide -> loadThumbnail(glide));
    }

    private void updateDuration() {
        if (media.isVideo()) {
            durationView.setVisibility(VISIBLE);
            // The duration is divided by 1000 because formatElapsedTime takes seconds; for
            // example, 65000 gives 65, which shows as "01:05".
            durationView.setText(DateUtils.formatElapsedTime(media.duration / 1000));
        } else {
            durationView.setVisibility(GONE);
        }
    }

    /**
     * The item is stored first because the three update steps all read the media field.
     */
    public void bind(Item item) {
        media = item;
        updateGifVisibility();
        requestThumbnail();
        updateDuration();
    }

    public void setPreBindInfo(PreBindInfo info) {
        preBindInfo = info;
    }

    public Item getMedia() {
        return media;
    }

    @Override
    public void onClick(View v) {

        if (clickListener != null) {
            if (v == thumbnailView) {
                // The view holder comes from the pre-bind info, so a click before setPreBindInfo
                // has no holder to read.
                clickListener.onMediaClick(media, preBindInfo.viewHolder);
            }
        }
    }

    public void setOnMediaGridClickListener(OnMediaGridClickListener listener) {
        clickListener = listener;
    }

    /**
     * The position field holds the resize value from the constructor, and loadThumbnail uses it as
     * both the width and the height of the override.
     */
    public static class PreBindInfo {
        int position;
        RecyclerView.ViewHolder viewHolder;

        public PreBindInfo(int resize, RecyclerView.ViewHolder viewHolder) {
            position = resize;
            this.viewHolder = viewHolder;
        }
    }

    public interface OnMediaGridClickListener {
        void onMediaClick(Item media, RecyclerView.ViewHolder holder);
    }
}

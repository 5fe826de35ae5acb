/*
 * Shows a paged list of media items in a RecyclerView grid, optionally preceded by a capture tile
 * at position 0. An AsyncPagedListDiffer computes list changes off the main thread and reports
 * them through a callback that shifts positions past the tile. Bound grid cells forward their
 * clicks to a PublishSubject that clickEvents exposes.
 */
package com.mingle.twine.gallery.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.twine.gallery.entity.Item;
import com.mingle.twine.gallery.ui.widget.MediaGrid;
import com.mingle.twine.gallery.ui.widget.SquareFrameLayout;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The gallery grid: a paged list of media items, led by a capture tile when capture is enabled.
 * Clicks come out of {@link #clickEvents()}; the capture tile's event has no item.
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaGrid.OnMediaGridClickListener {
    private static final int VIEW_TYPE_CAPTURE = 1;
    private static final int VIEW_TYPE_MEDIA = 2;

    private final AsyncPagedListDiffer<Item> differ;
    private final RecyclerView recyclerView;
    private final boolean enableCapture;
    private final PublishSubject<MediaClickEvent> clickSubject = PublishSubject.create();
    /**
     * Thumbnail size in pixels; it is 0 until first computed and then kept.
     */
    private int imageResize;

    public AlbumMediaAdapter(DiffUtil.ItemCallback<Item> diffCallback, RecyclerView recyclerView, boolean enableCapture) {
        this.recyclerView = recyclerView;
        this.enableCapture = enableCapture;
        // Differ positions count only media, so each one is shifted by one when the tile occupies
        // position 0. Example: 20 items inserted at 0 become a notify for adapter positions 1 to
        // 20.
        final int offset = enableCapture ? 1 : 0;
        differ = new AsyncPagedListDiffer<>(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position + offset, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + offset, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + offset, toPosition + offset);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + offset, count, payload);
            }
        }, new AsyncDifferConfig.Builder<>(diffCallback).build());
    }

    public void submitList(PagedList<Item> pagedList) {
        differ.submitList(pagedList);
    }

    public Observable<MediaClickEvent> clickEvents() {
        // A PublishSubject only passes on clicks made after a subscriber attaches; earlier clicks
        // are lost.
        return clickSubject;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the capture tile, and only when capture is enabled.
        return enableCapture && position == 0 ? VIEW_TYPE_CAPTURE : VIEW_TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        // Example: 30 differ items, loaded or placeholder, with capture on give 31 rows.
        return differ.getItemCount() + (enableCapture ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CAPTURE) {
            SquareFrameLayout captureView = new SquareFrameLayout(parent.getContext());
            ImageView icon = new ImageView(parent.getContext());
            icon.setImageResource(android.R.drawable.ic_menu_camera);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            captureView.addView(icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(captureView) {
            };
            // Subscribers must check item for null before using it.
            captureView.setOnClickListener(v -> clickSubject.onNext(new MediaClickEvent(null, holder)));
            return holder;
        }
        MediaGrid grid = new MediaGrid(parent.getContext(), null);
        grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(grid) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof MediaGrid) {
            MediaGrid grid = (MediaGrid) holder.itemView;
            // getItem may return null for a position whose page is not loaded yet. The differ then
            // loads around that position, and the cell is left unbound this time.
            Item item = differ.getItem(position - (enableCapture ? 1 : 0));
            if (item == null) {
                return;
            }
            grid.setPreBindInfo(new MediaGrid.PreBindInfo(getImageResize(), holder));
            grid.bind(item);
            // The adapter itself receives cell clicks and forwards them to clickSubject.
            grid.setOnMediaGridClickListener(this);
        }
    }

    @Override
    public void onMediaClick(Item media, RecyclerView.ViewHolder holder) {
        clickSubject.onNext(new MediaClickEvent(media, holder));
    }

    // The thumbnail size: one column of the grid's width.
    private int getImageResize() {
        // Computed at first bind and then cached. Example: a width of 1080 with 3 spans gives 360.
        // A LayoutManager other than GridLayoutManager counts as one span, and Math.max keeps the
        // result at least 1.
        if (imageResize == 0) {
            int spanCount = 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            }
            imageResize = Math.max(1, recyclerView.getWidth() / spanCount);
        }
        return imageResize;
    }

    /**
     * One click on the grid: the item, or null for the capture tile, together with the holder that
     * was clicked.
     */
    public static class MediaClickEvent {
        public final Item item;
        public final RecyclerView.ViewHolder holder;

        public MediaClickEvent(Item item, RecyclerView.ViewHolder holder) {
            this.item = item;
            this.holder = holder;
        }
    }
}

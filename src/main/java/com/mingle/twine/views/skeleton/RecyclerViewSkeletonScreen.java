/*
 * Shows placeholder rows in a RecyclerView by swapping its adapter. A Builder from Skeleton.bind
 * collects the row layout, row count, shimmer and real adapter, and build() fixes them into a
 * screen whose fields never change. show() and hide() then switch between the placeholder adapter
 * and the real one, and show() can also suppress layout so the list holds still. The placeholder
 * adapter inflates the same layout for every row and, when a Shimmer is given, wraps each row in a
 * ShimmerFrameLayout that starts animating on bind.
 */
package com.mingle.twine.views.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Swaps the recycler view's adapter for one that shows placeholder rows, and puts the real
 * adapter back on hide.
 */
public class RecyclerViewSkeletonScreen implements SkeletonScreen {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter actualAdapter;
    /**
     * Built once per screen, so each show() puts back the same placeholder adapter, which is also
     * how hide() recognises it by identity.
     */
    private final SkeletonAdapter skeletonAdapter;
    private final boolean frozen;

    private RecyclerViewSkeletonScreen(Builder builder) {
        recyclerView = builder.recyclerView;
        actualAdapter = builder.adapter;
        skeletonAdapter = new SkeletonAdapter(builder.itemLayout, builder.count, builder.shimmer);
        frozen = builder.frozen;
    }

    @Override
    public void show() {
        recyclerView.setAdapter(skeletonAdapter);
        // A frozen list ignores scrolling and layout requests while the placeholders show.
        if (frozen && !recyclerView.isComputingLayout()) {
            // Skipped while the list is computing a layout, so a show() made at that moment leaves
            // the list unfrozen.
            recyclerView.suppressLayout(true);
        }
    }

    @Override
    public void hide() {
        // Setting an adapter also lifts the frozen state. The real adapter is set only while the
        // placeholders show, as setting it again would bind every row anew.
        if (recyclerView.getAdapter() == skeletonAdapter) {
            recyclerView.setAdapter(actualAdapter);
        }
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private final int itemLayout;
        private RecyclerView.Adapter adapter;
        /**
         * Defaults: frozen, no shimmer (plain rows) and ten rows; the adapter stays null unless
         * set.
         */
        private boolean frozen = true;
        private Shimmer shimmer;
        private int count = 10;

        /**
         * Package-private, so callers outside the package start through Skeleton.bind.
         */
        Builder(RecyclerView recyclerView, @LayoutRes int itemLayout) {
            this.recyclerView = recyclerView;
            this.itemLayout = itemLayout;
        }

        public Builder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder frozen(boolean frozen) {
            this.frozen = frozen;
            return this;
        }

        public Builder shimmer(Shimmer shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public RecyclerViewSkeletonScreen build() {
            return new RecyclerViewSkeletonScreen(this);
        }
    }

    private static class SkeletonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int itemLayout;
        private final int count;
        private final Shimmer shimmer;

        SkeletonAdapter(int itemLayout, int count, Shimmer shimmer) {
            this.itemLayout = itemLayout;
            this.count = count;
            this.shimmer = shimmer;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent only to get fitting layout params; false leaves
            // attaching to the RecyclerView.
            View row = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            if (shimmer == null) {
                return new RecyclerView.ViewHolder(row) {
                };
            }
            ShimmerFrameLayout shimmerLayout = new ShimmerFrameLayout(parent.getContext());
            // The wrapper takes the row's layout params so it fills the row's slot in the list,
            // with the row sitting inside it.
            shimmerLayout.setLayoutParams(row.getLayoutParams());
            shimmerLayout.addView(row);
            shimmerLayout.setShimmer(shimmer);
            return new RecyclerView.ViewHolder(shimmerLayout) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Placeholders carry no data, so binding only starts the shimmer; plain rows need
            // nothing.
            if (holder.itemView instanceof ShimmerFrameLayout) {
                ((ShimmerFrameLayout) holder.itemView).startShimmer();
            }
        }

        @Override
        public int getItemCount() {
            // The fixed count from the builder, whatever the real data holds; zero shows an empty
            // list.
            return count;
        }
    }
}

/*
 * Adapts a cursor to a RecyclerView, with one list item per cursor row. Before each bind or
 * view-type lookup the cursor is moved to the requested position and handed to the subclass, which
 * reads that current row. Swapping in a different cursor redraws the whole list, and a null or
 * closed cursor shows as an empty list.
 */
package com.mingle.twine.gallery.ui.adapter;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose rows are the rows of a cursor.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The single cursor behind every bind and view-type call; its row position moves on each call,
     * so subclasses should read it only inside those calls.
     */
    private Cursor cursor;

    RecyclerViewCursorAdapter(Cursor cursor) {
        swapCursor(cursor);
    }

    protected abstract void bindViewHolder(VH holder, Cursor cursor);

    protected abstract int getItemViewType(int position, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A null or closed cursor, or a position with no row, throws instead of binding whatever
        // row the cursor last pointed at.
        if (!isDataValid(cursor) || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
        }
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get item view type.");
        }
        return getItemViewType(position, cursor);
    }

    @Override
    public int getItemCount() {
        // Reporting 0 for a null or closed cursor stops RecyclerView from asking for rows that
        // cannot be read.
        return isDataValid(cursor) ? cursor.getCount() : 0;
    }

    /**
     * Shows the rows of the new cursor; the previous one is left open to its owner.
     */
    public void swapCursor(Cursor newCursor) {
        // Setting the same cursor again skips the full redraw that notifyDataSetChanged would
        // cause.
        if (newCursor == cursor) {
            return;
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}

/*
 * Feeds a RecyclerView of labelled thumbnails for the items of a FuiWidget and turns taps into
 * item selection on that widget. Binding fills each row from the listener, then from the LRU
 * cache, and otherwise shows a gray placeholder while a ThumbLoadTask has the listener draw into a
 * fresh bitmap and caches it. Item ids are positions plus one. The listener passed in must also be
 * a FuiWidget, because labels, ids and selection are read from it by cast. selectedIndex is shared
 * by binding and clicks to mark the highlighted row.
 */
package com.pridatix.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cache.ImageCache;

import com.pelvavio.hdred.R;

/**
 * An adapter which generates thumbnails asynchronously.
 */
public final class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Provides thumbnails for the items.
     */
    public interface ThumbListener {
        /**
         * @param bitmap bitmap to draw the thumbnail into
         * @param pos item position
         */
        void onThumbReady(Bitmap bitmap, int pos);

        /**
         * @param pos item position
         * @return thumbnail or null, if not ready
         */
        Bitmap getThumb(int pos);
    }

    /**
     * Binds item view holder to click events.
     */
    public final class ThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbView;

        public TextView labelView;

        /**
         * Written on the main thread at bind time and read by the background task, hence volatile;
         * -1 until the first bind.
         */
        public volatile int boundPosition;

        public ThumbHolder(View v) {
            super(v);
            thumbView = v.findViewById(R.id.image);
            labelView = v.findViewById(R.id.text);
            boundPosition = -1;
            v.setOnClickListener(this);
        }

        //----------------------------------------------------------------------
        // onClick implementation
        //----------------------------------------------------------------------

        @Override
        public final void onClick(View v) {
            // A holder that is not bound to this adapter gives -1, and the click is then dropped.
            int tpos = getBindingAdapterPosition();
            if (tpos == -1) {
                return;
            }

            // Both the newly tapped row and the previous one are rebound, so only one shows as
            // selected.
            int oldSelpos = selectedIndex;
            selectedIndex = tpos;
            boolean same = true;
            notifyItemChanged(tpos);
            if (oldSelpos >= 0) notifyItemChanged(oldSelpos);

            // Positions are zero-based and item ids one-based, so position 0 maps to item 1.
            int itemId = selectedIndex + 1;
            FuiWidget widget = (FuiWidget) listener;
            // While the widget is locked, the tap still moves the highlight but changes no
            // selection.
            if (!widget.locked) {
                FuiWidget.Item item = widget.itemById.get(itemId);
                int id = item.id;
                if (id != itemId) {
                    throw new RuntimeException("Internal error");
                }
                int active = widget.selectedId;
                // same ends true only when the tapped item is already the active one; that item is
                // then released and not shown again.
                if (active != id) {
                    same = false;
                }
                // Release the previously active item first.
                if (active > 0) {
                    widget.handleSelection(active, false, same, same);
                    widget.selectedId = 0;
                }
                if (!same) {
                    widget.showItem(item.id);
                }
            }
        }

        //----------------------------------------------------------------------
        // Object implementation
        //----------------------------------------------------------------------

        @Override
        public final void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * A task which generates thumbnail and notifies listener.
     */
    public final class ThumbLoadTask extends AsyncTask<Void, Void, Void> {

        public ThumbHolder holder;

        public Bitmap bitmap;

        public int position;

        /**
         * Creates task.
         * @param holder holder to be affected by thumbnail.
         * @param pos item position.
         */
        public ThumbLoadTask(ThumbHolder holder, int pos) {
            this.holder = holder;
            position = pos;
        }

        @Override
        public final Void doInBackground(Void... voids) {
            // Runs off the main thread; the bitmap starts dark gray, so it still looks like the
            // placeholder if nothing is drawn.
            bitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
            // Skip drawing if the holder was rebound meanwhile.
            if (position == holder.boundPosition) {
                listener.onThumbReady(bitmap, position + 1);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void v) {
            // Runs on the main thread; a row rebound to another position keeps its new content,
            // and the result is not cached.
            if (position != holder.boundPosition || bitmap == null) {
                return;
            }
            holder.thumbView.setImageBitmap(bitmap);
            // Cached under the item id, matching the key onBindViewHolder looks up.
            cacheOwner.lruCache.put((long) (position + 1), bitmap);
        }

        @Override
        public final void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Caller provider.
     */
    public ThumbListener listener;

    /**
     * Stores generated thumbnails for reuse.
     */
    public ImageCache cacheOwner;

    /**
     * Thumbnail dimension in pixels.
     */
    public int thumbSize;

    /**
     * Preallocated stub image.
     */
    public Bitmap placeholder;

    /**
     * Total number of items in collection.
     */
    public int itemCount = 0;

    /**
     * Index of last selected item.
     */
    public int selectedIndex = -1;

    //--------------------------------------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------------------------------------

    public ThumbnailAdapter(Context context,  ThumbListener listener, ImageCache cacheOwner) {
        // The dimension resource is rounded to whole pixels and used for both sides of the
        // placeholder and of every generated thumbnail.
        thumbSize = Math.round(context.getResources().getDimension(R.dimen.fui_thumb_dim));
        // One placeholder bitmap is shared by all rows waiting for a thumbnail.
        placeholder = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(Color.DKGRAY);
        this.listener = listener;
        this.cacheOwner = cacheOwner;
    }

    //--------------------------------------------------------------------------------------------------------------
    // Adapter interface
    //--------------------------------------------------------------------------------------------------------------

    @Override
    public final int getItemCount() {
        // Stays 0 until a caller sets itemCount, so the list shows nothing before then.
        return itemCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ThumbHolder holder = (ThumbHolder) vh;
        // Recorded first, so any earlier task for this holder sees the mismatch and drops its
        // result.
        holder.boundPosition = position;

        String text = ((FuiWidget) listener).itemById.get(position + 1).title;
        if (text != null && text.length() > 0) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(text);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }

        boolean isReady = false;
        // The listener's own thumbnail wins over the cache; only when both return null is a load
        // task started.
        Bitmap bitmap = listener.getThumb(position + 1);
        if (bitmap != null) {
            isReady = true;
        }
        else {
            bitmap = cacheOwner.lruCache.get((long) (position + 1));
            if (bitmap != null) {
                isReady = true;
            }
        }
        if (isReady) {
            holder.thumbView.setImageBitmap(bitmap);
        }
        else {
            holder.thumbView.setImageBitmap(placeholder);
            ThumbLoadTask task = new ThumbLoadTask(holder, position);
            task.execute();
        }

        // Set on every bind because holders are reused for other positions.
        holder.itemView.setSelected(position == selectedIndex);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.fui_thumb_container, parent, false);
        return new ThumbHolder(v);
    }
}

/*
 * Turns a completed single tap on a thumbnail cell into a background media copy for the image
 * bound to that cell. The gesture detector only sees events that land on a cell. Its
 * SingleTapListener makes it report true on tap-up, and that is when the holder lookup, the thread
 * start and the loading indicator run.
 */
package com.pridatix.edit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.edit.support.ActivityRefListener;
import app.edit.support.CopyMediaStoreTask;

/**
 * Intercepts touches on the thumbnail grid. Returning true from onInterceptTouchEvent consumes the
 * event, so only a completed single tap on a cell is taken.
 */
public final class GridTouchHandler implements RecyclerView.OnItemTouchListener {
    public TapCallback listener;
    public GestureDetector gestureDetector;

    public GridTouchHandler(Context context, TapCallback listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new SingleTapListener());
    }

    // a single tap on a grid cell loads that image in a background thread
    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Events that fall between cells never reach the detector and are left to the grid.
        View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (view != null && listener != null) {
            if (gestureDetector.onTouchEvent(event)) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                int cellIndex = viewHolder != null ? viewHolder.getLayoutPosition() : -1;
                // The callback must be an ActivityRefListener, or this cast throws. Its activity
                // supplies the grid, the loading flag and the indicator.
                MainActivity owner = ((ActivityRefListener)listener).activity;
                ThumbAdapter.ThumbHolder h = (ThumbAdapter.ThumbHolder) owner.gridView.findViewHolderForLayoutPosition(cellIndex);
                // While owner.loading is set, further taps are ignored rather than starting a
                // second copy.
                if (h != null && !owner.loading) {
                    Thread t = new Thread(new CopyMediaStoreTask(owner, h.boundId));
                    t.start();
                    owner.setLoadingVisible(true);
                    owner.logButtonClick("grid");
                }

                // The tap is consumed even when no copy was started.
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallow) {

    }

    public interface TapCallback {
    }

    public static final class SingleTapListener
            extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}

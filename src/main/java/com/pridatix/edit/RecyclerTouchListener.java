/*
 * Turns single taps on the album RecyclerView into album selection. TapConsumer makes the
 * GestureDetector report true only on a single tap up; onInterceptTouchEvent then finds the tapped
 * row's position, shows that row's cover and posts an AlbumSelectTask for the position to the
 * activity's handler.
 */
package com.pridatix.edit;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.edit.support.AlbumSelectTask;
import app.edit.support.AlbumsCallback;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public AlbumTapListener listener;
    public GestureDetector gestureDetector;

    /**
     * Declares no methods; onInterceptTouchEvent casts the listener to AlbumsCallback, so any
     * other implementation throws ClassCastException on the first tap.
     */
    public interface AlbumTapListener {
    }

    public RecyclerTouchListener(final Context context, AlbumTapListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new TapConsumer());
    }

    @Override
    public final void onTouchEvent(RecyclerView recycler, MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recycler, MotionEvent e) {
        View targetView = recycler.findChildViewUnder(e.getX(), e.getY());
        boolean selected = false;
        // Because && short-circuits, the detector only sees events over a child and only when a
        // listener is set.
        if (targetView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // Position of the tapped child, or -1 when it has no view holder
            RecyclerView.ViewHolder holder = recycler.getChildViewHolder(targetView);
            int position;
            if (holder != null) {
                position = holder.getLayoutPosition();
            } else {
                position = -1;
            }
            selected = true;

            AlbumsActivity act = ((AlbumsCallback) listener).activity;
            AlbumAdapter.AlbumViewHolder vh = (AlbumAdapter.AlbumViewHolder) act.recyclerView.findViewHolderForLayoutPosition(position);
            if (vh != null) {
                // The cover is shown at once. The selection itself runs later as a task posted to
                // the handler.
                vh.cover.setVisibility(View.VISIBLE);
                act.handler.post(new AlbumSelectTask(act, position));
            }
        }
        // True claims the gesture for this listener, whose onTouchEvent does nothing with the
        // remaining events.
        return selected;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}

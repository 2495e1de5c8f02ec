/*
 * Gives every item the same offsets, taken from insets; a change to insets applies to items laid
 * out afterwards.
 */
package app.edit.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class InsetDecoration extends RecyclerView.ItemDecoration {

    public Rect insets = new Rect();

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(this.insets);
    }
}

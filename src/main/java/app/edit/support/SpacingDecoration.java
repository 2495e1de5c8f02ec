/*
 * Pads every side of every item by spacing pixels, so neighbouring items end up twice that far
 * apart: 8 gives 16 between items and 8 at the outer edges.
 */
package app.edit.support;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}

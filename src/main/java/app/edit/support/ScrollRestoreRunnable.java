/*
 * Restores a scroll position on one of the holder's panels. The vertical flag picks the panel
 * stored under Boolean.TRUE as a ScrollView, otherwise the Boolean.FALSE panel as a
 * HorizontalScrollView, and left picks leftScroll or rightScroll.
 */
package app.edit.support;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.pridatix.edit.FuiController;

public final class ScrollRestoreRunnable implements Runnable {

    private final boolean left;
    private final boolean vertical;
    private final int scrollX;
    private final int scrollY;
    private final boolean animate;
    /**
     * Made visible only after a vertical restore without animation; otherwise its visibility is
     * left unchanged.
     */
    private final View view;
    private final FuiController holder;

    public ScrollRestoreRunnable(FuiController holder, boolean left, boolean vertical,
                                 int scrollX, int scrollY, boolean animate, View view) {
        this.holder = holder;
        this.left = left;
        this.vertical = vertical;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.animate = animate;
        this.view = view;
    }

    @Override
    public final void run() {
        // The casts require the chosen scroll view to have the matching type, or
        // ClassCastException is thrown.
        if (this.vertical) {
            ((ScrollView) (this.left ? this.holder.panels.get(Boolean.TRUE).leftScroll
                    : this.holder.panels.get(Boolean.TRUE).rightScroll)).setScrollY(this.scrollY - this.scrollX);
        } else {
            ((HorizontalScrollView) (this.left ? this.holder.panels.get(Boolean.FALSE).leftScroll
                    : this.holder.panels.get(Boolean.FALSE).rightScroll)).setScrollX(this.scrollX);
        }
        if (this.vertical && !this.animate) {
            this.view.setVisibility(View.VISIBLE);
        }
    }
}

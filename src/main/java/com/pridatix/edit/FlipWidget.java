/*
 * Lets the user pick one of three flip states from a sub-item list, previewing each choice by
 * pushing a "flip" entry once and updating it afterwards. Committed and pending states are kept
 * separately, as in the other widgets.
 */
package com.pridatix.edit;

import com.pelvavio.hdred.R;

import java.util.ArrayList;

public final class FlipWidget extends FuiWidget {

    /**
     * View state.
     */
    public static final class FlipArgs extends Args {
        public int dir = 0;

        public FlipArgs() {
        }

        public FlipArgs(FlipArgs args) {
            dir = args.dir;
        }
    }

    public FlipArgs current = new FlipArgs();

    public FlipArgs pending = null;

    public FlipWidget(FuiController ctx) {
        super(ctx);
    }

    @Override
    public final void onResetState() {
        current = new FlipArgs();
    }

    @Override
    public final void onCancelSelection() {
        edit.set(current);
    }

    @Override
    public final void buildLayout() {
        ArrayList<SubItem> subItems = new ArrayList<>();
        subItems.add(new SubItem(1, R.drawable.orig, R.string.fui_title_flip_orig));
        subItems.add(new SubItem(2, R.drawable.fliph, R.string.fui_title_flip_hor));
        subItems.add(new SubItem(3, R.drawable.flipv, R.string.fui_title_flip_ver));
        items.add(new Item(subItems));
    }

    @Override
    public final int getTitleResId() {
        return R.string.fui_title_flip;
    }

    @Override
    public final void refreshPanels() {
        pending = new FlipArgs(current);
    }

    @Override
    public final void onCommit() {
        current = pending;
    }

    @Override
    public final void onSubItemChanged(int id) {
        // Sub-item ids start at 1, so ids 1, 2 and 3 store dir 0, 1 and 2.
        pending.dir = id - 1;
        // A negative stackDepth means no entry yet; the first pick pushes one and later picks
        // replace it.
        if (stackDepth < 0) {
            stackDepth = edit.push("flip", pending);
        }
        else {
            edit.set(pending);
        }
    }

    @Override
    public final int getDefaultSubItem() {
        // Always opens on sub-item 1, whatever current.dir holds.
        return 1;
    }
}

package com.pridatix.edit;

import com.pelvavio.hdred.R;

import java.util.ArrayList;

/** Quick rotation widget */
final public class QuickRotWidget extends FuiWidget {

    /** Rotation params */
    public static final class QuickRotArgs extends Args {
        /** Rotation */
        public int rot = 0;

        /** Constructor for new rotation */
        public QuickRotArgs() {}
        /** Constructor for editing rotation (copying) */
        public QuickRotArgs(QuickRotArgs old) {
            rot = old.rot;
        }
    }

    /** Rotation values */
    public static final int[] rotations = new int[] { 0, 0, 270, 90, 180 };

    /** Current rotation */
    public QuickRotArgs working = new QuickRotArgs();
    /** Edited rotation */
    public QuickRotArgs saved = null;

    /** Constructor */
    public QuickRotWidget(FuiController context) { super(context); }

    /** Application is initialized (new project) */
    @Override
    public final void onResetState() {
        working = new QuickRotArgs();
    }

    /** User has cancelled widget dialog */
    @Override
    public final void onCancelSelection() {
        edit.set(working);
    }

    /** Build item layout */
    @Override
    public final void buildLayout() {
        ArrayList subItems = new ArrayList();
        subItems.add(
            new SubItem(1, R.drawable.orig, R.string.fui_title_qrot_orig));
        subItems.add(
            new SubItem(2, R.drawable.qrot270, R.string.fui_title_qrot_270));
        subItems.add(
            new SubItem(3, R.drawable.qrot90, R.string.fui_title_qrot_90));
        subItems.add(
            new SubItem(4, R.drawable.qrot180, R.string.fui_title_qrot_180));
        // One item with four rotation sub-items.
        items.add(new Item(subItems));
    }

    /** Get title resource ID */
    @Override
    public final int getTitleResId() { return R.string.fui_title_qrot; }

    /** Refresh panels */
    @Override
    public final void refreshPanels() {
        saved = new QuickRotArgs(working);
    }

    /** Commit changes */
    @Override
    public final void onCommit() {
        working = saved;
    }

    /** Item is changed */
    @Override
    public final void onSubItemChanged(int item) {
        // The first change pushes a "quickRot" step. Later changes update it in place.
        saved.rot = rotations[item];
        if (stackDepth < 0)
            stackDepth = edit.push("quickRot", saved);
        else
            edit.set(saved);
    }

    /** Get default sub-item on entering this sub-level */
    @Override
    public final int getDefaultSubItem() { return 1; }
}

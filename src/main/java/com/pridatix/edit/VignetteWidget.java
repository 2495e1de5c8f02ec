package com.pridatix.edit;

import com.pelvavio.hdred.R;

/** Vignette widget */
final public class VignetteWidget extends FuiWidget {

    /** Vignette params */
    public static final class VignetteArgs extends Args {
        /** Value */
        public float val1 = 1f;
        /** Value */
        public float val2 = 1.5f;

        /** Constructor for new effect */
        public VignetteArgs() {}
        /** Constructor for editing effect (copying) */
        public VignetteArgs(VignetteArgs old) {
            // Both values are copied. val2 is always derived from val1 by the slider.
            val1 = old.val1;
            val2 = old.val2;
        }
    }

    /** Current args */
    public VignetteArgs working = new VignetteArgs();
    /** Saved args */
    public VignetteArgs saved = null;

    /** Constructor */
    public VignetteWidget(FuiController context) { super(context); }

    /** Application is initialized (new project) */
    @Override
    public final void onResetState() {
        working = new VignetteArgs();
    }

    /** User has cancelled widget dialog */
    @Override
    public final void onCancelSelection() {
        edit.set(working);
    }

    /** Build item layout */
    @Override
    public final void buildLayout() {
        items.add(new Item(1, 0, R.string.fui_title_vig_val));
    }

    /** Model slider callback */
    @Override
    public final void onSliderChanged(int item, int value) {
        float f = value/10000f;
        if (item == 1) {
            // Maps f from 0..1 onto val1 from 1.3 down to about 0.7, so raising the slider lowers
            // val1.
            saved.val1 = 2f - (0.59999996f*f + 0.7f);
            // val2 stays 0.5 above val1, as in the defaults 1 and 1.5.
            saved.val2 = saved.val1 + 0.5f;
        }
        edit.set(saved);
    }

    /** Slider is visible; get slider position */
    @Override
    public final int getSliderProgress(int item) {
        float f = 0;
        // This is the inverse of onSliderChanged. The default val1 of 1 gives about 5000.
        if (item == 1)
            f = (2f - working.val1 - 0.7f)/0.59999996f;
        return (int)(10000*f);
    }

    /** Reset state */
    @Override
    public final void resetState() {
        super.resetState();
        // A reset pushes working right away and marks it committed, so the vignette is applied by
        // default.
        stackDepth = edit.push("vignette", working);
        committed = true;
        host.activity.refreshPreview();
    }

    /** Refresh panels */
    @Override
    public final void refreshPanels() {
        saved = new VignetteArgs(working);
    }

    /** Commit changes */
    @Override
    public final void onCommit() {
        working = saved;
    }
}

package com.pridatix.edit;

import com.pelvavio.hdred.R;

/** Unsharp mask widget */
final public class UsmWidget extends FuiWidget {

    /** USM params */
    public static final class UsmArgs extends Args {
        /** Strength */
        public float val = 1f;
        /** Threshold */
        public float thres = 0f;
        /** Blur sigma */
        public float stdev = 1f;

        /** Constructor for new effect */
        public UsmArgs() {}
        /** Constructor for editing effect (copying) */
        public UsmArgs(UsmArgs old) {
            // thres and stdev have no slider but are still copied.
            val = old.val;
            thres = old.thres;
            stdev = old.stdev;
        }
    }

    /** Current args */
    public UsmArgs working = new UsmArgs();
    /** Saved args */
    public UsmArgs saved = null;

    /** Constructor */
    public UsmWidget(FuiController context) { super(context); }

    /** Application is initialized (new project) */
    @Override
    public final void onResetState() {
        working = new UsmArgs();
    }

    /** User has cancelled widget dialog */
    @Override
    public final void onCancelSelection() {
        edit.set(working);
    }

    /** Build item layout */
    @Override
    public final void buildLayout() {
        items.add(new Item(1, 0, R.string.fui_title_usm));
    }

    /** Model slider callback */
    @Override
    public final void onSliderChanged(int item, int value) {
        // The slider range 0..10000 maps to strength 0..2. For example, 5000 gives 1.0, the
        // default. Other items leave saved unchanged but re-apply it.
        float min = 0, max = 2;
        float f = value/10000f;
        if (item == 1)
            saved.val = min + (max - min)*f;
        edit.set(saved);
    }

    /** Slider is visible; get slider position */
    @Override
    public final int getSliderProgress(int item) {
        // Inverse mapping from the committed value. The default 1.0 gives 5000. Other items give
        // 0.
        float min = 0, max = 2;
        float f = 0;
        if (item == 1)
            f = (working.val - min)/(max - min);
        return (int)(10000*f);
    }

    /** Reset state */
    @Override
    public final void resetState() {
        super.resetState();
        // A reset pushes working right away and marks it committed, so sharpening is applied by
        // default.
        stackDepth = edit.push("usm", working);
        committed = true;
        host.activity.refreshPreview();
    }

    /** Refresh panels */
    @Override
    public final void refreshPanels() {
        saved = new UsmArgs(working);
    }

    /** Commit changes */
    @Override
    public final void onCommit() {
        working = saved;
    }
}

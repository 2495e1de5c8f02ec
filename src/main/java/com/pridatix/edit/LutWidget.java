package com.pridatix.edit;

import android.graphics.Bitmap;

import com.pelvavio.hdred.R;

import java.util.ArrayList;

/** Look Up Tables Mosaic widget */
final public class LutWidget extends FuiWidget {

    /** LUT and value (opacity) */
    public static final class LutArgs extends Args {
        /** Value (opacity) */
        public float val = 1f;
        /** LUT ID */
        public int id = 0;
        /** Constructor for new LUT */
        public LutArgs() {}
        /** Constructor for editing LUT (copying) */
        public LutArgs(LutArgs old) {
            id = old.id;
            val = old.val;
        }
    }

    /** LUT info */
    public static final class LutEntry {
        /** LUT ID */
        public int id;
        /** LUT name */
        public String name;
        /** Constructor */
        public LutEntry(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** Current LUT and its fraction */
    public LutArgs working = new LutArgs();
    /** Edited LUT and its fraction */
    public LutArgs saved = null;

    /** All LUTs list */
    public static final ArrayList luts = new ArrayList();

    /** Convenience LUT add routine */
    public static void addLut(int id, String name) {
        luts.add(new LutEntry(id, name));
    }

    /** Static initialization of all LUTs */
    static {
        // The order of these calls sets the mosaic order. The ids are not contiguous, so item i
        // maps to luts.get(i - 1), not to an id.
        addLut(103, "Cordoba");
        addLut(101, "Jakarta");
        addLut(105, "Toronto");
        addLut(100, "Osaka");
        addLut(118, "Houston");
        addLut(102, "Godiva");
        addLut(117, "Calhoun");
        addLut(110, "Bailey");
        addLut(104, "Fresno");
        addLut(108, "Salerno");
        addLut(113, "Seoul");
        addLut(107, "Fiona");
        addLut(119, "Fern");
        addLut(109, "Nice");
        addLut(106, "Perth");
        addLut(115, "Munich");
        addLut(111, "Dallas");
        addLut(114, "Aiken");
        addLut(112, "Misty");
        addLut(116, "Rome");
        addLut(200, "June");
        addLut(211, "Lake");
        addLut(206, "Fall");
        addLut(202, "Rapids");
        addLut(203, "Beach");
        addLut(212, "Breeze");
        addLut(201, "Canyon");
        addLut(215, "Boardwalk");
        addLut(207, "Placid");
        addLut(217, "September");
        addLut(204, "Peak");
        addLut(216, "Noon");
        addLut(218, "Trail");
        addLut(210, "Den");
        addLut(209, "Forest");
        addLut(205, "Windmill");
        addLut(208, "Desert");
        addLut(213, "Limelight");
        addLut(214, "Trek");
        addLut(302, "1960");
        addLut(301, "1930");
        addLut(303, "Full Moon");
        addLut(300, "Hollywood");
        addLut(305, "Sundown");
        addLut(304, "Campfire");
    }

    /** Constructor */
    public LutWidget(FuiController context) { super(context); }

    /** Application is initialized (new project) */
    @Override
    public final void onResetState() {
        working = new LutArgs();
    }

    /** User has cancelled widget dialog */
    @Override
    public final void onCancelSelection() {
        // Cancelling re-applies the committed args over any edits to saved.
        edit.set(working);
    }

    /** Build item layout */
    @Override
    public final void buildLayout() {
        int n = luts.size();
        for(int i = 1; i <= n; i++) {
            LutEntry item = (LutEntry)luts.get(i - 1);
            items.add(new Item(i, item.name));
        }
    }

    /** Model slider callback */
    @Override
    public final void onSliderChanged(int item, int value) {
        // The slider range 0..10000 maps to opacity 0.5..1, so opacity never drops below half. For
        // example, 0 gives 0.5, 5000 gives 0.75 and 10000 gives 1. The item number is ignored, so
        // one slider serves every LUT.
        saved.val = value/10000f * 0.5f + 0.5f;
        edit.set(saved);
    }

    /** Slider is visible; get slider position */
    @Override
    public final int getSliderProgress(int item) {
        // This is the inverse of onSliderChanged and reads the committed value. The default val of
        // 1 gives 10000.
        return (int)(10000*(working.val - 0.5f)/(1f - 0.5f));
    }

    /** Get title resource ID */
    @Override
    public final int getTitleResId() { return R.string.fui_title_lut; }

    /** Whether to reckon whole surface as slider (no buttons) */
    @Override
    public final boolean isSliderMode() { return true; }

    /** Apply the item's LUT to its thumbnail */
    @Override
    public final void onThumbReady(Bitmap thumb, int item) {
        // Item numbers are 1-based. Each thumbnail is filtered with its own LUT id.
        LutEntry l = (LutEntry)luts.get(item - 1);
        edit.filterThumb(thumb, l.id);
    }

    /** Refresh panels */
    @Override
    public final void refreshPanels() {
        saved = new LutArgs(working);
    }

    /** Commit changes */
    @Override
    public final void onCommit() {
        working = saved;
    }

    /** Item is shown */
    @Override
    public final void showItem(int item) {
        super.showItem(item);
        LutEntry l = (LutEntry)luts.get(item - 1);
        // Only the id changes. The opacity already in saved is kept across LUT switches.
        saved.id = l.id;
        // The first selection pushes a "lut" step. Later selections replace its args.
        if (stackDepth < 0)
            stackDepth = edit.push("lut", saved);
        else
            edit.set(saved);
        ((EditActivity)host.activity).refreshPreview();
    }
}

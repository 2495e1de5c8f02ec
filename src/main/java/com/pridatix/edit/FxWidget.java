/*
 * Offers a grid of named effect presets, each an ID plus up to three float parameters, and drives
 * the edit stack with them. The static block fills the preset list and the per-ID default table
 * that showItem reads. The list's order sets item numbers: item i is list index i - 1. Three
 * FxArgs references carry state: saved holds committed values, working is a copy of saved taken by
 * refreshPanels, and pending is a copy of working taken when a sub-item is selected. Slider moves
 * write into working or pending, chosen by mode, and push the result with edit.set;
 * onTextConfirmed or onCancelSelection then keeps or drops it.
 */
package com.pridatix.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvavio.hdred.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** Effect presets mosaic widget */
final public class FxWidget extends FuiWidget {

    /** Preset info */
    public static final class FxPreset {
        /** Effect ID */
        public int id;
        /** Effect name */
        public String name;
        /** Constructor */
        public FxPreset(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** FX params */
    public static final class FxArgs extends Args {
        /** Value 1 (common) */
        public float val = 0.5f;
        /** Value 2 */
        public float val2 = 0f;
        /** Value 3 */
        public float val3 = 0f;
        /** Effect ID */
        public int id = 0;

        /** Constructor for new effect */
        public FxArgs() {}
        /** Constructor for editing effect (copying) */
        public FxArgs(FxArgs old) {
            // Copies every field, so changes to the new object leave old untouched; this is what
            // lets pending and working be discarded safely.
            id = old.id;
            val = old.val;
            val2 = old.val2;
            val3 = old.val3;
        }
    }

    /** All presets list */
    public static final ArrayList presets = new ArrayList();
    /** Add preset */
    public static void addPreset(int id, String name) {
        presets.add(new FxPreset(id, name));
    }
    /** Preset defaults */
    public static HashMap<Integer, HashMap<String, Float>>
        presetParams = new HashMap<>();

    /** Static preset initialization */
    static {
        // Only IDs listed here override defaults, and showItem reads only the keys "val", "val2"
        // and "val3". IDs with no entry keep val at 0.5.
        presetParams.put(101, new HashMap<String, Float>());
        presetParams.get(101).put("val", 0.7f);
        presetParams.put(102, new HashMap<String, Float>());
        presetParams.get(102).put("val", 0.7f);
        presetParams.put(132, new HashMap<String, Float>());
        presetParams.get(132).put("val", 1.0f);
        presetParams.put(302, new HashMap<String, Float>());
        presetParams.get(302).put("val2", 0.167f);
        presetParams.get(302).put("val3", 0.5f);
        // Insertion order fixes each preset's item number: Mirror is item 1, Reflection item 2,
        // and so on.
        addPreset(303, "Mirror");
        addPreset(132, "Reflection");
        addPreset(351, "Sketch 1");
        addPreset(352, "Sketch 2");
        addPreset(355, "Cartoon");
        addPreset(121, "Plasma 1");
        addPreset(123, "Plasma 2");
        addPreset(101, "Glitch 1");
        addPreset(102, "Glitch 2");
        addPreset(104, "Glitch 3");
        addPreset(105, "Glitch 4");
        addPreset(201, "Color Shift");
        addPreset(301, "Miniature");
        addPreset(202, "Fisheye 1");
        addPreset(302, "Fisheye 2");
        addPreset(107, "Scanlines 1");
        addPreset(108, "Scanlines 2");
        addPreset(109, "Grain 1");
        addPreset(110, "Grain 2");
        addPreset(141, "Stretch 1");
        addPreset(142, "Stretch 2");
    }

    /** Selected sub-item: 0 - none, 1..3 - editing val, val2, val3 */
    public int mode = 0;
    /** Committed args (restored on cancel) */
    public FxArgs saved = new FxArgs();
    /** Working copy of args */
    public FxArgs working = null;
    /** Pending args (while editing a sub-item value) */
    public FxArgs pending = null;

    /** Constructor */
    public FxWidget(FuiController context) {
        super(context);
        Math.round(host.context.getResources()
                .getDimension(R.dimen.fui_thumb_dim));
    }

    /** Application is initialized (new project) */
    @Override
    public final void onResetState() {
        saved = new FxArgs();
    }

    /** User has cancelled widget dialog */
    @Override
    public final void onCancelSelection() {
        edit.set(saved);
    }

    /** Build item layout */
    @Override
    public final void buildLayout() {
        int n = presets.size();
        // Item numbers run 1..n to match the 1-based item index used by getThumb and showItem.
        for(int i = 1; i <= n; i++) {
            FxPreset item = (FxPreset)presets.get(i - 1);
            // Only preset 302 gets sub-items; their IDs 1..3 line up with mode values 1..3, which
            // pick val, val2 and val3 in the slider callbacks.
            if (item.id == 302) {
                ArrayList subItems = new ArrayList();
                subItems.add(new SubItem(1, R.drawable.strength,
                    R.string.fui_title_fisheye_val));
                subItems.add(new SubItem(2, R.drawable.zoom,
                    R.string.fui_title_fisheye_zoom));
                subItems.add(new SubItem(3, R.drawable.pan,
                    R.string.fui_title_fisheye_pan));
                items.add(new Item(i, item.name, subItems));
            }
            else
                items.add(new Item(i, item.name));
        }
    }

    /** Model slider callback */
    @Override
    public final void onSliderChanged(int sub, int value) {
        // With min 0 and max 1 the mapped value equals the fraction: a slider value of 2500 gives
        // 0.25.
        float min = 0, max = 1;
        float fraction = value/10000f;
        switch(mode) {
        default:
            // Mode 0, or any negative mode, edits working.val directly; a mode above 3 has no
            // field, so it only re-applies pending unchanged.
            if (mode > 0) {
                edit.set(pending);
                return;
            }
            working.val = min + (max - min) * fraction;
            break;
        // Sub-item modes write to pending and leave working intact until onTextConfirmed accepts
        // or drops the change.
        case 1:
            pending.val = min + (max - min) * fraction;
            edit.set(pending);
            return;
        case 2:
            pending.val2 = min + (max - min) * fraction;
            edit.set(pending);
            return;
        case 3:
            pending.val3 = min + (max - min) * fraction;
            edit.set(pending);
            return;
        }
        // Only the mode 0 path reaches here; the sub-item cases return after pushing pending.
        edit.set(working);
    }

    /** Slider is visible; get slider position */
    @Override
    public final int getSliderProgress(int sub) {
        // Inverse of onSliderChanged's mapping: a value of 0.25 reads back as 2500.
        float min = 0, max = 1;
        switch(mode) {
        default:
            if (mode > 0)
                return 0;
            // Mode 0 reads saved.val, not working.val, so the slider starts from the committed
            // value.
            return (int)(10000 * (saved.val - min) / (max - min));
        case 1:
            // Sub-item modes read working, the values pending was copied from in onItemSelected.
            return (int)(10000 * (working.val - min) / (max - min));
        case 2:
            return (int)(10000 * (working.val2 - min) / (max - min));
        case 3:
            return (int)(10000 * (working.val3 - min) / (max - min));
        }
    }

    /** User has finished slider dialog */
    @Override
    public final void onTextConfirmed(boolean ok) {
        // Accepting adopts the pending object itself, not a copy, as the working args.
        if (ok)
            working = pending;
        else {
            // Cancelling drops pending, restores working on the edit stack and redraws the
            // preview.
            pending = null;
            edit.set(working);
            host.activity.refreshPreview();
        }
        // Both outcomes return to mode 0, so later slider moves edit working.val again.
        mode = 0;
    }

    /** User has selected item */
    @Override
    public final void onItemSelected(int item) {
        // Each selection starts pending as a fresh copy of working, discarding any earlier
        // sub-item edit that was not confirmed.
        mode = item;
        pending = new FxArgs(working);
    }

    /** Get title resource ID */
    @Override
    public final int getTitleResId() { return R.string.fui_title_fx; }

    /** Item thumbnail getter */
    @Override
    public final Bitmap getThumb(int item) {
        FxPreset preset = ((FxPreset)presets.get(item - 1));
        // %02d pads only to two digits, so a three-digit ID such as 303 gives thumb_303.
        String name = String.format(Locale.US, "thumb_%02d", preset.id);
        int id = getResources().getIdentifier(name, "drawable",
            host.context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so a preset without a thumbnail
        // yields null.
        if (id > 0)
            return BitmapFactory.decodeResource(getResources(), id);
        return null;
    }

    /** Refresh panels */
    @Override
    public final void refreshPanels() {
        // A copy, so slider edits to working do not touch saved until onCommit.
        working = new FxArgs(saved);
    }

    /** Commit changes */
    @Override
    public final void onCommit() {
        // saved then refers to the same object as working; refreshPanels later replaces working
        // with a copy, separating them.
        saved = working;
    }

    /** Item is shown */
    @Override
    public final void showItem(int item) {

        // apply preset defaults
        FxPreset preset = ((FxPreset)presets.get(item - 1));
        int id = preset.id;
        // val is reset to 0.5 for every preset, while val2 and val3 keep earlier values unless the
        // preset's defaults name them. For 302, val stays 0.5, val2 becomes 0.167 and val3 0.5.
        saved.val = 0.5f;
        HashMap<String, Float> params = presetParams.get(id);
        if (params != null) {
            if (params.containsKey("val"))
                saved.val = params.get("val");
            if (params.containsKey("val2"))
                saved.val2 = params.get("val2");
            if (params.containsKey("val3"))
                saved.val3 = params.get("val3");
        }

        // update
        super.showItem(item);
        // Showing an item leaves any sub-item edit mode.
        mode = 0;
        // The defaults above went into saved, while the chosen ID goes into working, which must
        // already be non-null here.
        working.id = preset.id;
        // The first show pushes a new fx entry and keeps its depth; later shows replace that
        // entry's args with edit.set.
        if (stackDepth < 0)
            stackDepth = edit.push("fx", working);
        else
            edit.set(working);
        host.activity.refreshPreview();
    }
}

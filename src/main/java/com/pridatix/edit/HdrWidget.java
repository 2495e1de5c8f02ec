package com.pridatix.edit;

import com.pelvavio.hdred.R;

/** HDR Emulation widget */
final public class HdrWidget extends FuiWidget {

    /** HDR args */
    public static final class HdrArgs extends Args {
        /** Microcontrast (fraction) */
        public float mic = 0.5f;
        /** Macrocontrast (fraction) */
        public float mac = 0.5f;
        /** Brightness of highlights (fraction)  */
        public float top = 0.2f;
        /** Sigma of macrocontrast window */
        public float stdev = 20f;

        /** Constructor for new effect */
        public HdrArgs() {}
        /** Constructor for editing effect (copying) */
        public HdrArgs(HdrArgs old) {
            // stdev has no slider, but it is still copied so the edit copy keeps it.
            mic = old.mic;
            mac = old.mac;
            top = old.top;
            stdev = old.stdev;
        }
    }

    /** Current args */
    public HdrArgs working = new HdrArgs();
    /** Saved args */
    public HdrArgs saved = null;

    /** Constructor */
    public HdrWidget(FuiController context) { super(context); }

    /** Application is initialized (new project) */
    @Override
    public final void onResetState() {
        working = new HdrArgs();
    }

    /** User has cancelled widget dialog */
    @Override
    public final void onCancelSelection() {
        edit.set(working);
    }

    /** Build item layout */
    @Override
    public final void buildLayout() {
        // Item ids map to fields in onSliderChanged (1 mic, 2 mac, 3 top). The display order here
        // differs from the id order.
        items.add(new Item(2, R.drawable.hdr_mac, R.string.fui_title_hdr_mac));
        items.add(new Item(1, R.drawable.hdr_mic, R.string.fui_title_hdr_mic));
        items.add(new Item(3, R.drawable.hdr_top, R.string.fui_title_hdr_top));
    }

    /** Model slider callback */
    @Override
    public final void onSliderChanged(int item, int value) {
        // The slider range 0..10000 maps straight onto 0..1. For example, 2000 gives 0.2, the
        // default for top.
        float fraction = value/10000f;
        switch(item) {
        case 1:
            saved.mic = fraction;
            break;
        case 2:
            saved.mac = fraction;
            break;
        case 3:
            saved.top = fraction;
            break;
        }
        // Only the first change pushes an "hdr" step. Later changes update that step in place.
        if (stackDepth < 0)
            stackDepth = edit.push("hdr", saved);
        else
            edit.set(saved);
    }

    /** Slider is visible; get slider position */
    @Override
    public final int getSliderProgress(int item) {
        // The slider opens at the committed value in working. An unknown item gives position 0.
        float val = 0f;
        switch(item) {
        case 1:
            val = working.mic;
            break;
        case 2:
            val = working.mac;
            break;
        case 3:
            val = working.top;
            break;
        }
        return (int)(10000*val);
    }

    /** Get title resource ID */
    @Override
    public final int getTitleResId() { return R.string.fui_title_hdr; }

    /** Reset state */
    @Override
    public final void resetState() {
        super.resetState();
        // A reset pushes working right away and marks it committed. The HDR step is therefore
        // applied without the widget being opened.
        stackDepth = edit.push("hdr", working);
        committed = true;
        host.activity.refreshPreview();
    }

    /** Refresh panels */
    @Override
    public final void refreshPanels() {
        saved = new HdrArgs(working);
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
        // The step is pushed only when resetState has not already done so.
        if (stackDepth < 0) {
            stackDepth = edit.push("hdr", working);
            committed = true;
            host.activity.refreshPreview();
        }
    }
}

/*
 * Holds the color-adjustment settings as two objects: current, the committed values, and pending,
 * a copy that slider moves edit and send to the edit stack as a live preview. refreshPanels makes
 * that copy, so it must run before any slider change; onCommit adopts the copy and
 * onCancelSelection re-applies the committed values.
 */
package com.pridatix.edit;

import com.pelvavio.hdred.R;

/**
 * Adjust colors widget.
 */
public final class AdjustWidget extends FuiWidget {

    /**
     * View state.
     */
    public static final class AdjustArgs extends Args {
        /**
         * Each default reads back as slider progress 5000 through getSliderProgress; e.g. con 0
         * gives (0 + 1) / 2 = 0.5.
         */
        public float con = 0;
        public float sat = 1;
        public float gamma = 1;
        public float expo = 0;
        public float temp = 0.5f;

        public AdjustArgs() {
        }

        public AdjustArgs(AdjustArgs args) {
            con = args.con;
            sat = args.sat;
            gamma = args.gamma;
            expo = args.expo;
            temp = args.temp;
        }
    }

    public AdjustArgs current = new AdjustArgs();

    public AdjustArgs pending = null;

    public AdjustWidget(FuiController ctx) {
        super(ctx);
    }

    @Override
    public final void onResetState() {
        current = new AdjustArgs();
    }

    @Override
    public final void onCancelSelection() {
        edit.set(current);
    }

    @Override
    public final void buildLayout() {
        items.add(new Item(1, R.drawable.con, R.string.fui_title_adj_con));
        items.add(new Item(2, R.drawable.sat, R.string.fui_title_adj_sat));
        items.add(new Item(3, R.drawable.bri, R.string.fui_title_adj_bri));
        items.add(new Item(4, R.drawable.expo, R.string.fui_title_adj_expo));
        items.add(new Item(5, R.drawable.temp, R.string.fui_title_adj_temp));
    }

    @Override
    public final void onSliderChanged(int id, int progress) {
        // Progress is divided by 10000, then each slider stretches that fraction: con to -1..1,
        // sat and gamma to 0..2, expo to -2..2, temp kept at 0..1; e.g. progress 7500 on expo
        // gives -2 + 4 * 0.75 = 1.
        float val = progress / 10000.0f;
        switch (id) {
            case 1:
                val = -1 + 2 * val;
                pending.con = val;
                break;
            case 2:
                val = 2 * val;
                pending.sat = val;
                break;
            case 3:
                val = 2 * val;
                pending.gamma = val;
                break;
            case 4:
                val = -2 + 4 * val;
                pending.expo = val;
                break;
            case 5:
                pending.temp = val;
                break;
        }

        // The first change with a negative stackDepth pushes a new "adjust" entry and keeps the
        // value push returns; later changes overwrite that entry through set instead of adding
        // entries.
        if (stackDepth < 0) {
            stackDepth = edit.push("adjust", pending);
        }
        else {
            edit.set(pending);
        }
    }

    @Override
    public final int getSliderProgress(int id) {
        // Inverts the mapping in onSliderChanged but reads current, not pending; the int cast
        // truncates, e.g. con 0.5 gives 0.75 * 10000 = 7500.
        float val = 0;
        switch (id) {
            case 1:
                val = (current.con + 1) / 2;
                break;
            case 2:
                val = current.sat / 2;
                break;
            case 3:
                val = current.gamma / 2;
                break;
            case 4:
                val = (current.expo + 2) / 4;
                break;
            case 5:
                val = current.temp / 1;
                break;
        }
        return (int) (val * 10000.0f);
    }

    @Override
    public final int getTitleResId() {
        return R.string.fui_title_adj;
    }

    @Override
    public final void refreshPanels() {
        pending = new AdjustArgs(current);
    }

    @Override
    public final void onCommit() {
        current = pending;
    }
}

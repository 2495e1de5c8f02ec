/*
 * Keeps committed and pending color-balance gains for red, green and blue, with the same preview
 * cycle as the other edit widgets: refreshPanels copies current into pending, slider moves edit
 * pending and push or set it on the edit stack, onCommit adopts pending and onCancelSelection
 * re-applies current.
 */
package com.pridatix.edit;

import com.pelvavio.hdred.R;

/**
 * Color balance widget.
 */
public final class BalanceWidget extends FuiWidget {

    /**
     * View state.
     */
    public static final class BalanceArgs extends Args {
        public float r = 1;
        public float g = 1;
        public float b = 1;
        /**
         * pres is copied with the other fields, but no slider here changes it.
         */
        public float pres = 1;

        public BalanceArgs() {
        }

        public BalanceArgs(BalanceArgs args) {
            r = args.r;
            g = args.g;
            b = args.b;
            pres = args.pres;
        }
    }

    public BalanceArgs current = new BalanceArgs();

    public BalanceArgs pending = null;

    public BalanceWidget(FuiController ctx) {
        super(ctx);
    }

    @Override
    public final void onResetState() {
        current = new BalanceArgs();
    }

    @Override
    public final void onCancelSelection() {
        edit.set(current);
    }

    @Override
    public final void buildLayout() {
        items.add(new Item(1, 1, R.drawable.bal_r, R.string.fui_title_bal_r, R.color.fui_red));
        items.add(new Item(2, 1, R.drawable.bal_g, R.string.fui_title_bal_g, R.color.fui_green));
        items.add(new Item(3, 1, R.drawable.bal_b, R.string.fui_title_bal_b, R.color.fui_blue));
    }

    @Override
    public final void onSliderChanged(int id, int progress) {
        // Each channel slider maps the progress fraction to a gain of 0..2; e.g. progress 5000
        // gives 0.5 * 2 = 1, the default gain.
        float val = progress / 10000.0f;
        switch (id) {
            case 1:
                val = 0 + 2 * val;
                pending.r = val;
                break;
            case 2:
                val = 0 + 2 * val;
                pending.g = val;
                break;
            case 3:
                val = 0 + 2 * val;
                pending.b = val;
                break;
        }

        // Only the first change, while stackDepth is negative, pushes a "balance" entry; later
        // ones replace it with set.
        if (stackDepth < 0) {
            stackDepth = edit.push("balance", pending);
        }
        else {
            edit.set(pending);
        }
    }

    @Override
    public final int getSliderProgress(int id) {
        // Reads committed values, so gain 1 shows as progress 5000; an unknown id leaves val 0.
        float val = 0;
        switch (id) {
            case 1:
                val = (current.r - 0) / 2;
                break;
            case 2:
                val = (current.g - 0) / 2;
                break;
            case 3:
                val = (current.b - 0) / 2;
                break;
        }
        return (int) (val * 10000.0f);
    }

    @Override
    public final int getTitleResId() {
        return R.string.fui_title_bal;
    }

    @Override
    public final void refreshPanels() {
        pending = new BalanceArgs(current);
    }

    @Override
    public final void onCommit() {
        current = pending;
    }
}

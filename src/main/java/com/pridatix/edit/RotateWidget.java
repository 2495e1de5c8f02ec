/*
 * Previews a free rotation through the edit view rather than the edit stack: slider moves call
 * setView with the angle, and only onCommit pushes a "freeRot" entry. resetState and exitSubMode
 * switch the view into and out of rotation mode and refresh the preview.
 */
package com.pridatix.edit;

import com.pelvavio.hdred.R;

/**
 * Free rotation widget.
 */
public final class RotateWidget extends FuiWidget {

    /**
     * View state.
     */
    public static final class RotateArgs extends Args {
        public float rot = 0;

        public RotateArgs() {
        }

        public RotateArgs(RotateArgs args) {
            rot = args.rot;
        }
    }

    public RotateArgs current = new RotateArgs();

    public RotateArgs pending = null;

    public RotateWidget(FuiController ctx) {
        super(ctx);
    }

    @Override
    public final void onResetState() {
        current = new RotateArgs();
    }

    @Override
    public final void onCancelSelection() {
    }

    @Override
    public final void buildLayout() {
        items.add(new Item(1, 0, 0));
    }

    @Override
    public final void onSliderChanged(int id, int progress) {
        float val = progress / 10000.0f;
        switch (id) {
            case 1:
                // The fraction spans -20..20 and is stored negated; e.g. progress 7500 gives -20 +
                // 30 = 10, stored as rot -10.
                val = -20 + 40 * val;
                pending.rot = -val;
                break;
        }
        edit.setView(Edit.VIEW_STYLE_ROT, pending.rot);
    }

    @Override
    public final int getSliderProgress(int id) {
        float val = 0;
        switch (id) {
            case 1:
                // Maps rot from -20..20 back to 0..10000; rot 0 reads as 5000.
                val = (current.rot + 20) / 40;
                break;
        }
        return (int) (val * 10000.0f);
    }

    @Override
    public final int getTitleResId() {
        return R.string.fui_title_frot;
    }

    @Override
    public final void exitSubMode() {
        super.exitSubMode();
        edit.setView(Edit.VIEW_STYLE_NORMAL, 0);
        host.activity.refreshPreview();
    }

    @Override
    public final void resetState() {
        super.resetState();
        // Starts each session in rotation view with a zero angle, before any slider change.
        edit.setView(Edit.VIEW_STYLE_ROT, 0);
        host.activity.refreshPreview();
    }

    @Override
    public final void refreshPanels() {
        pending = new RotateArgs(current);
    }

    @Override
    public final void onCommit() {
        stackDepth = edit.push("freeRot", pending);
    }
}

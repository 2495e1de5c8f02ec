/*
 * Drives an interactive CropView: on reset it gives the view the image aspect from the host
 * callback and the stored aspect ratio, and switches it into editing. Choosing a sub-item changes
 * only the pending aspect and the view's frame; the crop rectangle is read from the view only on
 * commit, converted to bottom-up coordinates and pushed as a "crop" entry.
 */
package com.pridatix.edit;

import android.graphics.RectF;
import android.util.Log;

import com.pelvavio.hdred.R;

import java.util.ArrayList;

public final class CropWidget extends FuiWidget {

    /**
     * View state.
     */
    public static final class CropArgs extends Args {
        /**
         * aspect indexes ASPECT_RATIOS; x, y, w and h are fractions of the image, with y measured
         * from the bottom as onCommit sets it.
         */
        public int aspect = 1;
        public float x = 0;
        public float y = 0;
        public float w = 1;
        public float h = 1;

        public CropArgs() {
        }

        public CropArgs(CropArgs args) {
            aspect = args.aspect;
            x = args.x;
            y = args.y;
            w = args.w;
            h = args.h;
        }
    }

    /** Crop aspect ratios. */
    public static final float[] ASPECT_RATIOS = {
            0,
            0,
            100,
            1,
            0.75f,
            4f / 3f,
            2f / 3f,
            3f / 2f,
            9f / 16f,
            16f / 9f
    };

    public CropView cropView;

    public CropArgs current = new CropArgs();

    public CropArgs pending = null;

    public CropWidget(FuiController ctx) {
        super(ctx);
        // The view is looked up once from the host's root view and reused for every session.
        cropView = (CropView) host.rootView.findViewById(R.id.crop_view);
    }

    @Override
    public final void onResetState() {
        current = new CropArgs();
    }

    @Override
    public final void onCancelSelection() {
    }

    @Override
    public final void buildLayout() {
        ArrayList<SubItem> subItems = new ArrayList<>();
        subItems.add(new SubItem(1, R.drawable.crop_free, R.string.fui_title_crop_free));
        subItems.add(new SubItem(2, R.drawable.crop_orig, R.string.fui_title_crop_orig));
        subItems.add(new SubItem(3, R.drawable.crop_1_1, R.string.fui_title_crop_1_1));
        subItems.add(new SubItem(4, R.drawable.crop_3_4, R.string.fui_title_crop_3_4));
        subItems.add(new SubItem(5, R.drawable.crop_4_3, R.string.fui_title_crop_4_3));
        subItems.add(new SubItem(6, R.drawable.crop_2_3, R.string.fui_title_crop_2_3));
        subItems.add(new SubItem(7, R.drawable.crop_3_2, R.string.fui_title_crop_3_2));
        subItems.add(new SubItem(8, R.drawable.crop_9_16, R.string.fui_title_crop_9_16));
        subItems.add(new SubItem(9, R.drawable.crop_16_9, R.string.fui_title_crop_16_9));
        items.add(new Item(subItems));
    }

    @Override
    public final void exitSubMode() {
        super.exitSubMode();
        cropView.setEditing(false);
    }

    @Override
    public final void resetState() {
        super.resetState();

        // Init bounds and aspect ratio.
        FileUtils.ImageSize frame = new FileUtils.ImageSize();
        host.callback.onWidgetSelected(frame);
        // The cast to float keeps the division from truncating; a 4000 by 3000 frame gives 1.333
        // rather than 1.
        cropView.setImgAspect((float) frame.width / frame.height);
        cropView.setRenderControl(host.activity);
        cropView.setCropAspect(ASPECT_RATIOS[current.aspect]);

        // Switch crop view in interactive mode.
        cropView.setEditing(true);
    }

    @Override
    public final void refreshPanels() {
        pending = new CropArgs(current);
    }

    @Override
    public final void onCommit() {
        current = pending;
        // pending becomes current even when the crop below is rejected, so a chosen aspect is
        // kept.
        RectF rectf = cropView.getNormalizedCrop();

        // Validate crop: ignore empty crops and crops covering the whole image.
        if (rectf.isEmpty() || rectf.height() * rectf.width() >= 1) {
            Log.w("FuiWidgetCrop", "Ignoring crop " + rectf);
            return;
        }

        // Flip vertical - y is measured from the bottom.
        current.x = rectf.left;
        // Example: top 0.2 and height 0.5 give y = 1 - 0.2 - 0.5 = 0.3, the gap below the crop.
        current.y = 1 - rectf.top - rectf.height();
        current.w = rectf.width();
        current.h = rectf.height();

        edit.push("crop", current);
    }

    @Override
    public final void onSubItemChanged(int id) {
        // The aspect choice goes into pending and the view at once, while current keeps its old
        // value until commit.
        pending.aspect = id;
        cropView.setCropAspect(ASPECT_RATIOS[id]);
    }

    @Override
    public final int getDefaultSubItem() {
        // Returns the committed aspect, so the sub-item list opens on the last used ratio.
        return current.aspect;
    }
}

/*
 * Animates the editor's zoom from startScale to endScale with pan held at zero, refreshing the
 * preview at each step; activity must be an EditActivity or the cast throws.
 */
package app.edit.support;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.pridatix.edit.Edit;
import com.pridatix.edit.EditActivity;

public final class ZoomAnimation extends Animation {

    public Edit edit = Edit.get(null);

    public float startScale = 1.0f;

    public float endScale = 1.0f;

    public EditCallbacks activity;

    public ZoomAnimation(EditCallbacks activity) {
        this.activity = activity;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two scales: from 1.0 to 2.0, an interpolated time of 0.5 gives 1.5.
        float zoom = this.startScale + ((endScale - this.startScale) * interpolatedTime);
        this.edit.setPanAndZoom(0.0f, 0.0f, zoom);
        ((EditActivity) this.activity).refreshPreview();
    }
}

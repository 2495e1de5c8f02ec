/*
 * Animation listener that, when the animation ends, puts the editor back to zero pan at the stored
 * scale.
 */
package app.edit.support;

import android.view.animation.Animation;

import com.pridatix.edit.Edit;

public final class AnimationResetListener implements Animation.AnimationListener {

    public final Edit edit;

    /**
     * The constructor always sets this to 1.0, so the reset ends at unit zoom.
     */
    public final float scale;

    /**
     * Creates a new reset zoom listener.
     */
    public AnimationResetListener(Edit edit) {
        this.edit = edit;
        this.scale = 1.0f;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // NOOP
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.edit.setPanAndZoom(0.0f, 0.0f, this.scale);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // NOOP
    }

}

/*
 * Makes a view visible and fully opaque when an animation starts, then hides it as INVISIBLE when
 * the animation ends.
 */
package app.edit.support;

import android.view.View;
import android.view.animation.Animation;

public final class FadeOutListener implements Animation.AnimationListener {

    public final View view;

    public FadeOutListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.view.setVisibility(View.VISIBLE);
        this.view.setAlpha(1.0f);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.INVISIBLE);
        // Alpha is reset so the view is opaque again the next time it is shown.
        this.view.setAlpha(1.0f);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // NOOP
    }
}

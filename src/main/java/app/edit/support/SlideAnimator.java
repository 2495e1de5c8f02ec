package app.edit.support;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides a view along one axis for 100 ms and applies a target visibility when the slide ends.
 * Only one animator is held at a time.
 */
public final class SlideAnimator {

    public ObjectAnimator animator;

    /**
     * Slides the view in when the target visibility is {@link View#VISIBLE}, out otherwise,
     * and applies the target visibility when the animation ends.
     * @param view view to animate
     * @param visibility visibility to apply at the end
     * @param from offset the slide starts from or ends at
     * @param horizontal true to slide along the x axis, false along the y axis
     */
    public final void animateSlide(View view, int visibility, float from, boolean horizontal) {
        // A running slide is ended first, so its listener applies its own visibility before the
        // new slide replaces it.
        this.cancelAnimation();
        final String propName = horizontal ? "translationX" : "translationY";
        if (visibility == View.VISIBLE) {
            // Slide in: from the offset back to rest, e.g. from = 200 moves from 200 px to 0.
            this.animator = ObjectAnimator.ofFloat(view, propName, from, 0.0f);
        }
        else {
            // Slide out: from rest to the offset, e.g. 0 to 200 px.
            this.animator = ObjectAnimator.ofFloat(view, propName, 0.0f, from);
        }
        this.animator.setDuration(100);
        this.animator.addListener(new SlideListener(view, visibility));
        this.animator.start();
    }

    /**
     * end() rather than cancel() makes a running slide jump to its final values and still fire
     * onAnimationEnd.
     */
    public final void cancelAnimation() {
        if (this.animator != null) {
            if (this.animator.isRunning()) {
                this.animator.end();
            }
            this.animator = null;
        }
    }

    public static final class SlideListener implements Animator.AnimatorListener {

        public View view;

        public int visibility;

        public SlideListener(View view, int visibility) {
            this.view = view;
            this.visibility = visibility;
        }

        @Override
        public final void onAnimationStart(Animator animation) {
            // The view must be visible for a slide-in to be seen.
            this.view.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            // Applies the target visibility only once the slide is over.
            this.view.setVisibility(this.visibility);
            this.view.setTranslationX(0.0f);
            this.view.setTranslationY(0.0f);
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
            // NOOP
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
            // NOOP
        }
    }
}

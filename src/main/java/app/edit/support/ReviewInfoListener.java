package app.edit.support;

import com.google.android.play.core.review.ReviewInfo;
import com.pridatix.edit.MainActivity;

/**
 * Stores the ReviewInfo from a task that completed successfully.
 */
public final class ReviewInfoListener implements y3.a_2 {

    private final MainActivity activity;

    public ReviewInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(y3.o_2 requestInfoTask) {
        // When c() is false, activity.reviewInfo keeps its previous value.
        if (requestInfoTask.c()) {
            this.activity.reviewInfo = (ReviewInfo) requestInfoTask.b();
        }
    }
}

/*
 * Receives the completed review-info request and, on success, stores its result cast to ReviewInfo
 * in activity.reviewInfo for later use by the activity.
 */
package app.edit.support;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.pridatix.edit.MainActivity;

public final class ReviewInfoListener implements OnCompleteListener {

    private final MainActivity activity;

    public ReviewInfoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task requestInfoTask) {
        // When isSuccessful() is false, activity.reviewInfo keeps its previous value.
        if (requestInfoTask.isSuccessful()) {
            // The cast requires the task result to be a ReviewInfo, or ClassCastException is
            // thrown.
            this.activity.reviewInfo = (ReviewInfo) requestInfoTask.getResult();
        }
    }
}

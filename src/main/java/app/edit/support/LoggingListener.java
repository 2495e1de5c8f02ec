/*
 * Completion listener for Play Core tasks that takes no action on the result, so the shared
 * INSTANCE can be reused for any task.
 */
package app.edit.support;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public final class LoggingListener implements OnCompleteListener {

    public static final LoggingListener INSTANCE = new LoggingListener();

    public LoggingListener() {
    }

    @Override
    public final void onComplete(Task task) {
    }
}

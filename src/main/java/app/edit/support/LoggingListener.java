package app.edit.support;

import com.pridatix.edit.MainActivity;

/**
 * Shared single instance; the listener keeps no state.
 */
public final class LoggingListener implements y3.a_2 {

    public static final LoggingListener INSTANCE = new LoggingListener();

    public LoggingListener() {
    }

    @Override
    public final void a(y3.o_2 task) {
        String imported = MainActivity.storagePermission;
    }
}

/*
 * Lazily creates one shared holder of the private "userdata" preferences. These are opened from
 * the application context, and the context is only used on the first call.
 */
package app.edit.support;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHolder {

    public static PrefsHolder instance;

    public SharedPreferences prefs;

    public static PrefsHolder getInstance(Context context) {

        if (instance == null) {
            instance = new PrefsHolder();
            instance.prefs = context.getApplicationContext().
                    getSharedPreferences("userdata", Context.MODE_PRIVATE);
        }

        return instance;
    }
}

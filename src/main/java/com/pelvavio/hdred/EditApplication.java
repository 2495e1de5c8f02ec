/*
 * Initializes the shared AppComponents singleton with this application when the process starts.
 */
package com.pelvavio.hdred;

import android.app.Application;

public class EditApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppComponents app = AppComponents.getInstance();
        app.init(this);
    }
}

/*
 * Java side of the native editing engine. The static block loads both native libraries, and get
 * creates the one shared instance and initializes the engine with the app's files directory.
 * callback turns each call into a local broadcast with the action "callback", carrying the type
 * and four arguments as extras. The view style constants are the codes passed to setView, as
 * CropView does with NORMAL and CROP.
 */
package com.pridatix.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvavio.hdred.R;

public class Edit {
    /**
     * Set once by get and null until then.
     */
    public static Edit instance;

    public static final int VIEW_STYLE_NORMAL = 1;
    public static final int VIEW_STYLE_CROP = 2;
    public static final int VIEW_STYLE_ROT = 3;
    public static final int VIEW_STYLE_SPLIT = 4;
    public static final int CALLBACK_IMAGE_READY = 1;
    public static final int CALLBACK_RENDER_READY = 2;
    public static final int CALLBACK_SIZE_CHANGED = 3;
    public static final int CALLBACK_SAVE_DONE = 4;

    public Context context;

    static {
        // Loaded when the class is initialized, before any native method can be called.
        System.loadLibrary("exifShared");
        System.loadLibrary("PridatixEngine");
    }

    public Edit(Context context) {
        this.context = context;
    }

    /**
     * Only the first call uses its context, which must then be non-null; later calls ignore the
     * argument, which is why CropView can pass null. The instance keeps the application context,
     * and the files directory serves as both the root and the cache path.
     */
    public static Edit get(Context context) {
        if (instance == null) {
            instance = new Edit(context.getApplicationContext());
            int thumbDim = Math.round(context.getResources().getDimension(R.dimen.fui_thumb_dim));
            String root = context.getFilesDir().getAbsolutePath();
            instance.init(context, context.getAssets(), root, root, thumbDim);
        }
        return instance;
    }

    // posts the engine callback as a local broadcast to the matching receivers
    public void callback(int type, int intArg0, int intArg1, String strArg0, String strArg1) {
        Intent cbIntent = new Intent("callback");
        cbIntent.putExtra("type", type);
        cbIntent.putExtra("intArg0", intArg0);
        cbIntent.putExtra("intArg1", intArg1);
        cbIntent.putExtra("strArg0", strArg0);
        cbIntent.putExtra("strArg1", strArg1);
        // Only receivers in this process that are registered with LocalBroadcastManager for
        // "callback" receive it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(cbIntent);
    }

    public native void init(Context context, Object assetManager, String rootPath, String cachePath, int thumbDim);
    public native int count();
    public native void create();
    public native void destroy();
    public native void context(String glRenderer);
    public native void surface(int width, int height);
    public native void setView(int style, float aspect);
    public native void setPanAndZoom(float pan_x, float pan_y, float zoom);
    public native boolean pop();
    public native void pause();
    public native void resume();
    public native int push(String dat, FuiWidget.Args args);
    public native void set(FuiWidget.Args args);
    public native void requestRenderCallback();
    public native void draw();
    public native void save();
    public native void filterThumb(Bitmap bitmap, int runFilter);
}

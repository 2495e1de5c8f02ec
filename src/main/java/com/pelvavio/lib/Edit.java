/*
 * Wraps a native image-editing library loaded in the static block. get() lazily creates one shared
 * instance and, only on that first call, runs the native init with the app data path and a
 * thumbnail size in pixels. callback() rebroadcasts a type code plus two ints and two strings as a
 * local "callback" intent. The native methods cover the drawing surface and lifecycle, a stack of
 * images, filter settings, view and zoom, and thumbnails.
 */
package com.pelvavio.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvavio.hdred.FilterModel;
import com.pelvavio.hdred.Paths;
import com.pelvavio.hdred.R;

public class Edit {
    public static final int VIEW_STYLE_NORMAL = 1, VIEW_STYLE_CROP = 2, VIEW_STYLE_ROT = 3, VIEW_STYLE_SPLIT = 4;
    public static final int CALLBACK_IMAGE_READY = 1, CALLBACK_RENDER_READY = 2, CALLBACK_SIZE_CHANGED = 3, CALLBACK_SAVE_DONE = 4;
    Context appContext;
    private static Edit instance;

    static {
        // native EXIF support must be loaded before the editor library
        System.loadLibrary("exifShared");
        System.loadLibrary("Edit");
    }

    private Edit(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Later calls return the cached instance and ignore their context argument.
     */
    public static Edit get(Context c) {
        if(instance == null) {
            // don't keep a direct reference to the activity object
            instance = new Edit(c.getApplicationContext());

            // getDimension converts the dimension resource to pixels as a float, so it is rounded
            // to an int.
            int thumbDim = Math.round(c.getResources().getDimension(R.dimen.fui_thumb_dim));
            String mainPath = Paths.getDataPath(c);
            // The same directory is passed as both the data path and the garbage path.
            instance.init(c,c.getAssets(),mainPath,mainPath,thumbDim);
        }
        return instance;
    }


    /**
     * Receivers read the values from the extras "type", "intArg0", "intArg1", "strArg0" and
     * "strArg1".
     */
    public void callback(int callbackType, int i0, int i1, String s0, String s1) {
        // send intent object
        Intent intent = new Intent("callback");
        intent.putExtra("type",callbackType);
        intent.putExtra("intArg0",i0);
        intent.putExtra("intArg1",i1);
        intent.putExtra("strArg0",s0);
        intent.putExtra("strArg1",s1);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    //=================================== NATIVES =====================================
    public native void init(Context ctx,Object assets,String dataPath, String garbagePath, int thumbDim);
    public native void context(String text);
    public native void requestRenderCallback();
    public native void surface(int width, int height);
    public native void draw();
    public native void destroy();
    public native void create();
    public native void pause();
    public native void resume();
    public native boolean pop();
    public native int push(String path, FilterModel.FilterState initialState);
    public native int count();
    public native void set(FilterModel.FilterState ss); // set filter settings
    public native void save();
    //====================== TOUCH GESTURE HANDLING ========================
    public native void setPanAndZoom(float pan, float pan2, float zoom);
    public native void setView(int viewType, float magnification);
    //============================ THUMBNAILS ===================================
    public native void refreshThumb();
    public native void filterThumb(Bitmap largeThumb, int requestedViewType, float threadPos);

}

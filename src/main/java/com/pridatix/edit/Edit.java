package com.pridatix.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.pelvavio.hdred.R;

import java.util.ArrayList;
import java.util.Set;

import broadcast.LocalBroadcastHub;

/**
 * Java side of the native engine, with one shared instance created on demand by get.
 */
public class Edit {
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
        // Both native libraries load with the class, in this order, before any native method can
        // be called.
        System.loadLibrary("exifShared");
        System.loadLibrary("PridatixEngine");
    }

    public Edit(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized. The instance keeps only the application context, so it never holds an
     * Activity alive, and init runs only on first creation.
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
        LocalBroadcastHub hub = LocalBroadcastHub.getInstance(context);
        // Matching runs under the hub's lock. Matched records are queued and sent later by the
        // hub's handler, not on this thread.
        synchronized (hub.lock) {
            String action = cbIntent.getAction();
            String resolvedType = cbIntent.resolveTypeIfNeeded(hub.context.getContentResolver());
            Uri data = cbIntent.getData();
            String scheme = cbIntent.getScheme();
            Set<String> categories = cbIntent.getCategories();
            // flag 8 on the intent turns on resolution logging
            boolean debug = (cbIntent.getFlags() & 8) != 0;
            if (debug) {
                Log.v("LocalBroadcastManager", "Resolving type " + resolvedType + " scheme " + scheme + " of intent " + cbIntent);
            }
            ArrayList receivers = hub.actions.get(cbIntent.getAction());
            if (receivers != null) {
                if (debug) {
                    Log.v("LocalBroadcastManager", "Action list: " + receivers);
                }
                ArrayList<LocalBroadcastHub.ReceiverRecord> matched = null;
                for (int i = 0; i < receivers.size(); i++) {
                    LocalBroadcastHub.ReceiverRecord receiver = (LocalBroadcastHub.ReceiverRecord) receivers.get(i);
                    if (debug) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + receiver.filter);
                    }
                    // A record already matched in this pass is skipped, so it is queued at most
                    // once per broadcast.
                    if (receiver.broadcasting) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added");
                        }
                    } else {
                        int match = receiver.filter.match(action, resolvedType, scheme, data, categories, "LocalBroadcastManager");
                        if (match >= 0) {
                            if (debug) {
                                Log.v("LocalBroadcastManager",
                                        "  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            if (matched == null) {
                                matched = new ArrayList<>();
                            }
                            matched.add(receiver);
                            receiver.broadcasting = true;
                        } else if (debug) {
                            // Negative match codes name the part that failed: -1 type, -2 data, -3
                            // action, -4 category.
                            Log.v("LocalBroadcastManager",
                                    "  Filter did not match: " + (match != -4
                                    ? match != -3 ? match != -2 ? match != -1 ? "unknown reason" : "type" : "data"
                                    : "action" : "category"));
                        }
                    }
                }
                if (matched != null) {
                    // Flags are cleared before queuing so the next broadcast can match the same
                    // records again.
                    for (int i = 0; i < matched.size(); i++) {
                        matched.get(i).broadcasting = false;
                    }
                    hub.pendingBroadcasts.add(new LocalBroadcastHub.BroadcastRecord(cbIntent, matched));
                    // One pending message drains the whole queue, so none is posted while one is
                    // still waiting.
                    if (!hub.handler.hasMessages(1)) {
                        hub.handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    public native void init(Context context, Object assetManager, String rootPath, String cachePath, int thumbDim);
    public native int count();
    public native void create();
    public native void destroy();
    public native void context(String candy);
    public native void surface(int width, int height);
    /**
     * style is one of the VIEW_STYLE constants; CropView passes its scale factor as aspect.
     */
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

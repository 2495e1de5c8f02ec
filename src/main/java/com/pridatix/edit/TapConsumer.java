/*
 * Tells the GestureDetector to report true only for a single tap up.
 */
package com.pridatix.edit;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TapConsumer extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}

/*
 * Sets up the editor's GL view: a non-opaque surface, a client context of version 3, the given
 * config chooser, an EditRenderer and the when-dirty render mode.
 */
package app.edit.support;

import android.content.Context;
import android.opengl.GLSurfaceView;

public final class EditGlView extends GlRenderer {

    public EditGlView(Context context) {
        super(context);
        this.setOpaque(false);
        this.setEGLContextClientVersion(3);
        this.setEGLConfigChooser(new GlRenderer.ConfigChooser(8, 0));
        this.setRenderer(new EditRenderer(context));
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
}

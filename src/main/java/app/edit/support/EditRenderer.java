/*
 * Forwards GL surface events to the shared Edit engine. Surface creation queries device limits
 * once and passes the renderer name to context, size changes go to surface, and each frame calls
 * draw.
 */
package app.edit.support;

import android.content.Context;
import android.opengl.EGLConfig;
import android.opengl.GLES20;

import com.pridatix.edit.Edit;

import javax.microedition.khronos.opengles.GL10;

public final class EditRenderer implements GlRenderer.Renderer {

    public Edit edit;

    /**
     * Creates renderer instance.
     */
    public EditRenderer(Context context) {
        this.edit = Edit.get(context);
    }

    public final void queryGlInfo() {
        // The shared capabilities are created on first use and queried only once; later surfaces
        // reuse the stored values but still call context.
        if (GlCapabilities.instance == null) {
            GlCapabilities.instance = new GlCapabilities();
        }
        GlCapabilities capabilities = GlCapabilities.instance;
        if (!capabilities.initialized) {
            // Slot 0 receives the maximum texture size and slot 1 the number of texture image
            // units.
            int[] limits = new int[2];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, limits, 0);
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, limits, 1);
            capabilities.maxTextureSize = limits[0];
            capabilities.maxTextureUnits = limits[1];
            GLES20.glGetString(GLES20.GL_VENDOR);
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            // A null renderer string is stored as empty, so context never receives null.
            capabilities.renderer = renderer != null ? renderer : "";
            capabilities.initialized = true;
        }
        this.edit.context(capabilities.renderer);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        queryGlInfo();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.edit.surface(width, height);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        this.edit.draw();
    }
}

/*
 * Renders GL content into a TextureView from a private thread. onResume and
 * onSurfaceTextureAvailable both try to start that thread, but it starts only once the view is
 * resumed and has both a SurfaceTexture and a renderer. onPause and onSurfaceTextureDestroyed stop
 * it and wait for it to end. The thread sets up an EGL14 display, config, context and window
 * surface on the texture, calls onSurfaceCreated and then loops: it waits for a request or quit,
 * applies a pending size through onSurfaceChanged, draws and swaps. Render and size requests reach
 * the loop through request, which shares the dirty, size and quit fields with it under the thread
 * object's lock.
 */
package app.edit.support;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with its own GL thread, in the manner of GLSurfaceView, so that the
 * views above it can show through a non-opaque preview. The thread runs while the view is resumed
 * and its SurfaceTexture is available; the renderer gets no GL10 object (EGL14), so gl is null.
 */
public class GlRenderer extends TextureView implements TextureView.SurfaceTextureListener {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /** RGB 888 with the given alpha and depth sizes, no stencil, for the requested GLES version. */
    public static class ConfigChooser {
        public final int alphaSize;
        public final int depthSize;

        public ConfigChooser(int alphaSize, int depthSize) {
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
        }

        /**
         * Asks EGL for at most one matching config. The renderable-type bit is the ES3 one for
         * client version 3 or above and the ES2 one otherwise, so version 2 gives
         * EGL_OPENGL_ES2_BIT.
         */
        public EGLConfig chooseConfig(EGLDisplay display, int clientVersion) {
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, alphaSize, EGL14.EGL_DEPTH_SIZE, depthSize, EGL14.EGL_STENCIL_SIZE, 0,
                    EGL14.EGL_RENDERABLE_TYPE, clientVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // A failed call and a zero match count both end in the exception, so callers never
            // receive an unset config.
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new RuntimeException("No EGL config");
            }
            return configs[0];
        }
    }

    /**
     * The GL thread reads this and configChooser only when it starts, so changing them affects
     * only threads started afterwards.
     */
    private int clientVersion = 2;
    private ConfigChooser configChooser = new ConfigChooser(8, 16);
    private Renderer renderer;
    /**
     * Volatile because the GL thread reads it in its wait condition while setRenderMode writes it
     * from another thread.
     */
    private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean resumed;
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    private GlThread thread;

    public GlRenderer(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(ConfigChooser chooser) {
        configChooser = chooser;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** GLSurfaceView.RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY */
    public void setRenderMode(int mode) {
        renderMode = mode;
        // The render request wakes a waiting thread, so a switch to continuous mode takes effect
        // without waiting for another request.
        requestRender();
    }

    public void requestRender() {
        // With no thread running, the request is dropped. A thread started later still draws once,
        // because its dirty flag starts true.
        if (thread != null) {
            thread.request(-1, -1);
        }
    }

    public void onResume() {
        resumed = true;
        startThread();
    }

    public void onPause() {
        resumed = false;
        stopThread();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Stored so that a thread started later by onResume gets the current surface and size.
        surfaceTexture = texture;
        surfaceWidth = width;
        surfaceHeight = height;
        startThread();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // With no thread running, only the stored size changes, and a thread started later uses
        // it.
        if (thread != null) {
            thread.request(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The thread is stopped and joined before the texture reference is dropped. Returning true
        // lets the TextureView release the SurfaceTexture itself.
        stopThread();
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private void startThread() {
        // All four conditions must hold. The thread == null check stops a second thread from
        // starting when both onResume and onSurfaceTextureAvailable call this.
        if (resumed && surfaceTexture != null && thread == null && renderer != null) {
            thread = new GlThread(surfaceTexture, surfaceWidth, surfaceHeight);
            thread.start();
        }
    }

    /** Like GLSurfaceView.onPause, waits until the thread has released its context. */
    private void stopThread() {
        if (thread != null) {
            // quit blocks until the loop has ended and the EGL surface and context are destroyed.
            // Only then is the field cleared, so a following startThread creates a fresh thread.
            thread.quit();
            thread = null;
        }
    }

    private final class GlThread extends Thread {
        private final SurfaceTexture texture;
        private int width;
        private int height;
        /**
         * Both start true, so the first pass calls onSurfaceChanged with the initial size and
         * draws one frame even in WHEN_DIRTY mode.
         */
        private boolean sizeChanged = true;
        private boolean dirty = true;
        private boolean quit;

        GlThread(SurfaceTexture texture, int width, int height) {
            super("GlRenderer");
            this.texture = texture;
            this.width = width;
            this.height = height;
        }

        /** A new size when width is not negative; always asks for a frame. */
        synchronized void request(int newWidth, int newHeight) {
            // A negative width marks a plain frame request. For example, requestRender passes (-1,
            // -1) and width and height stay as they were.
            if (newWidth >= 0) {
                width = newWidth;
                height = newHeight;
                sizeChanged = true;
            }
            dirty = true;
            notifyAll();
        }

        void quit() {
            synchronized (this) {
                quit = true;
                notifyAll();
            }
            // The join runs outside the lock so that the GL thread can take the monitor, see quit
            // and leave. If the caller is interrupted, its interrupt flag is restored and this
            // returns without the thread having ended.
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major and minor versions are written to version[0] and version[1].
            EGL14.eglInitialize(display, version, 0, version, 1);
            EGLConfig config = configChooser.chooseConfig(display, clientVersion);
            EGLContext context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreateWindowSurface(display, config, texture,
                    new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
            // Called once the context is current on this thread, with a null GL10 and the EGL14
            // config.
            renderer.onSurfaceCreated(null, config);
            while (true) {
                int w, h;
                boolean changed;
                synchronized (this) {
                    // In continuous mode the loop never waits and draws on every pass. In
                    // WHEN_DIRTY mode it sleeps until request or quit sets a flag.
                    while (!quit && !dirty && renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            // An interrupt is treated like quit, so the loop still ends and the
                            // EGL objects are released.
                            quit = true;
                        }
                    }
                    if (quit) {
                        break;
                    }
                    // The pending state is copied and cleared under the lock, and rendering then
                    // runs without the lock. A request made during a frame sets dirty again and
                    // causes one more frame rather than being lost.
                    dirty = false;
                    changed = sizeChanged;
                    sizeChanged = false;
                    w = width;
                    h = height;
                }
                // onSurfaceChanged runs only on passes where a size change came in, and always
                // before the frame that uses that size.
                if (changed) {
                    renderer.onSurfaceChanged(null, w, h);
                }
                renderer.onDrawFrame(null);
                EGL14.eglSwapBuffers(display, surface);
            }
            // The context is unbound from this thread before the surface and context are
            // destroyed, all before quit's join returns.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
    }
}

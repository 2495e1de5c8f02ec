package app.edit.support;

public final class GlCapabilities {

    public static GlCapabilities instance;

    public boolean enabled;

    /**
     * Volatile, so a flag set on the GL thread is seen by other threads.
     */
    public volatile boolean initialized;

    public int maxTextureSize;

    public int maxTextureUnits;

    public String renderer;
}

/*
 * Shared holder for GL limits and the renderer name. EditRenderer.queryGlInfo fills it once and
 * the getters read it. The values mean something only after isQueried returns true.
 */
package app.edit.support;

public final class GlCapabilities {

    public static GlCapabilities instance;

    public boolean logged;

    /**
     * Volatile so other threads see the flag once it is set; the limits and the name are written
     * before it.
     */
    public volatile boolean initialized;

    public int maxTextureSize;

    public int maxTextureUnits;

    public String renderer;

    /** The shared instance, created on first use. */
    public static GlCapabilities get() {
        if (instance == null) {
            instance = new GlCapabilities();
        }
        return instance;
    }

    public boolean isQueried() {
        return initialized;
    }

    /** Whether the values have been logged. */
    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public int getMaxTextureSize() {
        return maxTextureSize;
    }

    public int getMaxTextureUnits() {
        return maxTextureUnits;
    }

    public String getRenderer() {
        return renderer;
    }
}

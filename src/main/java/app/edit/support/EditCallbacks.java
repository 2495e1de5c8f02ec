/*
 * Declares the one callback, refreshPreview, that other components use to ask the editing screen
 * to redraw its preview.
 */
package app.edit.support;

/**
 * What the crop overlay and the zoom animation ask of the editing screen.
 */
public interface EditCallbacks {
    void refreshPreview();
}

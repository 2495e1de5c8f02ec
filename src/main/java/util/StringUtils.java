/*
 * Provides a static helper that joins two strings with a newline; a null argument appears as the
 * text null.
 */
package util;

public final class StringUtils {

    /**
     * Appends extra (the low-storage note) to base (the save-error text) on a new line.
     */
    public static String joinLines(String base, String extra) {
        return base + "\n" + extra;
    }
}

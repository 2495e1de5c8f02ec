/*
 * Holds one shared timestamp format, with pattern yyyyMMdd_HHmmss, used to build image file names.
 */
package app.edit.support;

import java.text.SimpleDateFormat;

public final class DateFormats {

    public static final SimpleDateFormat DATE_FORMAT;

    public DateFormats() {
    }

    static {
        DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }
}

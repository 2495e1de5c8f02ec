/*
 * A mutable holder for one long value, zero until assigned.
 */
package app.edit.support;

public final class LongHolder {
    public long value;
}

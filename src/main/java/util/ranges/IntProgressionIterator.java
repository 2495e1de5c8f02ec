/*
 * Iterator over start..end inclusive by step that hands out primitive ints through IntIterator.
 * next holds the value to return, and hasMore records whether one remains.
 */
package util.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int next;

    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean z;
        // The range is empty when start lies past end in the step's direction; next is then set to
        // end.
        if (step > 0) {
            if (start > end) {
                z = false;
            } else {
                z = true;
            }
        } else {
            if (start < end) {
                z = false;
            } else {
                z = true;
            }
        }
        this.hasMore = z;
        this.next = z ? start : end;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final int nextInt() {
        // end is returned once and then clears hasMore, while any other value advances by step, so
        // end must be reachable exactly from start. Example: 1..3 yields 1, 2, 3.
        int value = this.next;
        if (value == this.end) {
            if (this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }
}

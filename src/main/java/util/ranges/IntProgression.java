/*
 * Ascending range of ints from first to last with step 1, iterated through IntProgressionIterator.
 */
package util.ranges;

import java.util.Iterator;

public class IntProgression implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression( int start, int stop ) {
        this.first = start;
        if (start < stop) {
            // moves stop back onto the step grid that begins at start
            int stopMod = stop % 1;
            int stopRemainder = stopMod < 0 ? stopMod + 1 : stopMod;
            int startMod = start % 1;
            int diffMod = (stopRemainder - (startMod < 0 ? startMod + 1 : startMod)) % 1;
            stop -= diffMod < 0 ? diffMod + 1 : diffMod;
        }
        // A start above stop leaves an empty range.
        this.last = stop;
        this.step = 1;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator( this.first, this.last, this.step );
    }
}

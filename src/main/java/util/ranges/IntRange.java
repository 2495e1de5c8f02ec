/*
 * Closed int range with membership tests, equality that treats every empty range as equal, a
 * matching hash and "first..last" text.
 */
package util.ranges;

public final class IntRange extends IntProgression {
    static {
        new IntRange( 1, 0 );
    }

    public IntRange( int start, int stop ) {
        super( start, stop );
    }

    public final boolean contains( int i ) {
        return first <= i && i <= last;
    }

    @Override
    public final boolean equals( Object obj ) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..2 equals 1..0.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                int i = this.first;
                IntRange intRange = (IntRange) obj;
                return i == intRange.first && last == intRange.last;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) return -1;
        // Example: 2..5 hashes to 31 * 2 + 5 = 67, while every empty range shares -1.
        return (31 * first) + last;
    }

    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}

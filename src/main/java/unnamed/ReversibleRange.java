/*
 * Holds a start/end pair taken from a base range, which target values can override, and keeps that
 * pair stored swapped while reversed. Integer.MIN_VALUE means "not given" in every setter and
 * marks unset targets.
 */
package unnamed;

public class ReversibleRange {
    public int baseStart = 0;
    public int baseEnd = 0;
    public int targetStart = Integer.MIN_VALUE;
    public int targetEnd = Integer.MIN_VALUE;
    public boolean reversed = false;
    public boolean hasTargets = false;
    /**
     * Raw pair, stored already swapped while reversed, so getStart and getEnd swap it back.
     */
    public int currentStart = 0;
    public int currentEnd = 0;

    public ReversibleRange() {
        super();
    }

    public int getStart() {
        return reversed ? currentEnd : currentStart;
    }

    public int getRawStart() {
        return currentStart;
    }

    public int getRawEnd() {
        return currentEnd;
    }

    public int getEnd() {
        return reversed ? currentStart : currentEnd;
    }

    public void setBase(int start, int end) {
        // Setting a base drops any targets, even when both arguments are MIN_VALUE and nothing
        // else changes.
        hasTargets = false;
        if (start != Integer.MIN_VALUE) {
            baseStart = start;
            currentStart = baseStart;
        }
        if (end != Integer.MIN_VALUE) {
            baseEnd = end;
            currentEnd = baseEnd;
        }
    }

    public void setReversed(boolean reversedIn) {
        if (reversedIn == reversed) return;
        reversed = reversedIn;
        if (hasTargets) {
            if (reversed) {
                // With base 0..10 and targets 2..8, reversing sets the raw pair to 8 and 2, while
                // getStart and getEnd still give 2 and 8; only getRawStart and getRawEnd see the
                // flip.
                currentStart = (targetEnd == Integer.MIN_VALUE) ? baseStart : targetEnd;
                currentEnd = (targetStart == Integer.MIN_VALUE) ? baseEnd : targetStart;
            } else {
                currentStart = (targetStart == Integer.MIN_VALUE) ? baseStart : targetStart;
                currentEnd = (targetEnd == Integer.MIN_VALUE) ? baseEnd : targetEnd;
            }
        } else {
            currentStart = baseStart;
            currentEnd = baseEnd;
        }
    }

    public void setTargets(int start, int end) {
        targetStart = start;
        targetEnd = end;
        hasTargets = true;
        if (reversed) {
            // A MIN_VALUE argument leaves that current value untouched, yet it is still stored as
            // the target, so setReversed later falls back to the base for it.
            if (end != Integer.MIN_VALUE) currentStart = end;
            if (start != Integer.MIN_VALUE) currentEnd = start;
        } else {
            if (start != Integer.MIN_VALUE) currentStart = start;
            if (end != Integer.MIN_VALUE) currentEnd = end;
        }
    }

}

/*
 * Iterates ints from start by step up to and including end, treating end as the final value;
 * hasNext stays true until end itself has been returned.
 */
package P2;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class c_2 extends IntIterator {
    private final int m;
    private final int n;
    private boolean o;
    private int p;

    public c_2(int start, int end, int step) {
        this.m = step;
        this.n = end;
        boolean hasRemaining = true;
        // Empty when the step points away from end, e.g. start 5, end 1, step 1.
        if (!(step > 0 ? start <= end : start >= end)) {
            hasRemaining = false;
        }
        this.o = hasRemaining;
        this.p = this.o ? start : end;
    }

    @Override
    public boolean hasNext() {
        return this.o;
    }

    @Override
    public int nextInt() {
        int next = this.p;
        if (next == this.n) {
            if (!this.o) {
                throw new NoSuchElementException();
            }
            this.o = false;
        } else {
            this.p = this.m + next;
        }
        return next;
    }
}

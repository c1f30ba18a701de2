/*
 * Immutable pair of two objects compared by value on both parts.
 */
package com.cyroria.sou.model;

public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        boolean same;
        try {
            Pair that = (Pair) o;
            // Both parts are dereferenced here and in hashCode, so first and second are expected
            // to be non-null.
            if (this.first.equals(that.first) && this.second.equals(that.second)) {
                same = true;
            } else {
                same = false;
            }
            return same;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // For a first hash of 1 and a second hash of 2, this gives (1 + 527) * 31 + 2 = 16370.
        return ((this.first.hashCode() + 527) * 31) + this.second.hashCode();
    }
}

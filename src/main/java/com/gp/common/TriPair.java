/*
 * Holds three values of independent types, set once by the constructor and read back by the three
 * getters; newPair lets the compiler infer the types at the call.
 */
package com.gp.common;

public class TriPair<L, M, R> {

    private L left;
    private M middle;
    private R right;

    public TriPair(L left, M middle, R right) {
        this.left = left;
        this.middle = middle;
        this.right = right;
    }

    public L getLeft() {
        return this.left;
    }

    public M getMiddle() {
        return this.middle;
    }

    public R getRight() {
        return this.right;
    }

    public static <A, B, C> TriPair<A, B, C> newPair(A left, B middle, C right) {
        return new TriPair<A, B, C>(left, middle, right);
    }
}

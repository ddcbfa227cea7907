/*
 * Holds a three-state result: true, false, or interim (undecided). Instances come only from the
 * static factories.
 */
package com.gp.common;

public final class InterimBool {

    public static final int TRUE = 1;
    /**
     * FALSE is -1, so the checks can test the sign: above zero is true, below zero is false, and
     * zero is interim.
     */
    public static final int FALSE = -TRUE;
    public static final int INTERIM = 0;

    private InterimBool(int value) {
        this.value = value;
    }

    /**
     * The field initializer runs before the constructor body, so the value passed in replaces
     * INTERIM.
     */
    private int value = INTERIM;

    public boolean isTrue() {
        return value > 0;
    }

    public boolean isFalse() {
        return value < 0;
    }

    public boolean isInterim() {
        return value == 0;
    }

    public static InterimBool newTrue() {
        return new InterimBool(TRUE);
    }

    public static InterimBool newFalse() {
        return new InterimBool(FALSE);
    }

    public static InterimBool newInterim() {
        return new InterimBool(INTERIM);
    }

    public int value() {
        return value;
    }

}

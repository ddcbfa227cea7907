/*
 * Small helpers that accept null input without throwing.
 */
package com.gp.util;

import java.util.Objects;

public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * True when the value equals one of the candidates.
     */
    public static boolean equalOne(Object value, Object... candidates) {
        // Objects.equals lets a null value match a null candidate; with no candidates the loop
        // never runs and the answer is false.
        for (Object candidate : candidates) {
            if (Objects.equals(value, candidate)) {
                return true;
            }
        }
        return false;
    }

    public static int nullToZero(Integer value) {
        // Unboxes, giving 0 for null instead of a NullPointerException.
        return value == null ? 0 : value;
    }
}

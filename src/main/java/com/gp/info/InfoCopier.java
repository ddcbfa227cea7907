package com.gp.info;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

public class InfoCopier {

    private InfoCopier() {
    }

    /**
     * Null stays null and a value of the type is returned as it is. To String gives the value's
     * string form; to Integer or Long reads a Number or the text of such a number. Anything else,
     * e.g. "abc" to Long, gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value, Class<T> type) {
        if (null == value) {
            return null;
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (String.class.equals(type)) {
            return (T) value.toString();
        }
        if (Long.class.equals(type)) {
            return (T) (value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Longs.tryParse(value.toString()));
        }
        if (Integer.class.equals(type)) {
            return (T) (value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Ints.tryParse(value.toString()));
        }
        return null;
    }
}

/*
 * Identifies event kinds by an integer code with four predefined constants. Equality and hashing
 * use only the code, so separately built instances with the same number are interchangeable in
 * hash sets and in listener matching.
 */
package com.gp.event;

import com.google.common.base.Objects;

public class EventType {

    public static final EventType AUDIT = new EventType(10);

    public static final EventType SYNC = new EventType(11);

    public static final EventType CORE = new EventType(12);

    public static final EventType UNKNOWN = new EventType(0);

    private int type = 0;

    public EventType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof EventType)) {
            return false;
        }
        EventType that = (EventType) other;
        return Objects.equal(this.type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type);
    }

    @Override
    public String toString() {
        String name = null;
        // Codes outside the four named ones print as UNKNOWN with their number: 42 gives
        // "UNKNOWN-42", while 10 gives "AUDIT-10".
        switch (type) {
            case 0:
                name = "UNKNOWN";
                break;
            case 10:
                name = "AUDIT";
                break;
            case 11:
                name = "SYNC";
                break;
            case 12:
                name = "CORE";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return (name == null ? "" : name) + "-" + type;
    }
    
}

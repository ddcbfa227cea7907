/*
 * One failed check on one property, made to work as a set element: equality and hash use both
 * fields, so repeated failures collapse in a HashSet.
 */
package com.gp.validate;

import com.google.common.base.Objects;

/**
 * The message of one failed check on one property; equal messages are equal on both.
 */
public class ValidateMessage {

    private final String property;

    private final String message;

    public ValidateMessage(String property, String message) {
        this.property = property;
        this.message = message;
    }

    public String getProperty() {
        return property;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ValidateMessage)) {
            return false;
        }
        ValidateMessage that = (ValidateMessage) other;
        // Objects.equal accepts nulls, so two messages with a null property are equal when their
        // texts match.
        return Objects.equal(this.property, that.property) && Objects.equal(this.message, that.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal messages land in the same
        // bucket of a HashSet such as ServiceException's.
        return Objects.hashCode(property, message);
    }

    @Override
    public String toString() {
        // A null property prints as the word null, e.g. "null: required".
        return property + ": " + message;
    }
}

/*
 * Names a directive under a schema. Two instructs match when both strings are equal, with null
 * matching null. This equals takes an Instruct, so it overloads Object.equals rather than
 * overriding it.
 */
package com.gp.common;

import com.google.common.base.Objects;

public interface Instruct {

    String schema();

    String directive();

    default boolean equals(Instruct other) {

        if (other == this) {
            return true;
        }

        return other != null
            && Objects.equal(this.schema(), other.schema()) && Objects.equal(this.directive(), other.directive());
    }

}

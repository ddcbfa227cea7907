/*
 * Names a column as a prefix plus an optional numeric index. Both hashing and equality work on the
 * joined name from getColumn, so two columns with the same joined name match even if they were
 * built differently. Any FlatColLocator with that name also counts as equal.
 */
package com.gp.common;

import com.google.common.base.Objects;

import java.io.Serializable;

public class FlatColumn implements FlatColLocator, Serializable {

    private static final long serialVersionUID = 6400016203197782272L;
    private String prefix;
    private Integer index = null;

    public FlatColumn(String column) {
        this.prefix = column;
    }

    public FlatColumn(String prefix, Integer index) {
        this.prefix = prefix;
        this.index = index;
    }

    public Integer getColIndex() {
        return this.index;
    }

    public String getColPrefix() {
        return this.prefix;
    }

    @Override
    public String getColumn() {
        // With no index, the prefix stands alone. For example, prefix "col" with index 3 gives
        // "col3", while prefix "col" with a null index gives "col".
        return this.index == null ? this.prefix : this.prefix + this.index;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getColumn());
    }

    @Override
    public boolean equals(Object obj) {

        // The match is on the joined name alone, which is why hashCode also hashes only getColumn.
        if (!(obj instanceof FlatColLocator)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        FlatColLocator rhs = (FlatColLocator) obj;

        return Objects.equal(this.getColumn(), rhs.getColumn());
    }
}

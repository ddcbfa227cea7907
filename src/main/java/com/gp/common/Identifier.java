/*
 * Describes a table-backed entity: its name, its schema (table) string and its id column. Default
 * methods build schema strings with an optional alias and an optional numeric suffix computed by
 * an IndexRule.
 */
package com.gp.common;

import com.google.common.base.Objects;
import com.google.common.base.Strings;

public interface Identifier {

    /**
     * Read once from configuration when the interface is loaded; a missing value becomes an empty
     * string.
     */
    String TBL_PREFIX = Strings.nullToEmpty(GeneralConfig.getStringByKeys("database", "table.prefix"));

    String TRC_COLUMN = "trace_code";

    String name();

    String schema();

    default String schema(final String alias) {
        return Strings.isNullOrEmpty(alias) ? this.schema() : this.schema() + " " + alias;
    }

    default String schema(final IndexRule op) {

        if (op == null) {
            return this.schema();
        }

        // A positive index appends "_" and the number. For schema "users" and index 3 this gives
        // "users_3". Zero or a negative index leaves the plain schema.
        int idx = op.calculate();
        if (idx > 0) {
            return this.schema() + "_" + idx;
        }
        else {
            return this.schema();
        }

    }

    default String schema(final IndexRule op, final String alias) {

        if (op == null) {
            return this.schema(alias);
        }

        // The alias always follows the suffix, for example "users_3 u".
        return Strings.isNullOrEmpty(alias) ? this.schema(op) : this.schema(op) + " " + alias;

    }

    String idColumn();

    default String traceColumn() {
        return Identifier.TRC_COLUMN;
    }

    default int order() {
        return -2047483649;
    }

    default boolean isSameSchema(final Identifier other) {
        return Objects.equal(this.schema(), other.schema());
    }

    @FunctionalInterface
    interface IndexRule {
        int calculate();
    }

}

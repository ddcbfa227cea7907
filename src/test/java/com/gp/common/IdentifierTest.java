/*
 * Checks how an Identifier enum renders its table name with a prefix, index suffix and alias. Also
 * checks that FlatColumn compares by its rendered name.
 */
package com.gp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IdentifierTest {

    enum Tables implements Identifier {
        ORDERS, ORDER_ARCHIVE;

        public String schema() {
            // TBL_PREFIX is prepended to each schema name; it ships empty, so the names appear
            // bare.
            return TBL_PREFIX + (this == ORDERS ? "orders" : "orders_archive");
        }

        public String idColumn() {
            return "order_id";
        }
    }

    @Test
    void schemaTakesIndexAndAlias() {
        // database.table.prefix ships empty.
        assertEquals("", Identifier.TBL_PREFIX);
        assertEquals("orders o", Tables.ORDERS.schema("o"));
        // An index of 3 appends "_3", while an index of 0 or a null rule leaves the name plain; an
        // alias follows after a space.
        assertEquals("orders_3", Tables.ORDERS.schema(() -> 3));
        assertEquals("orders", Tables.ORDERS.schema(() -> 0));
        assertEquals("orders_3 o", Tables.ORDERS.schema(() -> 3, "o"));
        assertEquals("orders", Tables.ORDERS.schema((Identifier.IndexRule) null, null));
        // The enum does not override traceColumn, so this is the interface default.
        assertEquals("trace_code", Tables.ORDERS.traceColumn());
        assertTrue(Tables.ORDERS.isSameSchema(Tables.ORDERS));
        assertFalse(Tables.ORDERS.isSameSchema(Tables.ORDER_ARCHIVE));
    }

    @Test
    void flatColumnsEqualByRenderedName() {
        FlatColumn indexed = new FlatColumn("amt", 3);
        assertEquals("amt3", indexed.getColumn());
        // Equality is by rendered name, so ("amt", 3) equals "amt3" and hashes alike, which lets a
        // set find either form.
        assertEquals(indexed, new FlatColumn("amt3"));
        assertNotEquals(indexed, new FlatColumn("amt"));

        Set<FlatColumn> columns = new HashSet<>();
        columns.add(indexed);
        assertTrue(columns.contains(new FlatColumn("amt3")));
    }
}

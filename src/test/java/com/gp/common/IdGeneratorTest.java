/*
 * Checks that generated ids increase, never repeat and carry their worker id, and that the worker
 * id is limited to 0 through 1023. Also checks that InfoId renders as schema:id, compares by both
 * parts, and derives a stable hex hash path.
 */
package com.gp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IdGeneratorTest {

    @Test
    void idsAreUniqueIncreasingAndCarryTheWorker() {
        // Worker 5; every id below must decode back to it.
        IdGenerator generator = new IdGenerator(5);
        Set<Long> seen = new HashSet<>();
        long last = -1;
        // More ids than one millisecond's sequence holds, so the sequence wraps at least once.
        for (int i = 0; i < 10000; i++) {
            long id = generator.nextValue();
            assertTrue(id > last);
            assertTrue(seen.add(id));
            // Shifting off the sequence bits and masking the worker bits recovers the worker id, 5
            // for every id in this loop.
            assertEquals(5, (id >> IdGenerator.SEQUENCE_BITS) & ((1 << IdGenerator.WORKER_ID_BITS) - 1));
            last = id;
        }
        // 1023 is accepted while 1024 and -1 are rejected, so the worker id range is 0 through
        // 1023.
        new IdGenerator(1023);
        assertThrows(IllegalArgumentException.class, () -> new IdGenerator(1024));
        assertThrows(IllegalArgumentException.class, () -> new IdGenerator(-1));
    }

    @Test
    void infoIdRendersAndHashes() {
        InfoId id = new InfoId(IdentifierTest.Tables.ORDERS, 42L);
        assertEquals("ORDERS:42", id.toString());
        assertEquals(id, new InfoId(IdentifierTest.Tables.ORDERS, 42L));
        assertNotEquals(id, new InfoId(IdentifierTest.Tables.ORDERS, 43L));
        assertEquals("order_id", id.getIdColumn());

        String sep = String.valueOf(File.separatorChar);
        // The hash path is four two-digit hex groups joined by the platform separator, e.g.
        // ab/cd/ef/01 on Unix, and it is equal for equal ids.
        assertTrue(id.hashPath().matches("[0-9a-f]{2}(" + java.util.regex.Pattern.quote(sep) + "[0-9a-f]{2}){3}"), id.hashPath());
        assertEquals(id.hashPath(), new InfoId(IdentifierTest.Tables.ORDERS, 42L).hashPath());
        assertTrue(Long.parseLong(id.hashId()) >= 0);
        // A null id reads back as 0.
        assertEquals(0L, new InfoId(IdentifierTest.Tables.ORDERS, null).getId());
    }
}

/*
 * Checks that a registered cache loads on a miss, stores non-null loads, evicts and clears. An
 * unregistered name gives a blank cache that stores nothing.
 */
package com.gp.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CacheManagerTest {

    @Test
    void registeredCacheFetchesEvictsAndClears() {
        CacheManager manager = CacheManager.instance();
        // The factory receives the cache name; the expiry of 60 comes back as 60000, so it is read
        // as seconds and reported in milliseconds.
        manager.register("users", name -> CacheManager.getGuavaCache(60L, 100));
        ICache cache = manager.getCache("users");
        // An anonymous ICacheBinder reaches the same instance, so binder and manager share one
        // registry.
        assertSame(cache, new ICacheBinder() { }.getCache("users"));
        assertEquals(60000L, cache.getDefaultExpire());

        AtomicInteger loads = new AtomicInteger();
        assertEquals("v-a", cache.fetch("a", key -> {
            loads.incrementAndGet();
            return "v-" + key;
        }));
        // The loaded value is stored, so a second fetch does not load again.
        assertEquals("v-a", cache.fetch("a", key -> "other"));
        assertEquals(1, loads.get());
        // A null load stores nothing.
        assertNull(cache.fetch("b", key -> null));
        // Only "a" is stored; the null load for "b" left no entry, so the size is 1.
        assertEquals(1L, cache.size());

        cache.put("c", 3);
        cache.evict("a", null);
        assertNull(cache.get("a"));
        assertEquals(3, cache.get("c"));
        cache.clear();
        assertEquals(0L, cache.size());
    }

    @Test
    void unknownNameGivesBlankCache() {
        ICache blank = CacheManager.instance().getCache("no-such-cache");
        blank.put("k", "v");
        assertNull(blank.get("k"));
        assertNull(blank.fetch("k"));
        // The blank cache reports size -1, which sets it apart from an empty registered cache.
        assertEquals(-1L, blank.size());
    }
}

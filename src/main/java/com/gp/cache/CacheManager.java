/*
 * Keeps a process-wide registry of named ICache instances behind a lazily created singleton, and
 * builds Guava-backed caches. Lookups of unregistered names get a shared blank cache that stores
 * nothing and logs a warning on each call, so getCache never returns null.
 */
package com.gp.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManager {
  static Logger LOGGER = LoggerFactory.getLogger(CacheManager.class);

  /**
   * Synchronized so registration and lookup can run from several threads; registering an existing
   * name replaces the old cache.
   */
  private final Map<String, ICache> caches = Collections.synchronizedMap(Maps.newHashMap());

  private static CacheManager Instance;

  private CacheManager() {

  }

  /**
   * get returns null and size returns -1, marking that no real cache exists.
   */
  private static final ICache BlankCache = new ICache() {
    public long getDefaultExpire() {
      return 0L;
    }

    public void put(String key, Object value, long periodInMillis) {
      LOGGER.warn("Accessing a blank cache");
    }

    @Override
    public void evict(String... keys) {
      LOGGER.warn("Accessing a blank cache");
    }

    @Override
    public Object get(String key) {
      LOGGER.warn("Accessing a blank cache");
      return null;
    }

    @Override
    public void clear() {
      LOGGER.warn("Accessing a blank cache");
    }

    @Override
    public long size() {
      LOGGER.warn("Accessing a blank cache");
      return -1;
    }
  };

  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public static synchronized CacheManager instance() {
    if(null == Instance) {
      Instance = new CacheManager();
    }
    return Instance;
  }

  public void register(String name, ICache cache) {
    caches.put(name, cache);
  }

  public ICache getCache(String name) {
    return caches.getOrDefault(name, BlankCache);
  }

  public void register(String name, ICacheInitializer initializer) {
    ICache cache = initializer.initial(name);
    register(name, cache);
  }

  /**
   * A null expireSeconds defaults to 50 seconds; maxSize is unboxed, so it must not be null.
   * Entries expire after 50 seconds without a read or write, and getDefaultExpire reports
   * milliseconds, 50000 in that case.
   */
  public static ICache getGuavaCache(Long expireSeconds, Integer maxSize){
    Long expireSecs = expireSeconds == null ? 50 : expireSeconds;
    final Cache<String,Object> cache = CacheBuilder.newBuilder()
        .maximumSize(maxSize)
        .expireAfterAccess(expireSecs, TimeUnit.SECONDS).build();

    return new ICache() {
      public long getDefaultExpire() {
        return expireSecs * 1000;
      }

      public void put(String key, Object value, long periodInMillis) {
        // The per-call period is ignored; every entry uses the builder's access expiry.
        cache.put(key, value);
      }

      @Override
      public void evict(String... keys) {
        if (null == keys) {
          return ;
        }
        for (String key : keys) {
          if (null != key) {
            cache.invalidate(key);
          }
        }
      }

      @Override
      public Object get(String key) {
        return cache.getIfPresent(key);
      }

      @Override
      public void clear() {
        cache.invalidateAll();
      }

      @Override
      public long size() {
        return cache.size();
      }
    };
  }
}

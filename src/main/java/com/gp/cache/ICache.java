/*
 * Defines a named cache whose default-expiry puts and read-through fetches are built on get, put
 * and a loader.
 */
package com.gp.cache;

public interface ICache {
  long getDefaultExpire();


  default ICacheLoader getDefaultLoader() {
    return k-> null;
  }

  default void put(String key, Object value) {
    put(key, value, getDefaultExpire());
  }

  void put(String key, Object value, long periodInMillis);

  void evict(String... keys);

  Object get(String key);

  /**
   * The default loader returns null for every key, so this acts as get, except that a hit is
   * written back with the default expiry.
   */
  default Object fetch(String key) {
    Object obj = get(key);
    ICacheLoader loader = getDefaultLoader();
    if(null == obj && null != loader) {
      obj = loader.load(key);
    }
    if(null != obj) {
      put(key, obj);
    }
    return obj;
  }

  default Object fetch(String key, ICacheLoader loader) {
    Object obj = get(key);
    if(null == obj) {
      obj = loader.load(key);
    }
    if(null != obj) {
      put(key, obj);
    }
    return obj;
  }

  void clear();

  long size();

}

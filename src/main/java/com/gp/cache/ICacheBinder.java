/*
 * Gives implementers register and getCache calls that delegate to the CacheManager singleton.
 */
package com.gp.cache;

public interface ICacheBinder {

  default void register(String name, ICache cache) {
    CacheManager.instance().register(name, cache);
  }

  default ICache getCache(String name) {
    return CacheManager.instance().getCache(name);
  }

}

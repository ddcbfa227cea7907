/*
 * Builds the cache for a name; CacheManager.register stores the result under that name.
 */
package com.gp.cache;

@FunctionalInterface
public interface ICacheInitializer {
  ICache initial(String name);
}

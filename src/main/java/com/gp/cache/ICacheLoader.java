/*
 * Supplies a value on a cache miss; returning null leaves the cache unchanged.
 */
package com.gp.cache;

@FunctionalInterface
public interface ICacheLoader {
  Object load(String key);
}

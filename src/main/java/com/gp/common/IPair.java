/*
 * A read-only key and value pair that KVPair implements.
 */
package com.gp.common;

public interface IPair<K, V> {
    K getKey();

    V getValue();
}

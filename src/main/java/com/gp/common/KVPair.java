/*
 * A mutable generic key and value pair. It can be turned into a map entry or a two-entry map, and
 * it is built through static factories. Equality and hashing combine key and value, and null is
 * allowed for either.
 */
package com.gp.common;

import com.google.common.collect.Maps;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;

public class KVPair<F, S> implements IPair<F, S> {

    private F key;
    private S value;

    public KVPair() {

    }

    public KVPair(F key, S value) {
        this.key = key;
        this.value = value;
    }

    public void setKey(F key) {
        this.key = key;
    }

    public void setValue(S value) {
        this.value = value;
    }

    @Override
    public F getKey() {
        return this.key;
    }

    @Override
    public S getValue() {
        return this.value;
    }

    public void set(F key, S value) {
        this.setKey(key);
        this.setValue(value);
    }

    /**
     * Each call returns a new entry with the current key and value. Later changes to the pair do
     * not reach the entry.
     */
    public AbstractMap.SimpleEntry<F, S> toEntry() {
        return new AbstractMap.SimpleEntry<>(this.key, this.value);
    }

    @Override
    public String toString() {
        return this.key + " - " + this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check uses getClass, an instance of a subclass never equals a plain KVPair.
        if (o == null || getClass() != o.getClass()) return false;

        KVPair<?, ?> pair = (KVPair<?, ?>) o;

        if (!Objects.equals(key, pair.key)) return false;
        if (!Objects.equals(value, pair.value)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null part counts as 0. For example, key hash 2 and a null value give 31 * 2 + 0 = 62.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    public Map.Entry<F, S> toMapEntry() {
        return new AbstractMap.SimpleEntry<>(this.key, this.value);
    }

    /**
     * If keyName equals valueName, the value overwrites the key and the map holds one entry.
     */
    public Map<String, Object> toMap(String keyName, String valueName) {
        Map<String, Object> rtv = Maps.newHashMap();
        rtv.put(keyName, this.key);
        rtv.put(valueName, this.value);
        return rtv;
    }

    public static <A, B> KVPair<A, B> newPair(A a, B b) {
        return new KVPair<A, B>(a, b);
    }

    /**
     * The value is left null.
     */
    public static <A, B> KVPair<A, B> newPair(A a) {
        return new KVPair<>(a, null);
    }

    public static <A, B> KVPair<A, B> newPair() {
        return new KVPair<>();
    }

    public static <A, B> KVPair<A, B> newPair(AbstractMap.SimpleEntry<A, B> entry) {
        return new KVPair<A, B>(entry.getKey(), entry.getValue());
    }
}

/*
 * Assembles a nested String-to-Object map for output: values go under keys converted from
 * lowerCamel to snake_case by default, nested builders stand in for sub-maps, and info beans
 * contribute selected extra or base properties. build resolves the nested builders into maps in
 * place and returns the same live map that data exposes.
 */
package com.gp.info;

import com.google.common.base.CaseFormat;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataBuilder {

    static Logger LOGGER = LoggerFactory.getLogger(DataBuilder.class);

    private boolean inSnakeCase = true;

    private Map<String, Object> data = Maps.newHashMap();

    public DataBuilder() {

    }

    public DataBuilder(boolean inSnakeCase) {
        this.inSnakeCase = inSnakeCase;
    }

    /**
     * Keys are removed as given, without the snake-case conversion that set applies.
     */
    public DataBuilder clear(String... keys) {
        if (keys == null || keys.length == 0) {
            return this;
        }

        for (String k : keys) {
            data.remove(k);
        }

        return this;
    }

    /**
     * With inSnakeCase, e.g. "createTime" is stored as "create_time"; a null value is stored as an
     * empty string, never as null.
     */
    public DataBuilder set(String key, Object value) {
        if (inSnakeCase) {
            key = CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, key);
        }

        if (null == value) {
            value = "";
        }

        data.put(key, value);

        return this;
    }

    public DataBuilder set(Map<String, Object> data) {

        data.forEach((k, v) -> {
            this.set(k, v);
        });

        return this;
    }

    /**
     * The nested builder uses snake-case keys whatever this builder's own setting is.
     */
    public DataBuilder set(String key, Consumer<DataBuilder> consumer) {

        DataBuilder builder = new DataBuilder();
        consumer.accept(builder);
        return set(key, builder);
    }


    public DataBuilder set(String key, DataBuilder builder) {
        return set(key, (Object) builder);
    }

    /**
     * No keys copies the whole toMap; otherwise each key found in the extra properties comes from
     * getProperty, and the rest are read together through toBaseMap, whose failure is logged and
     * leaves those keys unset.
     */
    public DataBuilder set(TraceableInfo info, Collection<String> keys) {

        if (null == keys || keys.size() == 0) {
            Map<String, Object> bMap = info.toMap();
            this.set(bMap);

            return this;
        }

        Set<String> pKeys = info.getExtraProperties() == null ?
                Sets.newHashSet() :
                info.getExtraProperties().keySet();

        Set<String> bKeys = Sets.newHashSet();

        for (String k : keys) {
            if (pKeys.contains(k)) {
                this.set(k, info.getProperty(k));
            } else {
                bKeys.add(k);
            }
        }

        if (bKeys.isEmpty()) return this;

        try {
            Map<String, Object> bMap = info.toBaseMap(bKeys);
            this.set(bMap);
        } catch (Exception e) {
            LOGGER.warn("fail to read base properties", e);
        }

        return this;
    }


    /**
     * Same selection as the TraceableInfo overload, applied to a PlainInfo.
     */
    public DataBuilder set(PlainInfo info, Collection<String> keys) {

        if (null == keys || keys.size() == 0) {
            Map<String, Object> bMap = info.toMap();
            this.set(bMap);

            return this;
        }

        Set<String> pKeys = info.getExtraProperties() == null ?
                Sets.newHashSet() :
                info.getExtraProperties().keySet();

        Set<String> bKeys = Sets.newHashSet();

        for (String k : keys) {
            if (pKeys.contains(k)) {
                this.set(k, info.getProperty(k));
            } else {
                bKeys.add(k);
            }
        }

        if (bKeys.isEmpty()) return this;

        try {
            Map<String, Object> bMap = info.toBaseMap(bKeys);
            this.set(bMap);
        } catch (Exception e) {
            LOGGER.warn("fail to read base properties", e);
        }

        return this;
    }


    /**
     * Duplicate keys collapse in the set, and no keys at all copies the whole map.
     */
    public DataBuilder set(TraceableInfo info, String... keys) {
        Collection<String> ckeys = Sets.newHashSet(keys);

        return this.set(info, ckeys);
    }

    public DataBuilder set(PlainInfo info, String... keys) {
        Collection<String> ckeys = Sets.newHashSet(keys);

        return this.set(info, ckeys);
    }

    /**
     * Replaces each nested builder with its built map, recursively; the returned map is this
     * builder's own, not a copy, so later set calls change it.
     */
    public Map<String, Object> build() {


        data.forEach((k, v) -> {
            if (v instanceof DataBuilder) {
                data.put(k, ((DataBuilder) v).build());
            }
        });

        return data;
    }

    public Map<String, Object> data() {
        return data;
    }
}

package com.gp.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the meta of a bean class once and keeps it.
 */
public class BeanAccessor {

    private static final Map<Class<?>, BeanMeta> META_CACHE = new ConcurrentHashMap<>();

    private BeanAccessor() {
    }

    public static BeanMeta getBeanMeta(Class<?> clazz) {
        return META_CACHE.computeIfAbsent(clazz, BeanMeta::new);
    }
}

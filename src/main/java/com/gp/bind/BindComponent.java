package com.gp.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class for scanPackage, which skips it unless it has a no-argument constructor.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindComponent {
    // Multi bind class can be distinct by group key
    String key() default "";

    // The class type to be bind, Default is itself class type
    Class<?> type() default Object.class;
    int priority() default 0;
}

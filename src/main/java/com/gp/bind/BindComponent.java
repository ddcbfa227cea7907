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
    String key() default "";
// Multi bind class can be distinct by group key

    Class<?> type() default Object.class;
// The class type to be bind, Default is itself class type
    int priority() default 0;
}

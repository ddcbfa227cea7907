/*
 * Marks a field for injection; bindFields looks up a bean by key and by the field type, or by
 * type() when set.
 */
package com.gp.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindAutowired {

    public String key() default "";

    public Class<?> type() default Object.class;
}

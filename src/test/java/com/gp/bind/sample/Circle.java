/*
 * The only permitted Shape, pooled under the Shape type so that a lookup by Shape finds it.
 */
package com.gp.bind.sample;

import com.gp.bind.BindComponent;

@BindComponent(type = Shape.class)
public final class Circle implements Shape {
}

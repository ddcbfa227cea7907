/*
 * An unpooled class whose one autowired field has the sealed Shape type.
 */
package com.gp.bind.sample;

import com.gp.bind.BindAutowired;

public class Canvas {

    @BindAutowired
    public Shape shape;
}

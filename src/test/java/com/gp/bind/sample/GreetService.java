/*
 * Pooled at priority 3, after both greeters; it injects the bean keyed "greeter", and welcome
 * joins that greeter's word with the name.
 */
package com.gp.bind.sample;

import com.gp.bind.BindAutowired;
import com.gp.bind.BindComponent;

@BindComponent(priority = 3)
public class GreetService {

    @BindAutowired(key = "greeter")
    private Greeter greeter;

    public String welcome(String name) {
        return greeter.greet() + " " + name;
    }
}

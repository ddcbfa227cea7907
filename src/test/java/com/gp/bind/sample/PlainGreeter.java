/*
 * Competes for the key "greeter" at priority 1, so it is built first and keeps the key.
 */
package com.gp.bind.sample;

import com.gp.bind.BindComponent;

@BindComponent(key = "greeter", type = Greeter.class, priority = 1)
public class PlainGreeter implements Greeter {
    public String greet() {
        return "hello";
    }
}

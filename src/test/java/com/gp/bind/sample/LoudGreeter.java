/*
 * Competes for the key "greeter" at priority 2, losing to PlainGreeter, so it is never pooled.
 */
package com.gp.bind.sample;

import com.gp.bind.BindComponent;

@BindComponent(key = "greeter", type = Greeter.class, priority = 2)
public class LoudGreeter implements Greeter {
    public String greet() {
        return "HELLO";
    }
}

/*
 * The type both sample greeters share, so a lookup by Greeter resolves to the pooled one.
 */
package com.gp.bind.sample;

public interface Greeter {
    String greet();
}

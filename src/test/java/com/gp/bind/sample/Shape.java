/*
 * Sealed to Circle alone, which lets the scanner read the permitted subclass to resolve a Shape
 * field.
 */
package com.gp.bind.sample;

public sealed interface Shape permits Circle {
}

/*
 * Contract for anything that can name a flat column by a single string.
 */
package com.gp.common;

public interface FlatColLocator {
    String getColumn();
}

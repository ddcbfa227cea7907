package com.gp.util;

/**
 * The number rules of Apache Commons Lang 3, e.g. isParsable and isDigits, under the project's
 * name.
 */
public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}

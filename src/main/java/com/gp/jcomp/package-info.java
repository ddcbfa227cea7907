/**
 * Marks the com.gp.jcomp package as deprecated.
 */
@Deprecated
package com.gp.jcomp;

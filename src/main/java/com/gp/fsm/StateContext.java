/*
 * Supplies typed properties to transitions; unless an implementation overrides it, every lookup
 * returns null.
 */
package com.gp.fsm;

public interface StateContext {

    default  <T> T getProperty(String prop, Class<T> clazz){
        return  null;
    }

}

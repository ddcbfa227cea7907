/*
 * Default methods give implementers bean lookup and creation through the shared BindScanner
 * instance.
 */
package com.gp.bind;

public interface IBeanBinder {

    default public <T> T getBean(Class<T> clazz) {
        return BindScanner.instance().getBean(clazz);
    }

    default public <T> T newBean(Class<T> clazz) {
        return BindScanner.instance().newBean(clazz);
    }

}

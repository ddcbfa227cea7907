package com.gp.bean;

import com.gp.exception.AbnormalException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Reads and writes the properties of one BeanMeta, by snake-case or Java name.
 */
public class BeanProxy {

    private final Map<String, PropertyDescriptor> properties;

    BeanProxy(Map<String, PropertyDescriptor> properties) {
        this.properties = properties;
    }

    public Object getProperty(Object bean, String key) {
        try {
            return properties.get(key).getReadMethod().invoke(bean);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new AbnormalException(e, "fail to read property " + key);
        }
    }

    /**
     * A value of the wrong type ends in an IllegalArgumentException.
     */
    public void setProperty(Object bean, String key, Object value) {
        try {
            properties.get(key).getWriteMethod().invoke(bean, value);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new AbnormalException(e, "fail to write property " + key);
        }
    }
}

package com.gp.bean;

import com.google.common.base.CaseFormat;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.gp.exception.AbnormalException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Map;

/**
 * The bean properties of a class, those with both a getter and a setter, found by java.beans
 * introspection. Each is known by its Java name and its snake-case name: createTime and
 * create_time.
 */
public class BeanMeta {

    private final List<String> snakeProperties = Lists.newArrayList();

    private final Map<String, PropertyDescriptor> properties = Maps.newHashMap();

    private final BeanProxy beanProxy;

    BeanMeta(Class<?> clazz) {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
                if (null == pd.getReadMethod() || null == pd.getWriteMethod()) {
                    continue;
                }
                String snake = CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, pd.getName());
                snakeProperties.add(snake);
                properties.put(snake, pd);
                properties.put(pd.getName(), pd);
            }
        } catch (IntrospectionException e) {
            throw new AbnormalException(e, "fail to introspect bean " + clazz.getName());
        }
        beanProxy = new BeanProxy(properties);
    }

    public List<String> getSnakeProperties() {
        return snakeProperties;
    }

    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    public BeanProxy getBeanProxy() {
        return beanProxy;
    }
}

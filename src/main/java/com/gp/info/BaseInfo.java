/*
 * Gives info beans a map view and name-based property access: the bean's snake_case properties are
 * read and written through BeanAccessor metadata, and its InfoId supplies both the id value and
 * the name of the id column.
 */
package com.gp.info;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.gp.bean.BeanAccessor;
import com.gp.bean.BeanMeta;
import com.gp.bean.BeanProxy;
import com.gp.common.InfoId;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface BaseInfo extends Serializable {

  /**
   * Snake-case property names that toBaseMap leaves out even when they are requested by name.
   */
  Set<String> ignores= Sets.newHashSet("filter","extra_properties","del_flag","auto_gen_id");

  InfoId getInfoId();

  void setInfoId(InfoId infoId);

  @JsonIgnore
  boolean isAutoGenId();  // 是否自动生成ID

  @JsonIgnore
  void setAutoGenId(boolean autoGenId);


  @JsonIgnore
  default Long getId(){
    InfoId infoId=this.getInfoId();
    if (null==infoId) return  null;
    return  infoId.getId();
  }

  default Map<String, Object> toBaseMap(String... fields) {
    Collection<String> fieldSet = Sets.newHashSet();
    if (fields != null) {
      fieldSet.addAll(Arrays.asList(fields));
    }

    return this.toBaseMap(fieldSet);
  }

  /**
   * An empty or null field set means every property; otherwise only listed names are copied, e.g.
   * fields {"name"} yields just name, plus the id column only if it is listed too.
   */
  default Map<String, Object> toBaseMap(Collection<String> fields) {

    Map<String, Object> map = Maps.newHashMap();

    if (fields == null) {
      fields = Sets.newHashSet();
    }

    BeanMeta beanDef = BeanAccessor.getBeanMeta(this.getClass());
    BeanProxy beanProxy = beanDef.getBeanProxy();

    for (String key : beanDef.getSnakeProperties()) {

      if( ignores.contains(key)) continue;

      if (!fields.isEmpty() && !fields.contains(key)) {
        continue;
      }

      Object value = beanProxy.getProperty(this, key);
      map.put(key, value);
    }

    // The id goes under its own column name as a string, or null when the InfoId holds no id.
    if ( null!=this.getInfoId() && (fields.isEmpty() ||  (!fields.isEmpty() && fields.contains(this.getInfoId().getIdColumn())))) {
      map.put(this.getInfoId().getIdColumn(), getId()==null ? null :getId().toString());
    }

    return map;
  }

  default Object getBaseProperty(String key) {
    return this.getBaseProperty(key, null);
  }

  /**
   * Returns dftVal only when the bean has no such property; an existing property whose value is
   * null still returns null.
   */
  default Object getBaseProperty(String key, Object dftVal) {

    BeanMeta beanDef = BeanAccessor.getBeanMeta(this.getClass());
    if (beanDef.hasProperty(key)) {
      BeanProxy beanProxy = beanDef.getBeanProxy();
      return beanProxy.getProperty(this, key);
    }

    return dftVal;
  }

  /**
   * Returns false and changes nothing when the bean has no property of that name.
   */
  default boolean setBaseProperty(String key, Object value) {

    BeanMeta beanDef = BeanAccessor.getBeanMeta(this.getClass());
    if (beanDef.hasProperty(key)) {
      BeanProxy beanProxy = beanDef.getBeanProxy();
      beanProxy.setProperty(this, key,value);
      return  true;
    }
    return false;
  }


}

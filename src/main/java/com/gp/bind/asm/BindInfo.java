/*
 * Holds one class's bind result: its class, the BindKey built for it, a priority where -1 means
 * not bound, and whether the class carried the component annotation.
 */
package com.gp.bind.asm;

public class BindInfo implements Comparable<BindInfo> {
  private Class<?> clazz;
  private int priority = -1;
  private BindKey bindKey;
  protected boolean bindable = true;
  
  @Override
  public int compareTo(BindInfo o) {
    return Integer.compare(priority, o.priority);
  }

  public Class<?> getClazz() {
    return clazz;
  }

  public void setClazz(Class<?> clazz) {
    this.clazz = clazz;
  }
  public BindKey getBindKey() {
    return bindKey;
  }

  public void setBindKey(BindKey bindKey) {
    this.bindKey = bindKey;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public boolean isBindable() {
    return bindable;
  }
}

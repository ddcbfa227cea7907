/*
 * Identifies a binding by type name and key; match decides cycles on the inspection path, with
 * rules set by the scanner's strategy.
 */
package com.gp.bind.asm;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.gp.bind.BindScanner;

public class BindKey {
  private String key;
  private String type;
  
  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public BindKey(String type,String key) {
    this.type = type;
    // Null keys become empty, so match and equals treat a missing key and "" the same.
    this.key = Strings.nullToEmpty(key);
  }

  /**
   * Under STRTG_KEY two keys match on equal non-empty keys or equal types: ("A","x") and ("B","x")
   * match, while ("A","") and ("B","") do not. Otherwise only types count. This is looser than
   * equals, which needs both fields equal.
   */
  public boolean match(BindKey bindKey) {
    String strategy = BindScanner.instance().getStrategy();

    if(Objects.equal(strategy,BindScanner.STRTG_KEY)) {
      return ((!Strings.isNullOrEmpty(key) || !Strings.isNullOrEmpty(bindKey.key)) && Objects.equal(this.key,bindKey.key))
          || Objects.equal(this.type,bindKey.type);
    }
    return Objects.equal(this.type,bindKey.type);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof BindKey)) {
      return false;
    }
    BindKey that = (BindKey) other;
    return Objects.equal(this.key, that.key)
        && Objects.equal(this.type, that.type);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(key, type);
  }
  @Override
  public String toString() {
    // Empty parts print as "ukn", e.g. type "com.X" with an empty key gives "com.X:ukn".
    String type = Strings.isNullOrEmpty(this.type)? "ukn":this.type;
    String key = Strings.isNullOrEmpty(this.key)? "ukn":this.key;
    return type + ":" + key;
  }

  public static BindKey newKey(String type,String key) {
    return new BindKey(type,key);
  }
}

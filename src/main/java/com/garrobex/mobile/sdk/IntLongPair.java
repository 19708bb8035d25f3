/*
 * Holds a mutable boxed Integer and Long, either of which may be null.
 */
package com.garrobex.mobile.sdk;

public final class IntLongPair {
  public Integer intValue;
  public Long longValue;

  public IntLongPair(Integer intValue, Long longValue) {
    this.intValue = intValue;
    this.longValue = longValue;
  }
}

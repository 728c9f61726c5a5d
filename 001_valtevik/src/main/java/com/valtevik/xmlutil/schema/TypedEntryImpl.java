/*
 * Holds a schema type constant and a schema or sample URL string, both fixed at construction.
 */
package com.valtevik.xmlutil.schema;

public class TypedEntryImpl implements TypedEntry {

  private int type;
  private String value;

  public TypedEntryImpl(int type, String value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public String getValue() {
    return value;
  }

}

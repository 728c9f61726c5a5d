package com.valtevik.xmlutil.schema;

/**
 * The type for a schema or a sample URL.
 */
public interface TypedEntry {

  /**
   * @return The schema type.
   */
  int getType();

  /**
   * @return The schema URL or the sample URL.
   */
  String getValue();
}

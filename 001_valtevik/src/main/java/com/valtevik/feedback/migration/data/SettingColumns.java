package com.valtevik.feedback.migration.data;

/**
 * PARAMETER and VALUE name the key/value columns. INSTALL_DATE, MIN_VISIBLE_VERSION and PATH are
 * values of the parameter column, not columns.
 */
public class SettingColumns {
  /**
   * The parameter column.
   */
  public static final String PARAMETER = "parameter";
  /**
   * The value column.
   */
  public static final String VALUE = "value";
  
  /**
   * The product column.
   */
  public static final String PRODUCT = "product";
  
  /**
   * The version column.
   */
  public static final String VERSION = "version";
  
  /**
   * The name column.
   */
  public static final String NAME = "name";
  
  /**
   * installDate.
   */
  public static final String INSTALL_DATE = "installDate";
  
  /**
   * minVisibleVersion.
   */
  public static final String MIN_VISIBLE_VERSION = "minVisibleVersion";
  
  /**
   * path.
   */
  public static final String PATH = "path";
}

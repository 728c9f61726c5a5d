package com.valtevik.webhelp.feedback.security;

/**
 * Types of identifiers checked by the method security expressions.
 *
 */
public enum MethodSecurityIdType {

  /**
   * A site id.
   */
  SITE,

  /**
   * A version id.
   */
  VERSION,
  
  /**
   * A comment id.
   */
  COMMENT;
}

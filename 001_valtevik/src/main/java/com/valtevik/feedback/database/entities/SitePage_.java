/*
 * JPA static metamodel for SitePage. The persistence provider fills these typed attribute
 * references at startup, so criteria queries can name SitePage's fields without string literals.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SitePage.class)
public class SitePage_ {

  public static volatile SingularAttribute<SitePage, Long> id;
  public static volatile SingularAttribute<SitePage, String> relPath;

  public static volatile SingularAttribute<SitePage, String> title;
  public static volatile SingularAttribute<SitePage, String> wh_sourceRelPath;
  public static volatile SingularAttribute<SitePage, Version> version;
}

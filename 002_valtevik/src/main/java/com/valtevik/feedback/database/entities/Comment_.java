/*
 * Typed handles to seven attributes of Comment, so Criteria queries can name them without strings.
 * user and page are typed as entities, while referedComment is a plain Long.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for the Comment entity; the provider fills the fields at startup.
 */
@StaticMetamodel(Comment.class)
public class Comment_ {
  public static volatile SingularAttribute<Comment, Long> id;
  public static volatile SingularAttribute<Comment, User> user;
  public static volatile SingularAttribute<Comment, Long> referedComment;
  public static volatile SingularAttribute<Comment, Long> creationDate;
  public static volatile SingularAttribute<Comment, String> state;
  public static volatile SingularAttribute<Comment, SitePage> page;
  public static volatile SingularAttribute<Comment, String> blockElementId;
}

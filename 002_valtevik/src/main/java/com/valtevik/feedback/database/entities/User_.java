package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for the User entity; the provider fills the fields at startup.
 */
@StaticMetamodel(User.class)
public class User_ {
  public static volatile SingularAttribute<User, Integer> id;
  public static volatile SingularAttribute<User, String> name;
  public static volatile SingularAttribute<User, String> email;
  public static volatile SingularAttribute<User, UserDetails> userDetails;
  public static volatile SingularAttribute<User, Organization> organization;
}

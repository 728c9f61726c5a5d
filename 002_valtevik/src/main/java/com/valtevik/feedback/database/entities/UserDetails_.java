/*
 * A JPA static metamodel for UserDetails: each public static attribute names one persistent field
 * with its Java type, for type-checked Criteria queries. The fields are null until the persistence
 * provider fills them in at startup.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.sql.Timestamp;

/**
 * Static metamodel for UserDetails entity
 * 
 */
@StaticMetamodel(UserDetails.class)
public class UserDetails_ {
	/**
	 * Names must match the UserDetails field names exactly, e.g. date rather than the creationDate
	 * column.
	 */
	public static volatile SingularAttribute<UserDetails, Integer> id;
	public static volatile SingularAttribute<UserDetails, User> user;
	public static volatile SingularAttribute<UserDetails, String> company;
	public static volatile SingularAttribute<UserDetails, Timestamp> date;
	public static volatile SingularAttribute<UserDetails, String> avatarName;
	public static volatile SingularAttribute<UserDetails, String> applicationRole;
	public static volatile SingularAttribute<UserDetails, Timestamp> deletionDate;
}

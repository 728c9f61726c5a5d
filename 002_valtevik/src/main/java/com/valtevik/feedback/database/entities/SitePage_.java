/*
 * Static JPA metamodel for SitePage. The provider fills these fields when it starts, and criteria
 * queries use them as type-checked references to the attributes.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SitePage.class)
public class SitePage_ {

	public static volatile SingularAttribute<SitePage, Long>   id;

	public static volatile SingularAttribute<SitePage, String> relPath;
	public static volatile SingularAttribute<SitePage, String>      title;
	public static volatile SingularAttribute<SitePage, String> wh_sourceRelPath;
	public static volatile SingularAttribute<SitePage, Version>      version;

}

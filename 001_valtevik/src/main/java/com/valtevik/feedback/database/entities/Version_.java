/*
 * Static JPA metamodel for Version, used to name its attributes type-safely in Criteria queries.
 * The provider fills these static fields when the persistence unit starts, so they are null before
 * that. Each field's name must match the Version field it describes. installDate uses Long here
 * because metamodel attributes take wrapper types for primitives.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Version.class)
public class Version_ {
	
	public static volatile SingularAttribute<Version, Integer> versionId;
	
	
	public static volatile SingularAttribute<Version, Site> site;
	
	

public static volatile SingularAttribute<Version, String> version;

 
public static volatile SingularAttribute<Version, String> minVisibleVersion;

 
public static volatile SingularAttribute<Version, Boolean> olderVersions;

 
public static volatile SingularAttribute<Version, Boolean> allVersions;

 
public static volatile SingularAttribute<Version, Boolean> isDeleted;

 
public static volatile SingularAttribute<Version, Long> installDate;
public static volatile ListAttribute<Version, BaseUrl> baseURLs;
public static volatile SingularAttribute<Version, TextSearchIndex> searchIndex;
public static volatile SingularAttribute<Version, Boolean> textSearchEnabled;
public static volatile SingularAttribute<Version, String> textSearchLanguage;
public static volatile SingularAttribute<Version, Boolean> semanticSearchEnabled;
public static volatile SingularAttribute<Version, Boolean> feedbackComponentInstallationDebugModeEnabled;
 
}

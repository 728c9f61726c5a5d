/*
 * Static metamodel for Version: the JPA provider fills each attribute at startup, and criteria
 * queries use them to name Version's fields with checked types instead of strings.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Version.class)
public class Version_ {
    /**
     * These fields are null until the persistence unit has started, and they are volatile so
     * values set by the provider are visible to other threads.
     */
    public static volatile SingularAttribute<Version, Integer> versionId;
    public static volatile SingularAttribute<Version, Site> site;
    public static volatile SingularAttribute<Version, String> version;
    public static volatile SingularAttribute<Version, String> minVisibleVersion;
    public static volatile SingularAttribute<Version, Boolean> olderVersions;
    public static volatile SingularAttribute<Version, Boolean> allVersions;
    public static volatile SingularAttribute<Version, Boolean> isDeleted;
    /**
     * installDate is typed Long to match the primitive long field, because attribute types use the
     * wrapper class. Names follow the Java fields, so olderVersions maps to a differently named
     * column.
     */
    public static volatile SingularAttribute<Version, Long> installDate;
    public static volatile ListAttribute<Version, BaseUrl> baseURLs;
    public static volatile SingularAttribute<Version, TextSearchIndex> searchIndex;
    public static volatile SingularAttribute<Version, Boolean> textSearchEnabled;
    public static volatile SingularAttribute<Version, String> textSearchLanguage;
    public static volatile SingularAttribute<Version, Boolean> semanticSearchEnabled;
    public static volatile SingularAttribute<Version, Boolean> feedbackComponentInstallationDebugModeEnabled;
    public static volatile SingularAttribute<Version, Boolean> chatBotDebugModeEnabled;
    public static volatile SingularAttribute<Version, Boolean> chatBotEnabled;
    public static volatile SingularAttribute<Version, Boolean> searchSummaryEnabled;
}

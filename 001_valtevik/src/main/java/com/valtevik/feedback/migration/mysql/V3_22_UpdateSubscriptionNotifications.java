/*
 * Registers the MySQL version 3.22 migration with checksum 1004, delegating to
 * SubscriptionNotificationMigration, which takes no database type argument.
 */
package com.valtevik.feedback.migration.mysql;

import com.valtevik.feedback.migration.JavaMigrationAdapter;
import com.valtevik.feedback.migration.SubscriptionNotificationMigration;

import org.flywaydb.core.api.MigrationVersion;

/**
 * Updates the subscription notification period.
 */
public class V3_22_UpdateSubscriptionNotifications extends JavaMigrationAdapter {
  /**
   * The migration checksum.
   */
  public static final int MIGRATION_CHECKSUM = 1004;
  
  /**
   * Constructor.
   */
  public V3_22_UpdateSubscriptionNotifications() {
    // Version, description and migration object match the postgres class of this name; only the
    // checksum differs.
    super(MigrationVersion.fromVersion("3.22"), 
        "Update subscription notification period", 
        MIGRATION_CHECKSUM, new SubscriptionNotificationMigration());
  }
}

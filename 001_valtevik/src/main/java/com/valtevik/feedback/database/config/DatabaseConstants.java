package com.valtevik.feedback.database.config;

/**
 * Database configuration constants.
 * 
 *
 */
public final class DatabaseConstants {

  /**
   * Holds only constants; the private constructor prevents instances from outside the class.
   */
  private DatabaseConstants() {
  }
  
  /**
   * PostgreSQL JDBC driver class.
   */
  public static final String POSTGRES_DRIVER_CLASS = "org.postgresql.Driver";
  /**
   * PostgreSQL Dialect class used by Hibernate.
   */
  public static final String POSTGRES_DIALECT_CLASS = "org.hibernate.dialect.PostgreSQLDialect";
  /**
   * The package that structures the PostgreSQL scripts used to initialize Feedback application database.
   */
  public static final String POSTGRES_MIGRATION_PATH = "com/valtevik/feedback/migration/postgres/";
  
  /**
   * The location of sql files for PostgreSQL.
   * Do not modify unless the resources package is modified too.
   */
  public static final String POSTGRES_FLYWAY_LOCATION = "db/migration/postgres/";

  /**
   * MariaDB JDBC driver class.
   */
  public static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
  /**
   * MySQL JDBC driver class.
   */
  public static final String MYSQL_DRIVER_CLASS = "com.mysql.cj.jdbc.Driver";
  /**
   * MySQL Dialect class used by Hibernate.
   */
  public static final String MYSQL_DIALECT_CLASS = "org.hibernate.dialect.MySQLDialect";
  /**
   * The package that structures the scripts used for initializing the Feedback application database.
   */
  public static final String MYSQL_MIGRATION_PATH = "com/valtevik/feedback/migration/mysql/";
  
  /**
   * The location of sql files common for cloud and enterprise versions.
   * Do not modify unless the resources package is modified too.
   */
  public static final String MYSQL_COMMON_LOCATION = "db/migration/mysql/common/";
  
  /**
   * The location of sql files for cloud version.
   * Do not modify unless the resources package is modified too.
   */
  public static final String MYSQL_CLOUD_LOCATION = "db/migration/mysql/cloud/";
  
  /**
   * The location of sql files for enterprise version.
   * Do not modify unless the resources package is modified too.
   */
  public static final String MYSQL_ENTERPRISE_LOCATION = "db/migration/mysql/enterprise/";

  /**
   * Flyway table that has as rows the version from where the migration script has started.
   */
  public static final String FLYWAY_HISTORY_TABLE = "flyway_schema_history";

  /**
   * The {@value} property.
   */
  public static final String DATASOURCE_URL_PROPERTY = "feedback.datasource.url";
  
  /**
   * The {@value} property.
   */
  public static final String DATABASE_TYPE_PROPERTY = "feedback.database.type";
  
  /**
   * The {@value} property.
   */
  public static final String DATASOURCE_DATABASE_PROPERTY = "feedback.datasource.database";
  
  /**
   * The {@value} property.
   */
  public static final String DATASOURCE_USERNAME_PROPERTY = "feedback.datasource.username";
  
  /**
   * The {@value} property.
   */
  public static final String DATASOURCE_PASSWORD_PROPERTY = "feedback.datasource.password";
  
}

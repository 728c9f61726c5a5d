package com.valtevik.feedback.database.dbtype;

public final class DatabaseConstants {

  /**
   * Driver class for PostgreSQL database.
   */
  public static final String POSTGRES_DRIVER_CLASS = "org.postgresql.Driver";

  /**
   * Hibernate dialect class for PostgreSQL.
   */
  public static final String POSTGRES_DIALECT_CLASS = "org.hibernate.dialect.PostgreSQLDialect";

  /**
   * Directory to postgres migration files.
   */
  public static final String POSTGRES_MIGRATION_PACKAGE = "com/valtevik/feedback/migration/postgres/";

  /**
   * Location to the PostgreSQL migration files.
   */
  public static final String POSTGRES_MIGRATION_LOCATION = "db/migration/postgres/";

  /**
   * Driver class for MariaDB database.
   */
  public static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
  
  /**
   * Driver class for MySQL database.
   */
  public static final String MYSQL_DRIVER_CLASS = "com.mysql.cj.jdbc.Driver";

  /**
   * Hibernate dialect class for MySQL.
   */
  public static final String MYSQL_DIALECT_CLASS = "org.hibernate.dialect.MySQLDialect";

  /**
   * Directory to mysql migration files.
   */
  public static final String MYSQL_MIGRATION_PACKAGE = "com/valtevik/feedback/migration/mysql/";

  /**
   * Location to the common migration files.
   */
  public static final String MYSQL_COMMON_MIGRATION_LOCATION = "db/migration/mysql/common/";

  /**
   * Location to the cloud migration files.
   */
  public static final String MYSQL_CLOUD_MIGRATION_LOCATION = "db/migration/mysql/cloud/";

  /**
   * Location to the enterprise migration files.
   */
  public static final String MYSQL_ENTERPRISE_MIGRATION_LOCATION = "db/migration/mysql/enterprise/";

  /**
   * Flyway history table
   */
  public static final String FLYWAY_HISTORY_TABLE = "flyway_schema_history";

  /**
   * DB URL property name
   */
  public static final String DATASOURCE_URL_PROPERTY = "feedback.datasource.url";
  
  /**
   * Database type property name
   */
  public static final String DATABASE_TYPE_PROPERTY = "feedback.database.type";
  
  /**
   * Database name property.
   */
  public static final String DATASOURCE_DATABASE_PROPERTY = "feedback.datasource.database";
  
  /**
   * Username property.
   */
  public static final String DATASOURCE_USERNAME_PROPERTY = "feedback.datasource.username";
  
  /**
   * Password property.
   */
  public static final String DATASOURCE_PASSWORD_PROPERTY = "feedback.datasource.password";

  private DatabaseConstants() {
    // Hide implicit constructor.
  }
}

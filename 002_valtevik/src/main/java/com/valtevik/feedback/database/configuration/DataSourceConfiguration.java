package com.valtevik.feedback.database.configuration;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.text.MessageFormat;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * DataSource Configuration.
 * Used to create a datasource object for the database. The test datasource limits the maximum pool size and connection lifetime of the JDBC connection pool.
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.valtevik")
public class DataSourceConfiguration {

  /**
   * Maximum number of JDBC connections in the pool.
   */
  private static final int MAX_POOL_SIZE_TEST_DATASOURCE = 2;
  /**
   * Maximum lifetime of a connection in the pool(ms).
   */
  private static final int MAX_CONNECTION_LIFETIME_TEST_DATASOURCE = 30000;
  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceConfiguration.class);
  

  /**
   * Driver and dialect have no default, so start-up fails if DatabaseEnvironmentPostProcessor did
   * not add these keys to the environment.
   */
  @Value("${feedback.database.driver.class}")
  private String driverClass;
  
  @Value("${feedback.hibernate.dialect.class}")
  private String hibernateDialectClass;
  
  /**
   * Unlike driver and dialect, the URL, username and password keys have a default, so a missing
   * key does not stop start-up here.
   */
  @Value("${feedback.datasource.url: #{null}}")
  private String dbUrl;

  
  @Value("${feedback.datasource.username: #{null}}")
  private String username;

  @Value("${feedback.datasource.password: #{null}}")
  private String password;


  /**
   * Creates a datasource bean for every profile except test.
   * @return a hikari data source bean
   */
  @Bean ("dataSource")
  @Profile("!test")
  public DataSource dataSource() {
    // The guard avoids building the MessageFormat string when debug logging is off.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(MessageFormat.format("DB URL: {0}", dbUrl));
    }
    HikariConfig hikariConfig = new HikariConfig();
    hikariConfig.setJdbcUrl(dbUrl);
    hikariConfig.setUsername(username);
    hikariConfig.setPassword(password);
    hikariConfig.setDriverClassName(driverClass);

    return new HikariDataSource(hikariConfig);
  }
  
  /**
   * Creates a datasource bean for the test environment.
   * In the test environment, the maximum pool size and connection lifetime of the connection pool are limited.
   * 
   * @return a data source bean configured for the test environment
   */
  @Bean("dataSource")
  @Profile("test")
  public DataSource dataSourceTest() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(MessageFormat.format("DB URL: {0}", dbUrl));
    }
    HikariConfig hikariTestDatasourceConfig = new HikariConfig();
    hikariTestDatasourceConfig.setJdbcUrl(dbUrl);
    hikariTestDatasourceConfig.setUsername(username);
    hikariTestDatasourceConfig.setPassword(password);
    hikariTestDatasourceConfig.setDriverClassName(driverClass);
    // The pool is capped at 2 connections, and each connection is retired after 30000 ms, which is
    // 30 s.
    hikariTestDatasourceConfig.setMaximumPoolSize(MAX_POOL_SIZE_TEST_DATASOURCE);
    hikariTestDatasourceConfig.setMaxLifetime(MAX_CONNECTION_LIFETIME_TEST_DATASOURCE);
    
    return new HikariDataSource(hikariTestDatasourceConfig);
  }

  /**
   * Uses whichever dataSource bean the active profile created. Entities are scanned under
   * com.valtevik in the "feedback" persistence unit.
   */
  @Bean(name = "entityManagerFactory")
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(
      EntityManagerFactoryBuilder builder, DataSource dataSource) {
    LocalContainerEntityManagerFactoryBean factoryBean = builder.dataSource(dataSource)
        .packages("com.valtevik").persistenceUnit("feedback").build();
    factoryBean.setJpaVendorAdapter(createJpaVendorAdapter());
    return factoryBean;
  }

  private HibernateJpaVendorAdapter createJpaVendorAdapter() {
    HibernateJpaVendorAdapter hibernateJpaVendorAdapter = new HibernateJpaVendorAdapter();
    // The dialect comes from the environment entry set per database type.
    hibernateJpaVendorAdapter.setDatabasePlatform(hibernateDialectClass);
    return hibernateJpaVendorAdapter;
  }
  
  

}

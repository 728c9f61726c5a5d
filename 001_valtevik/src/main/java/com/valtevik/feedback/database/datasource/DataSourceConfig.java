/*
 * Builds the JDBC connection pool and the JPA entity manager factory from externally supplied
 * properties. Two beans share the name "dataSource" and the "test" profile chooses between them:
 * the non-test one keeps Hikari's pool defaults, while the test one limits the pool size and
 * connection lifetime. Whichever one is active is injected into entityManagerFactory. That factory
 * scans com.valtevik for entities under the persistence unit "feedback" and takes its Hibernate
 * dialect from configuration.
 */
package com.valtevik.feedback.database.datasource;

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
 * Repositories and entities are scanned across the whole com.valtevik package, not only this
 * module's packages.
 */
@Configuration
@EnableJpaRepositories(basePackages = "com.valtevik")
public class DataSourceConfig {
  
  /**
   * Used only by the test data source, so the test pool never holds more than two connections.
   */
  private static final int maxPoolSize = 2;
  /**
   * Hikari reads this in milliseconds, so each pooled test connection is retired after 30 seconds.
   */
  private static final int maxLifetime = 30000;

  private static final Logger logger = LoggerFactory.getLogger(DataSourceConfig.class); 

  @Value("${feedback.database.driver.class}")
  private String driverClassName;

  @Value("${feedback.hibernate.dialect.class}")
  private String hibernateDialect;

  /**
   * Unlike the driver and dialect properties, these three have a default, so a missing property
   * does not stop the value injection at startup.
   */
  @Value("${feedback.datasource.url: #{null}}")
  private String jdbcUrl;

  @Value("${feedback.datasource.username: #{null}}")
  private String username;

  @Value("${feedback.datasource.password: #{null}}")
  private String password;

  @Bean("dataSource")
  @Profile("!test")
  public DataSource dataSource() {
    // The guard skips building the formatted message when debug logging is off.
    if (logger.isDebugEnabled()) {
      logger.debug(MessageFormat.format("DB URL: {0}", jdbcUrl));
    }
    // No pool size or lifetime is set here, so Hikari's own defaults apply in every profile except
    // test.
    HikariConfig config = new HikariConfig();
    config.setJdbcUrl(jdbcUrl);
    config.setUsername(username);
    config.setPassword(password);
    config.setDriverClassName(driverClassName);

    return new HikariDataSource(config);
  }

  @Bean("dataSource")
  @Profile("test")
  public DataSource testDataSource() {
    if (logger.isDebugEnabled()) {
      logger.debug(MessageFormat.format("DB URL: {0}", jdbcUrl));
    }
    HikariConfig config = new HikariConfig();
    config.setJdbcUrl(jdbcUrl);
    config.setUsername(username);
    config.setPassword(password);
    config.setDriverClassName(driverClassName);
    // These two settings are the only difference from the non-test data source.
    config.setMaximumPoolSize(maxPoolSize);
    config.setMaxLifetime(maxLifetime);

    return new HikariDataSource(config);
  }

  @Bean("entityManagerFactory")
  public LocalContainerEntityManagerFactoryBean entityManagerFactory(EntityManagerFactoryBuilder builder,
      DataSource dataSource) {
    // The builder creates the factory bean for the active data source and scans com.valtevik for
    // entity classes.
    LocalContainerEntityManagerFactoryBean factoryBean = builder.dataSource(dataSource)
        .packages("com.valtevik").persistenceUnit("feedback")
        .build();

    // This is set after build(), so the adapter carrying the configured dialect is the one the
    // factory bean keeps.
    factoryBean
        .setJpaVendorAdapter(jpaVendorAdapter());
    return factoryBean;
  }

  private HibernateJpaVendorAdapter jpaVendorAdapter() {
    HibernateJpaVendorAdapter hibernateJpaVendorAdapter = new HibernateJpaVendorAdapter();
    // The dialect class name comes straight from feedback.hibernate.dialect.class.
    hibernateJpaVendorAdapter.setDatabasePlatform(hibernateDialect);
    return hibernateJpaVendorAdapter;
  }
}

package com.valtevik.feedback.database;

import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;

import org.flywaydb.core.Flyway;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;

/**
 * The program starts on PostgreSQL (feedback.postgres.url names the database, default the
 * feedback_test one): the postgres profile is picked, Flyway applies every migration and the
 * repositories work on the schema.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "feedback.datasource.url=${feedback.postgres.url:jdbc:postgresql://localhost:5432/feedback_test}",
        "feedback.database.type=postgres", "feedback.datasource.username=feedback",
        "feedback.datasource.password=feedback" })
class PostgresDatabaseStartTest {

  @Autowired
  private Environment environment;

  @Autowired
  private Flyway flyway;

  @Autowired
  private UsersRepository usersRepository;

  @Test
  void startsOnPostgresWithEveryMigrationAndWorkingRepositories() {
    MysqlDatabaseStartTest.assertStarted(environment, flyway, usersRepository, "postgres", "3.23");
  }
}

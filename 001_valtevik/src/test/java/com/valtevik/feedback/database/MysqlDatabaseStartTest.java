/*
 * Starts the whole program through its main method on a random port, with the default settings of
 * the test run. The shared assertStarted checks the profile, the migrations and the anonymous
 * user. The PostgreSQL test also calls it. A persistent login is then saved, read and deleted.
 */
package com.valtevik.feedback.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.feedback.database.entities.PersistentLogins;
import com.valtevik.feedback.database.repository.PersistentLoginsRepository;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;

import java.sql.Timestamp;

import org.flywaydb.core.Flyway;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.transaction.annotation.Transactional;

/**
 * The program starts on MariaDB: the mysql profile is picked, Flyway applies every migration and
 * the repositories work on the schema.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MysqlDatabaseStartTest {

  @Autowired
  private Environment environment;

  @Autowired
  private Flyway flyway;

  @Autowired
  private UsersRepository usersRepository;

  @Autowired
  private PersistentLoginsRepository persistentLoginsRepository;

  /**
   * A Spring test transaction is rolled back when the test ends, so the saved login does not stay
   * in the database.
   */
  @Test
  @Transactional
  void startsOnMariaDbWithEveryMigrationAndWorkingRepositories() {
    // 3.24 must be the newest applied migration on this database; the PostgreSQL test expects
    // 3.23.
    assertStarted(environment, flyway, usersRepository, "mysql", "3.24");

    // Series, organization id, email, token, and a time stamp 1000 ms after the epoch.
    persistentLoginsRepository.save(new PersistentLogins("series-1", "org-1", "reader@example.com", "token-1",
        new Timestamp(1000)));
    assertEquals("token-1", persistentLoginsRepository.findBySeries("series-1").getToken());
    // The deletion is by organization and email, not by series, yet it must remove the same row.
    persistentLoginsRepository.deleteByOrganizationIdAndEmail("org-1", "reader@example.com");
    assertNull(persistentLoginsRepository.findBySeries("series-1"));
  }

  /**
   * The database profile is active, no migration is left and the anonymous user that the program
   * reads is found.
   */
  static void assertStarted(Environment environment, Flyway flyway, UsersRepository usersRepository,
      String profile, String lastVersion) {
    assertTrue(environment.acceptsProfiles(Profiles.of(profile)));
    // An empty pending array means every known migration has been applied.
    assertEquals(0, flyway.info().pending().length);
    assertEquals(lastVersion, flyway.info().current().getVersion().getVersion());
    // The lookup is by email within the organization with this id.
    assertTrue(usersRepository.findByEmailAndOrganizationOrganizationId("anonymous@anonymous.com",
        "com.valtevik.feedback:internal").isPresent());
  }
}

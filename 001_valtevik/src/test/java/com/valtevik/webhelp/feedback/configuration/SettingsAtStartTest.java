/*
 * Checks how the application reads the config folder of its home path at start. The first test
 * uses the context started by the class annotation and checks that values from that folder reach
 * the settings bean and the mail sender. The second test copies the test home's config into a
 * temporary directory and breaks one file at a time. It then starts the application again through
 * main, with --feedback.home pointing at the copy, and expects the start to throw with a message
 * naming the missing file or property.
 */
package com.valtevik.webhelp.feedback.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mail.javamail.JavaMailSenderImpl;

import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;

/**
 * The settings of ${feedback.home}/config: a missing required file or property stops the start
 * with a message naming it; present values reach the beans that read them.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SettingsAtStartTest {

  /**
   * JUnit gives each test a new empty directory; copyTestHome fills its config folder.
   */
  @TempDir
  Path home;

  @Autowired
  FeedbackSettings settings;

  @Autowired
  JavaMailSenderImpl mailSender;

  @Test
  void valuesOfTheHomeFolderReachTheBeans() {
    assertEquals("sales@localhost.test", settings.getSalesAccountEmailAddress());
    assertEquals(Boolean.FALSE, settings.getRequirePlatformAdminUserRole());
    assertEquals("cloud", settings.getApplicationDistributionType());
    assertEquals("localhost", mailSender.getHost());
  }

  @Test
  void aMissingRequiredFileOrPropertyStopsTheStartNamingIt() throws Exception {
    // Each case starts from a full copy, so only the one broken file differs. REPLACE_EXISTING
    // restores the file the previous case deleted or overwrote.
    copyTestHome();
    Files.delete(home.resolve("config/feedback-oauth.properties"));
    assertTrue(startFailure().contains("Configuration file 'feedback-oauth.properties' is missing from '"
        + home + "/config/'"));

    copyTestHome();
    // Overwrites the mail file with a port only, so the host property is absent.
    Files.writeString(home.resolve("config/feedback-mail.properties"), "spring.mail.port=3025\n");
    assertEquals("Property 'spring.mail.host' is missing from feedback-mail.properties.", startFailure());

    copyTestHome();
    // With SSL enabled and no key store given, the expected message names the key-store property
    // as the one that stops the start.
    Files.writeString(home.resolve("config/feedback-server.properties"),
        "http.port=0\nhttps.port=0\nserver.ssl.enabled=true\n");
    assertEquals("Property 'server.ssl.key-store' is missing from " + home + "\\config\\feedback-server.properties.",
        startFailure());
  }

  /**
   * Runs main in this JVM with the temporary home as a command-line argument. The start must fail
   * with a RuntimeException, and its message is returned for exact or partial comparison.
   */
  private String startFailure() {
    Throwable failure = assertThrows(RuntimeException.class,
        () -> FeedBackApp.main(new String[] {"--feedback.home=" + home}));
    return failure.getMessage();
  }

  private void copyTestHome() throws Exception {
    Path config = Files.createDirectories(home.resolve("config"));
    // The source is the config folder of the home named by the test JVM's feedback.home system
    // property.
    Path testConfig = Path.of(System.getProperty("feedback.home"), "config");
    try (Stream<Path> files = Files.list(testConfig)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Files.copy(file, config.resolve(file.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}

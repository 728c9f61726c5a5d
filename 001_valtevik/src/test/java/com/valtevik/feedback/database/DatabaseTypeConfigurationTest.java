/*
 * Runs the database initializer straight on a bare application context, with no application
 * started, to check the two ways a database type can stop the start. Each case has its own
 * exception type and exact message. The helper fills an environment with only the needed settings
 * and leaves out the type when it is given null.
 */
package com.valtevik.feedback.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valtevik.feedback.database.config.DatabaseConfigurationException;
import com.valtevik.webhelp.feedback.configuration.ConfigurationException2;
import com.valtevik.webhelp.feedback.configuration.DatabaseInitializer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.AbstractEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * A wrong or missing database type stops the start, in the initializer that runs before any bean,
 * with the code's own message.
 */
class DatabaseTypeConfigurationTest {

  @Test
  void wrongOrMissingDatabaseTypeStopsTheStart() {
    // "oracle" is set but is not among the supported types.
    RuntimeException wrong = assertThrows(DatabaseConfigurationException.class, () -> initialize("oracle"));
    assertEquals("Database type not supported.", wrong.getMessage());

    // The expected path begins with the feedback.home value "/home" that initialize sets.
    RuntimeException missing = assertThrows(ConfigurationException2.class, () -> initialize(null));
    assertEquals("Property 'feedback.database.type' is missing from /home\\config\\feedback-database.properties",
        missing.getMessage());
  }

  private static void initialize(String databaseType) {
    Map<String, Object> settings = new HashMap<>();
    settings.put("feedback.home", "/home");
    settings.put("feedback.datasource.url", "jdbc:mysql://localhost:3306/feedback");
    settings.put("feedback.datasource.username", "feedback");
    settings.put("feedback.datasource.password", "feedback");
    // For null the key is left out entirely, so the property is missing rather than set to an
    // empty value.
    if (databaseType != null) {
      settings.put("feedback.database.type", databaseType);
    }
    // Only these settings: the system properties of the test run do not reach the initializer.
    AbstractEnvironment environment = new AbstractEnvironment() { };
    // addFirst gives this source the highest precedence in the environment.
    environment.getPropertySources().addFirst(new MapPropertySource("settings", settings));
    GenericApplicationContext context = new GenericApplicationContext();
    context.setEnvironment(environment);
    // Any exception comes straight out of this call, since no Spring application wraps it.
    new DatabaseInitializer().initialize(context);
  }
}

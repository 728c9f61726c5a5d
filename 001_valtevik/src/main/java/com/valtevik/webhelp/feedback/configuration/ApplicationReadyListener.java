/*
 * Under the integration-test and perfomance-test profiles, this listener creates an empty
 * application.ready file in the working directory once Spring Boot reports that the application is
 * ready. The file signals that startup has finished.
 */
package com.valtevik.webhelp.feedback.configuration;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile({"integration-test", "perfomance-test"})
@Component
public class ApplicationReadyListener implements ApplicationListener<ApplicationReadyEvent> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationReadyListener.class);

  @Override
  public void onApplicationEvent(ApplicationReadyEvent event) {
    try {
      File f = new File("application.ready");
      // A file left from an earlier run stays as it is. A failure to create the file only logs a
      // warning and never stops startup.
      if(!f.exists()) {
        if(!f.createNewFile()) {
          LOGGER.warn("Cannot write 'application.ready' file.");
        }
      }
    } catch (IOException e) {
      LOGGER.warn("Cannot write 'application.ready' file.", e);
    }
  }
}

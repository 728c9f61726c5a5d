package com.valtevik.webhelp.feedback.configuration;

import jakarta.servlet.MultipartConfigElement;

import org.springframework.boot.autoconfigure.web.servlet.MultipartAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Enable Multipart support.
 *
 */
@Configuration
public class MultipartConfiguration extends MultipartAutoConfiguration {

    /**
     * Spring Boot's multipart properties are handed to the auto-configuration unchanged.
     */
    public MultipartConfiguration(MultipartProperties multipartProperties) {
      super(multipartProperties);
    }

    /**
     * Location to store files.
     */
    private static final String LOCATION = "";

    /**
     * The size threshold in bytes after which files will be written to disk.
     */
    private static final int FILE_SIZE_THRESHOLD = 0;

    /**
     * Max file size in bytes, -1 for no limit.
     */
    private static final int MAX_FILE_SIZE = -1;
    /**
     * Max request size in bytes, -1 for no limit.
     */
    private static final int MAX_REQUEST_SIZE = -1;

    public MultipartConfigElement multipartConfigElement() {
      // The constructor order is location, max file size, max request size, then threshold. -1
      // removes both size caps, and a threshold of 0 writes every part to disk.
      return new MultipartConfigElement(LOCATION, MAX_FILE_SIZE, MAX_REQUEST_SIZE, FILE_SIZE_THRESHOLD); 
    }
}

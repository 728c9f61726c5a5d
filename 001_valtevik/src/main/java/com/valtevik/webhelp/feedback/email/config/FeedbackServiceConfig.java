package com.valtevik.webhelp.feedback.email.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Mail settings, read from the file under feedback.home: the spring.mail.* properties there set up
 * the mail sender.
 */
@Configuration
@PropertySource("file:${feedback.home}/config/feedback-mail.properties")
public class FeedbackServiceConfig {
}

package com.valtevik.webhelp.feedback.email.config;

import com.valtevik.webhelp.feedback.mail.MailConfiguration;
import com.valtevik.webhelp.feedback.messaging.MessagingConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration of the notification services: the mail settings and the event messaging.
 */
@Configuration
@Import({MailConfiguration.class, MessagingConfiguration.class})
public class FeedbackServiceConfig {
}

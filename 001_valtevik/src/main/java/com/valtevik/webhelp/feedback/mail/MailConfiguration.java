package com.valtevik.webhelp.feedback.mail;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Mail configuration: loads the mail settings (spring.mail.host, spring.mail.port,
 * feedback.email.sender) from the home folder, so that they reach the mail sender and the e-mail
 * builders.
 */
@Configuration
@PropertySource("file:${feedback.home}/config/feedback-mail.properties")
public class MailConfiguration {
}

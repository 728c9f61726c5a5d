package com.valtevik.webhelp.feedback.messaging;

import org.springframework.context.annotation.Configuration;

/**
 * Configuration of the event messaging: the events are published through the application event
 * multicaster of the application configuration and reach the notification listeners found by the
 * component scan.
 */
@Configuration
public class MessagingConfiguration {
}

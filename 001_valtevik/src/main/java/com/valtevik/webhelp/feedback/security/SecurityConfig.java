package com.valtevik.webhelp.feedback.security;

import org.springframework.context.annotation.Configuration;

/**
 * Web security configuration of the program, imported by ApplicationConfig.
 */
@Configuration
public class SecurityConfig {
}

package com.valtevik.webhelp.feedback.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.user.UserService;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * LDAP sign-in against an in-memory directory: a directory user signs in and joins the organization
 * as a member, a wrong password is refused.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"feedback.ldap.enabled=true",
        "feedback.ldap.server-url=ldap://127.0.0.1:9131/dc=example,dc=com", "feedback.ldap.user-search-filter=(mail={0})",
        "feedback.ldap.email-attribute=mail", "feedback.ldap.name-attribute=cn"})
class LdapSignInTest extends SignedInOwnerTest {

  @Autowired
  UserService users;

  // Started in a static initializer, so the directory listens before any test of the class runs; a
  // start failure is wrapped in IllegalStateException and fails class initialization.
  private static final InMemoryDirectoryServer DIRECTORY = start();

  private static InMemoryDirectoryServer start() {
    try {
      InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
      // The port must match the one in feedback.ldap.server-url above.
      config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 9131));
      InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
      // The base entry has to exist before the user entry below it can be added.
      server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
      // The mail value is what the (mail={0}) filter matches against the submitted email, and cn
      // becomes the name through feedback.ldap.name-attribute.
      server.add("dn: uid=reader,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: reader", "cn: Directory Reader",
          "sn: Reader", "mail: reader@ldap.test", "userPassword: Ldap-pass1");
      server.startListening();
      return server;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @AfterAll
  static void stop() {
    // Passing true also closes any open client connections while stopping.
    DIRECTORY.shutDown(true);
  }

  @Test
  @SuppressWarnings("rawtypes")
  void directoryUserSignsInAndWrongPasswordIsRefused() {
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    // An anonymous session with a CSRF token, reused for both login attempts.
    HttpHeaders form = session(http.getForEntity("/api/token", Map.class), null);
    form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    // The fields end with "password=", so each attempt appends its own password.
    String fields = "organizationId=" + organizationId + "&email=reader@ldap.test&password=";
    ResponseEntity<String> wrong = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(fields + "wrong", form), String.class);
    assertTrue(wrong.getHeaders().getLocation().toString().endsWith("/login#error"), wrong.getHeaders().getLocation().toString());

    ResponseEntity<String> login = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(fields + "Ldap-pass1", form),
        String.class);
    assertEquals(HttpStatus.FOUND, login.getStatusCode());
    // A successful sign-in redirects to a Location without a fragment, which tells it apart from
    // the /login#error redirect of the failed attempt.
    assertTrue(!login.getHeaders().getLocation().toString().contains("#"), login.getHeaders().getLocation().toString());
    // The directory user exists in the organization only after signing in, so this shows sign-in
    // added the member.
    assertTrue(users.userExists("reader@ldap.test", organizationId));
  }
}

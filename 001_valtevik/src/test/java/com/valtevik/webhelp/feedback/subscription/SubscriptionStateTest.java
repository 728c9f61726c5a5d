package com.valtevik.webhelp.feedback.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.user.UserService;

import jakarta.mail.internet.MimeMessage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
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
 * The subscription state of a signed-in owner's organization: plans, trial switch, status,
 * page-view status, owner-notified, changing and starting a trial, and the checkout redirects.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SubscriptionStateTest {

  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(
      new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

  @Autowired
  TestRestTemplate template;

  @Autowired
  OrganizationSubscriptionRepository subscriptions;

  @Autowired
  OrganizationRepository organizations;

  @Autowired
  UserService users;

  TestRestTemplate http;
  HttpHeaders session;
  Integer userId;

  @Test
  void ownerReadsAndChangesTheTrial() throws Exception {
    String org = signIn(false);
    assertTrue(get("/api/subscription/plans").contains("\"id\":\"TEAM_12\""));
    assertEquals("{\"STARTER_AI_12\":true,\"TEAM_AI_12\":true,\"BUSINESS_AI_12\":true}",
        get("/api/subscription/plans/trial/switch"));
    assertTrue(get("/api/subscription/status").contains("\"usedSitesNumber\":0,\"availableSitesTotal\":\"1\""));
    assertTrue(get("/api/subscription/status/page-views").startsWith("{\"usedPageViews\":0,"));
    assertEquals("false", get("/api/subscription/owner-notified"));
    call(HttpMethod.PUT, "/api/subscription/owner-notified?ownerNotified=true", null);
    assertEquals("true", get("/api/subscription/owner-notified"));
    assertTrue(call(HttpMethod.PUT, "/api/subscription/trial/change", "TEAM_AI_12").getBody()
        .contains("\"id\":\"TEAM_AI_12\""));
    assertTrue(get("/api/subscription").contains("\"trial\":true"));

    // An organization without a subscription starts a trial.
    subscriptions.delete(subscriptions.findByOrganizationId(
        organizations.findByOrganizationId(org).get().getId()).get());
    String started = call(HttpMethod.POST, "/api/subscription/trial/start",
        "{\"subscriptionPlan\":\"BUSINESS_AI_12\",\"notifications\":{\"releaseNotifications\":true}}").getBody();
    assertTrue(started.contains("\"id\":\"BUSINESS_AI_12\"") && started.contains("\"trial\":true"), started);
  }

  @Test
  void checkoutSendsTheBrowserToTheBillingPageWithSignedParameters() throws Exception {
    signIn(false);
    ResponseEntity<String> subscribe = call(HttpMethod.GET, "/checkout/subscribe?plan=TEAM_12", null);
    assertEquals(HttpStatus.FOUND, subscribe.getStatusCode());
    String location = subscribe.getHeaders().getLocation().toString();
    assertTrue(location.contains("/checkout/buy?return-url=") && location.contains("prod=FB-TEAM-12")
        && location.matches(".*&signature=[0-9a-f]{64}&.*"), location);
    // A trial can't be renewed or upgraded, and a return without the signature is refused.
    for (String path : new String[] {"/checkout/renew", "/checkout/upgrade?plan=BUSINESS_12",
        "/checkout/return/subscribe?PROD=FB-TEAM-12&REFNO=1"}) {
      assertTrue(call(HttpMethod.GET, path, null).getHeaders().getLocation().toString().endsWith("/error"), path);
    }
  }

  @Test
  void platformAdminListsAndUpdatesSubscriptions() throws Exception {
    String org = signIn(true);
    try {
      String list = get("/api/subscriptions?pageNr=0&limit=5&searchText=" + org);
      assertTrue(list.contains("\"organizationId\":\"" + org + "\"") && list.contains("\"status\":\"TRIAL\""), list);
      String update = "{\"commitMessage\":\"paid by wire\",\"subscriptionDTO\":{\"organizationId\":\"" + org
          + "\",\"planId\":\"BUSINESS_12\",\"status\":\"PAID\",\"startDate\":1797482913972,\"endDate\":1829018913972}}";
      assertTrue(call(HttpMethod.PUT, "/api/subscription", update).getBody().contains("\"planId\":\"BUSINESS_12\""));
      String current = get("/api/subscription");
      assertTrue(current.contains("\"id\":\"BUSINESS_12\"") && current.contains("\"expirationDate\":1829018913972")
          && current.contains("\"trial\":false"), current);
    } finally {
      // A fresh install has a single platform admin, which the scheduled tasks look up.
      UserDetails details = users.getUserById(userId).getUserDetails();
      details.setApplicationRole("ROLE_USER");
      users.saveUserDetails(details);
    }
  }

  /** Registers an owner, confirms the address from the mail and signs in; answers the organization. */
  @SuppressWarnings("rawtypes")
  private String signIn(boolean platformAdmin) throws Exception {
    http = template.withRedirects(Redirects.DONT_FOLLOW);
    String org = "subs" + System.nanoTime();
    session = token(null);
    session.setContentType(MediaType.APPLICATION_JSON);
    String owner = "{\"name\":\"Owner\",\"password\":\"Secret-pass1\",\"email\":\"" + org
        + "@sites.test\",\"organizationId\":\"" + org + "\"}";
    ResponseEntity<Map> registered = http.postForEntity("/user/registration", new HttpEntity<>(owner, session), Map.class);
    assertEquals(HttpStatus.OK, registered.getStatusCode());
    if (platformAdmin) {
      userId = (Integer) registered.getBody().get("userId");
      UserDetails details = users.getUserById(userId).getUserDetails();
      details.setApplicationRole("ROLE_APPLICATION_ADMIN");
      users.saveUserDetails(details);
    }
    assertTrue(mail.waitForIncomingEmail(10000, 1));
    String confirm = null;
    for (MimeMessage message : mail.getReceivedMessages()) {
      Matcher m = Pattern.compile("confirm\\?token=([A-Za-z0-9._-]+)").matcher(GreenMailUtil.getBody(message));
      if (GreenMailUtil.getAddressList(message.getAllRecipients()).contains(org) && m.find()) {
        confirm = m.group(1);
      }
    }
    http.getForEntity("/user/registration/confirm?token=" + confirm, String.class);
    HttpHeaders form = token(null);
    form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    ResponseEntity<String> login = http.postForEntity("/login", new HttpEntity<>("organizationId=" + org + "&email="
        + org + "@sites.test&password=Secret-pass1", form), String.class);
    assertTrue(login.getHeaders().getLocation().toString().endsWith("/"), login.getHeaders().getLocation().toString());
    String cookie = login.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
    session = token(cookie != null ? cookie.split(";")[0] : form.getFirst(HttpHeaders.COOKIE));
    session.setContentType(MediaType.APPLICATION_JSON);
    return org;
  }

  @SuppressWarnings("rawtypes")
  private HttpHeaders token(String cookie) {
    HttpHeaders headers = new HttpHeaders();
    if (cookie != null) {
      headers.add(HttpHeaders.COOKIE, cookie);
    }
    ResponseEntity<Map> token = http.exchange("/api/token", HttpMethod.GET, new HttpEntity<>(headers), Map.class);
    if (cookie == null) {
      headers.add(HttpHeaders.COOKIE, token.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0]);
    }
    headers.add("X-CSRF-TOKEN", (String) token.getBody().get("token"));
    return headers;
  }

  private ResponseEntity<String> call(HttpMethod method, String path, String body) {
    return http.exchange(path, method, new HttpEntity<>(body, session), String.class);
  }

  private String get(String path) {
    ResponseEntity<String> answer = call(HttpMethod.GET, path, null);
    assertEquals(HttpStatus.OK, answer.getStatusCode(), path + " " + answer.getBody());
    return answer.getBody();
  }
}

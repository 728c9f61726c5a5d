/*
 * Tests read and change the subscription of the organization that SignedInOwnerTest creates. They
 * go through the get and call helpers, and get asserts 200 before it returns the body. The
 * BeforeEach replaces the inherited client with one that does not follow redirects, so checkout
 * answers arrive as 302 with a Location. The trial test runs in a fixed order: it reads the
 * defaults, flips owner-notified, and changes the trial plan. It then deletes the subscription row
 * through the repositories, so trial/start acts on an organization without a subscription. The
 * admin test raises the owner's role, signs in again, and restores the role in finally.
 */
package com.valtevik.webhelp.feedback.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionRepository;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.user.UserService;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The subscription state of a signed-in owner's organization: plans, trial switch, status,
 * page-view status, owner-notified, changing and starting a trial, and the checkout redirects.
 */
class SubscriptionStateTest extends SignedInOwnerTest {

  /**
   * Used to remove the organization's subscription row directly.
   */
  @Autowired
  OrganizationSubscriptionRepository subscriptions;

  /**
   * Maps the organization's id string to the database id that the subscription lookup needs.
   */
  @Autowired
  OrganizationRepository organizations;

  @Autowired
  UserService users;

  /** The checkout answers are redirects, which the calls keep. */
  @BeforeEach
  void keepRedirects() {
    http = http.withRedirects(Redirects.DONT_FOLLOW);
  }

  @Test
  void ownerReadsAndChangesTheTrial() throws Exception {
    assertTrue(get("/api/subscription/plans").contains("\"id\":\"TEAM_12\""));
    // Every AI plan is offered as a target for the trial switch.
    assertEquals("{\"STARTER_AI_12\":true,\"TEAM_AI_12\":true,\"BUSINESS_AI_12\":true}",
        get("/api/subscription/plans/trial/switch"));
    // A new organization has used 0 of its 1 available site; the total is sent as a string.
    assertTrue(get("/api/subscription/status").contains("\"usedSitesNumber\":0,\"availableSitesTotal\":\"1\""));
    assertTrue(get("/api/subscription/status/page-views").startsWith("{\"usedPageViews\":0,"));
    assertEquals("false", get("/api/subscription/owner-notified"));
    // The flag is passed as a query parameter with no body.
    call(HttpMethod.PUT, "/api/subscription/owner-notified?ownerNotified=true", null);
    assertEquals("true", get("/api/subscription/owner-notified"));
    // The new trial plan id is sent as the request body.
    assertTrue(call(HttpMethod.PUT, "/api/subscription/trial/change", "TEAM_AI_12").getBody()
        .contains("\"id\":\"TEAM_AI_12\""));
    assertTrue(get("/api/subscription").contains("\"trial\":true"));

    // An organization without a subscription starts a trial.
    subscriptions.delete(subscriptions.findByOrganizationId(
        organizations.findByOrganizationId(organizationId).get().getId()).get());
    String started = call(HttpMethod.POST, "/api/subscription/trial/start",
        "{\"subscriptionPlan\":\"BUSINESS_AI_12\",\"notifications\":{\"releaseNotifications\":true}}").getBody();
    assertTrue(started.contains("\"id\":\"BUSINESS_AI_12\"") && started.contains("\"trial\":true"), started);
  }

  @Test
  void checkoutSendsTheBrowserToTheBillingPageWithSignedParameters() throws Exception {
    ResponseEntity<String> subscribe = call(HttpMethod.GET, "/checkout/subscribe?plan=TEAM_12", null);
    assertEquals(HttpStatus.FOUND, subscribe.getStatusCode());
    String location = subscribe.getHeaders().getLocation().toString();
    // The signature query value must be 64 lowercase hex characters, the length of a SHA-256
    // digest in hex.
    assertTrue(location.contains("/checkout/buy?return-url=") && location.contains("prod=FB-TEAM-12")
        && location.matches(".*&signature=[0-9a-f]{64}&.*"), location);
    // A trial can't be renewed or upgraded, and a return without the signature is refused.
    for (String path : new String[] {"/checkout/renew", "/checkout/upgrade?plan=BUSINESS_12",
        "/checkout/return/subscribe?PROD=FB-TEAM-12&REFNO=1"}) {
      // Every one of these paths redirects to a URL ending in /error.
      assertTrue(call(HttpMethod.GET, path, null).getHeaders().getLocation().toString().endsWith("/error"), path);
    }
  }

  @Test
  void platformAdminListsAndUpdatesSubscriptions() throws Exception {
    // The role is read at sign-in: the owner becomes a platform admin and signs in again.
    UserDetails details = users.findUserByEmail(organizationId + "@sites.test", organizationId).get().getUserDetails();
    details.setApplicationRole("ROLE_APPLICATION_ADMIN");
    users.saveUserDetails(details);
    headers = signIn(organizationId + "@sites.test", session(http.getForEntity("/api/token", Map.class), null));
    try {
      // Asks for the first page, with at most five rows, filtered by this organization's id.
      String list = get("/api/subscriptions?pageNr=0&limit=5&searchText=" + organizationId);
      assertTrue(list.contains("\"organizationId\":\"" + organizationId + "\"")
          && list.contains("\"status\":\"TRIAL\""), list);
      // The update sets a paid BUSINESS_12 plan with start and end times in epoch milliseconds.
      String update = "{\"commitMessage\":\"paid by wire\",\"subscriptionDTO\":{\"organizationId\":\"" + organizationId
          + "\",\"planId\":\"BUSINESS_12\",\"status\":\"PAID\",\"startDate\":1797482913972,\"endDate\":1829018913972}}";
      assertTrue(call(HttpMethod.PUT, "/api/subscription", update).getBody().contains("\"planId\":\"BUSINESS_12\""));
      String current = get("/api/subscription");
      // The end time given in the update becomes the subscription's expirationDate, and the trial
      // flag is cleared.
      assertTrue(current.contains("\"id\":\"BUSINESS_12\"") && current.contains("\"expirationDate\":1829018913972")
          && current.contains("\"trial\":false"), current);
    } finally {
      // A fresh install has a single platform admin, which the scheduled tasks look up.
      details.setApplicationRole("ROLE_USER");
      users.saveUserDetails(details);
    }
  }

  /**
   * Sends every body as JSON.
   */
  private ResponseEntity<String> call(HttpMethod method, String path, String body) {
    return call(method, path, body, MediaType.APPLICATION_JSON);
  }

  /**
   * Fails with the path and body in the message when the answer is not 200.
   */
  private String get(String path) {
    ResponseEntity<String> answer = call(HttpMethod.GET, path, null);
    assertEquals(HttpStatus.OK, answer.getStatusCode(), path + " " + answer.getBody());
    return answer.getBody();
  }
}

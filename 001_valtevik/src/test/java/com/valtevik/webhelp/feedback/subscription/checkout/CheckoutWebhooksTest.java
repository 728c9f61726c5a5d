/*
 * Tests post form-encoded notifications to the checkout endpoints of a program started with the
 * cloud profile. The licence-change test first creates its own organization and a seven-day
 * STARTER_12 trial through the repositories. It builds the notification fields in an
 * insertion-ordered map, whose external customer reference is a token holding the organization's
 * database id. It posts the fields with an all-zero signature, then with one that hmac computes
 * over the other values in that same order. Finally it reads the newest subscription back to check
 * its plan, status, end date and licence reference.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The 2Checkout licence change notification: a signed one turns the organization's trial into
 * the paid plan and is answered with the signed receipt; a wrong signature is refused.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("cloud")
class CheckoutWebhooksTest {

  /** The secret key of the test home's 2checkout.properties. */
  private static final String SECRET_KEY = "local-ipn-lcn-secret-key";

  /**
   * Posts to the randomly chosen port of the running program.
   */
  @Autowired
  TestRestTemplate http;

  @Autowired
  OrganizationRepository organizations;

  @Autowired
  OrganizationSubscriptionRepository subscriptions;

  /**
   * Encodes the token that carries the organization's database id.
   */
  @Autowired
  TokenManager tokens;

  @Test
  void signedLicenceChangeActivatesThePlanAndAWrongSignatureIsRefused() throws Exception {
    // A random UUID keeps the organization id unique for every run.
    Organization org = organizations.save(new Organization(UUID.randomUUID().toString(), "Checkout test",
        null, null, null, null, null, "active", null, null));
    OrganizationSubscription trial = new OrganizationSubscription();
    trial.setOrganization(org);
    trial.setPlan(SubscriptionPlan.STARTER_12);
    trial.setStatus(SubscriptionPlanStatus.TRIAL);
    trial.setStartDate(System.currentTimeMillis());
    // 7 * 86400000 ms is seven days after the start.
    trial.setEndDate(System.currentTimeMillis() + 7 * 86400000L);
    subscriptions.save(trial);
    // LinkedHashMap keeps insertion order, which both the form fields and the signed value
    // sequence follow.
    Map<String, String> lcn = new LinkedHashMap<>();
    lcn.put("ORIGINAL_ORDER_REFERENCE", "7001");
    lcn.put("LAST_ORDER_REFERENCE", "7001");
    lcn.put("LICENSE_PRODUCT_CODE", "FB-TEAM-12");
    lcn.put("AVANGATE_CUSTOMER_REFERENCE", "9001");
    lcn.put("EXTERNAL_CUSTOMER_REFERENCE",
        tokens.encodeToken(TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION_DB_ID, org.getId())));
    lcn.put("LICENSE_PRODUCT", "1000002");
    lcn.put("LICENSE_CODE", "LIC-7001");
    lcn.put("RECURRING", "1");
    lcn.put("START_DATE_TIME", "2026-01-01 10:00:00");
    lcn.put("EXPIRATION_DATE_TIME", "2027-01-01 10:00:00");
    lcn.put("EXPIRATION_DATE", "2027-01-01");
    lcn.put("TIMEZONE_OFFSET", "+00:00");
    lcn.put("STATUS", "ACTIVE");
    lcn.put("EXPIRED", "0");
    lcn.put("DISABLED", "0");

    // A signature of 64 '0' characters is posted first and must be refused.
    lcn.put("SIGNATURE_SHA2_256", "0".repeat(64));
    ResponseEntity<String> refused = post(lcn);
    assertEquals(HttpStatus.BAD_REQUEST, refused.getStatusCode(), refused.toString());
    assertTrue(refused.getBody().contains("The signatures do not match"), refused.getBody());

    // The signature is removed before hashing, so it is not among the signed values, and then put
    // back as the last field.
    lcn.remove("SIGNATURE_SHA2_256");
    lcn.put("SIGNATURE_SHA2_256", hmac(lcn.values().toArray(new String[0])));
    ResponseEntity<String> accepted = post(lcn);
    assertEquals(HttpStatus.OK, accepted.getStatusCode(), accepted.toString());
    // The accepted notification is answered with a receipt that starts with a sig element naming
    // sha256.
    assertTrue(accepted.getBody().startsWith("<sig algo=\"sha256\" date=\""), accepted.getBody());

    // The newest subscription by start date is the one the notification left active.
    OrganizationSubscription subscription = subscriptions.findFirstByOrganizationIdOrderByStartDateDesc(org.getId()).get();
    assertEquals(SubscriptionPlan.TEAM_12, subscription.getPlan());
    assertEquals(SubscriptionPlanStatus.PAID, subscription.getStatus());
    assertEquals(1798797600000L, subscription.getEndDate());
    // The licence code becomes the stored subscription reference.
    assertEquals("LIC-7001", subscription.getAvangateSubscriptionDetails().getSubscriptionReference());
  }

  @Test
  void instantPaymentNotificationWithAWrongSignatureIsRefused() {
    // The payment notification endpoint refuses a zero signature with the same message.
    ResponseEntity<String> refused = post("/checkout/ipn", Map.of("REFNO", "7002", "ORDERSTATUS", "COMPLETE",
        "SIGNATURE_SHA2_256", "0".repeat(64)));
    assertEquals(HttpStatus.BAD_REQUEST, refused.getStatusCode(), refused.toString());
    assertTrue(refused.getBody().contains("The signatures do not match"), refused.getBody());
  }

  private ResponseEntity<String> post(Map<String, String> params) {
    return post("/checkout/lcn", params);
  }

  private ResponseEntity<String> post(String path, Map<String, String> params) {
    LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
    // Each map entry becomes one form field, in the map's order.
    params.forEach(form::add);
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    return http.postForEntity(path, new HttpEntity<>(form, headers), String.class);
  }

  /** HMAC SHA-256 of the values but the signature, each led by its length in UTF-8 bytes. */
  private static String hmac(String... values) throws Exception {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      // Each value is preceded by its UTF-8 byte length, so "7001" becomes "47001" and
      // "FB-TEAM-12" becomes "10FB-TEAM-12". For non-ASCII text the count is in bytes, not
      // characters.
      text.append(values[i].getBytes(StandardCharsets.UTF_8).length).append(values[i]);
    }
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    StringBuilder hex = new StringBuilder();
    for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
      // %02x prints each byte as two lowercase hex digits, with negative bytes read as unsigned,
      // so the 32-byte digest gives 64 characters.
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}

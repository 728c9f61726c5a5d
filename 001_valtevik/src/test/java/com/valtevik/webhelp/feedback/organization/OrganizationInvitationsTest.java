/*
 * Drives the organization REST API as the signed-in owner through the inherited call helper, and
 * inspects the inherited mail server. The invitation test validates and sends an invitation, finds
 * it in the invited-users list, resends it, and expects two mails to the guest that mention the
 * organization. It then cancels the invitation, expects 400 on a second cancel, and finds an empty
 * list. The rename test checks the member count, renames the organization and then gets 404 for
 * the old identifier.
 */
package com.valtevik.webhelp.feedback.organization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Organization invitations and settings as the owner: an invitation is validated, mailed, listed,
 * resent and cancelled (a second cancel is refused); the owner renames the organization.
 */
class OrganizationInvitationsTest extends SignedInOwnerTest {

  /**
   * Counts received mails whose headers contain the address and whose body mentions this
   * organization's identifier. Mails caused by other tests to other addresses do not match.
   */
  private long invitationMails(String email) {
    return Arrays.stream(mail.getReceivedMessages())
        .filter(m -> GreenMailUtil.getHeaders(m).contains(email) && GreenMailUtil.getBody(m).contains(organizationId))
        .count();
  }

  @Test
  void invitationIsMailedListedResentAndCancelled() {
    // Mails received before this test are counted, so the wait below looks for two new ones.
    int before = mail.getReceivedMessages().length;
    // The guest address embeds the organization identifier, which ties it to this test's
    // organization.
    String guest = "guest" + organizationId + "@sites.test";
    String invitation = "{\"organizationId\":\"" + organizationId + "\",\"emails\":[\"" + guest
        + "\"],\"role\":\"ROLE_ORGANIZATION_ADMIN\"}";
    // The same JSON is first validated and then sent with PUT. The expected two mails come from
    // that sending and the later resend.
    assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/api/organizations/invitation/validate", invitation,
        MediaType.APPLICATION_JSON).getStatusCode());
    assertEquals(HttpStatus.OK, call(HttpMethod.PUT, "/api/organizations/invitation/users", invitation,
        MediaType.APPLICATION_JSON).getStatusCode());
    String invitedUsers = "/api/organizations/" + organizationId + "/invited-users";
    assertTrue(call(HttpMethod.GET, invitedUsers + "?filter=", null, null).getBody().contains(guest));
    assertEquals(HttpStatus.OK, call(HttpMethod.PUT, invitedUsers + "/resend", guest, MediaType.TEXT_PLAIN).getStatusCode());
    // before + 2: one mail for the first sending and one for the resend.
    assertTrue(mail.waitForIncomingEmail(10000, before + 2));
    assertEquals(2, invitationMails(guest));

    assertEquals(HttpStatus.OK, call(HttpMethod.PUT, invitedUsers + "/cancel", guest, MediaType.TEXT_PLAIN).getStatusCode());
    // The invitation no longer exists after the first cancel, so a second cancel is refused with
    // 400.
    assertEquals(HttpStatus.BAD_REQUEST, call(HttpMethod.PUT, invitedUsers + "/cancel", guest, MediaType.TEXT_PLAIN)
        .getStatusCode());
    // An empty JSON array shows the cancelled invitation is no longer listed.
    assertEquals("[]", call(HttpMethod.GET, invitedUsers + "?filter=", null, null).getBody());
  }

  @Test
  void ownerRenamesTheOrganization() {
    // With only the owner present the count reads "0".
    assertEquals("0", call(HttpMethod.GET, "/api/organizations/" + organizationId + "/members/count", null, null).getBody());
    // The new identifier is the old one plus "-new", and the response body carries the renamed
    // organization.
    ResponseEntity<String> renamed = call(HttpMethod.PUT, "/api/organizations/" + organizationId
        + "/rename?newOrganizationId=" + organizationId + "-new", null, null);
    assertTrue(renamed.getBody().contains("\"organizationId\":\"" + organizationId + "-new\""), renamed.getBody());
    // 404 for the old identifier shows the rename replaced it rather than adding a second name.
    assertEquals(HttpStatus.NOT_FOUND, call(HttpMethod.GET, "/api/organizations/" + organizationId + "/members/count",
        null, null).getStatusCode());
  }
}

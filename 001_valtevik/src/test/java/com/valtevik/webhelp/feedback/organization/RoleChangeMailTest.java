/*
 * Uses the signed-in owner and a JdbcTemplate to insert members directly into the database, then
 * changes their role through the members endpoint. The first test makes a plain member a moderator
 * and expects the next mail to go to that member and name the organization. The second test bans a
 * member who has a comment in state 'new' and expects that comment's state to become 'rejected'.
 */
package com.valtevik.webhelp.feedback.organization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/** A member whose organization role the owner changes is told so by mail. */
class RoleChangeMailTest extends SignedInOwnerTest {

  /**
   * Members are inserted by SQL, outside the invitation flow, so the role change is the only
   * request this test sends through the API.
   */
  @Autowired
  JdbcTemplate jdbc;

  @Test
  void roleChangeIsMailedToTheMember() throws Exception {
    String member = "member" + organizationId + "@sites.test";
    // Looks up the numeric organization key from the owner's row. The owner's address is the
    // organization identifier at the test domain.
    Integer organization = jdbc.queryForObject("SELECT organizationId FROM users WHERE email = ?", Integer.class,
        organizationId + "@sites.test");
    // The member row needs the organization key and a role. The user_details row added next finds
    // the new userId by address and gives it ROLE_USER.
    jdbc.update("INSERT INTO users (name, email, organizationId, organizationRole) VALUES (?, ?, ?, ?)", "Member",
        member, organization, "ROLE_ORGANIZATION_MEMBER");
    jdbc.update("INSERT INTO user_details (userId, role) SELECT userId, 'ROLE_USER' FROM users WHERE email = ?", member);
    // Records the index of the first mail this test causes; the role-change mail is read at that
    // position.
    int before = mail.getReceivedMessages().length;
    ResponseEntity<String> changed = call(HttpMethod.PUT, "/api/organizations/" + organizationId + "/members",
        "{\"role\":\"ROLE_ORGANIZATION_MODERATOR\",\"user\":{\"email\":\"" + member + "\"}}", MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, changed.getStatusCode(), changed.getBody());
    assertTrue(mail.waitForIncomingEmail(10000, before + 1), "no role change mail");
    assertEquals(member, mail.getReceivedMessages()[before].getAllRecipients()[0].toString());
    // The body names the organization as "organizationId: " followed by its identifier.
    assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[before]).contains("organizationId: " + organizationId));
  }

  @Test
  void aBannedMembersPendingCommentIsRejected() {
    String member = "banned" + organizationId + "@sites.test";
    // INSERT ... SELECT copies the owner's organization key, so no separate lookup is needed.
    jdbc.update("INSERT INTO users (name, email, organizationId, organizationRole) SELECT 'Banned', ?, organizationId,"
        + " 'ROLE_ORGANIZATION_MEMBER' FROM users WHERE email = ?", member, organizationId + "@sites.test");
    jdbc.update("INSERT INTO user_details (userId, role) SELECT userId, 'ROLE_USER' FROM users WHERE email = ?", member);
    // The comment starts in state 'new', which is the state the ban is expected to change;
    // creationDate is a fixed value of 1.
    jdbc.update("INSERT INTO comments (userId, content, commentState, creationDate) SELECT userId, 'Spam', 'new', 1 FROM users WHERE email = ?", member);
    ResponseEntity<String> banned = call(HttpMethod.PUT, "/api/organizations/" + organizationId + "/members",
        "{\"role\":\"ROLE_ORGANIZATION_BANNED\",\"user\":{\"email\":\"" + member + "\"}}", MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, banned.getStatusCode(), banned.getBody());
    // The member's single comment must now read 'rejected'. queryForObject fails if the join
    // returns no row or more than one.
    assertEquals("rejected", jdbc.queryForObject("SELECT commentState FROM comments JOIN users ON comments.userId = users.userId"
        + " WHERE email = ?", String.class, member));
  }
}

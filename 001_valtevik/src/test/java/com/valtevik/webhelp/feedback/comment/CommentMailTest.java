/*
 * Checks the notification mails the program sends around comments and page ratings, reading them
 * from the mail server the signed-in-owner base test provides. Each test notes how many mails
 * already arrived, acts, then waits for a new mail or for a mail with a given text. It covers the
 * mail to the owner when a comment is added, the notice to a comment's author when it is resolved,
 * the ratings digest produced by running the notification task directly, and the rejected and
 * waiting-for-moderation mails. Tests that switch user replace the shared headers field and put
 * the owner's headers back where later calls must run as the owner.
 */
package com.valtevik.webhelp.feedback.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.tasks.PageRatingNotificationTask;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** A comment added on a site mails the site's moderators. */
class CommentMailTest extends SignedInOwnerTest {

  @Autowired
  JdbcTemplate jdbc;
  @Autowired
  TokenService tokens;
  @Autowired
  PageRatingNotificationTask ratings;

  @Test
  void commentAddedMailsTheModerator() throws Exception {
    // The site is created through the multipart form with moderation "all" and page ratings off.
    MultiValueMap<String, Object> site = new LinkedMultiValueMap<>();
    site.add("name", "Moderated");
    site.add("version", "1.0");
    site.add("baseURL", "https://docs.example.test/");
    site.add("defaultBaseUrl", "https://docs.example.test/");
    site.add("commentsModeration", "all");
    site.add("answersMode", "text");
    site.add("allowPageRatings", "false");
    Matcher siteId = Pattern.compile("\"siteId\":(\\d+)")
        .matcher(call(HttpMethod.POST, "/api/sites", site, MediaType.MULTIPART_FORM_DATA).getBody());
    assertTrue(siteId.find());
    Integer version = jdbc.queryForObject("SELECT versionId FROM versions WHERE siteId = ?", Integer.class,
        Integer.valueOf(siteId.group(1)));
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, version));
    String owner = organizationId + "@sites.test";
    Integer userId = jdbc.queryForObject("SELECT userId FROM users WHERE email = ?", Integer.class, owner);
    // Counting first lets the wait below look for a mail that is new after this point, not one
    // from an earlier test.
    int before = mail.getReceivedMessages().length;
    ResponseEntity<String> added = call(HttpMethod.POST, "/api/comments/add", "{\"text\":\"Needs a review\",\"userId\":" + userId + ","
        + "\"page\":\"topics/a.html\",\"pageTitle\":\"A\",\"deploymentToken\":\"" + token + "\"}", MediaType.APPLICATION_JSON);
    // The answer reports state "open" for this comment added by the owner.
    assertTrue(added.getBody().contains("\"state\":\"open\""), added.getBody());
    // Waits up to 10 seconds for the total to reach one more than before; the mail at index before
    // is then the first new one.
    assertTrue(mail.waitForIncomingEmail(10000, before + 1), "no comment added mail");
    assertEquals(owner, mail.getReceivedMessages()[before].getAllRecipients()[0].toString());
  }

  @Test
  void resolvingAnotherUsersMessageMailsItsAuthor() throws Exception {
    int siteId = createSite("Resolved");
    String author = "author" + organizationId + "@sites.test";
    // The owner's headers are kept so the resolve call can be made as the owner again.
    HttpHeaders owner = headers;
    headers = signIn(author, invite(author, "ROLE_ORGANIZATION_MODERATOR"));
    // The author gets only the notice meant for the message's author, not the moderators' one.
    jdbc.update("UPDATE email_notifications SET moderatorNotifications = 0 WHERE userId = "
        + "(SELECT userId FROM users WHERE email = ?)", author);
    String id = comment(siteId, author);
    headers = owner;
    // Mails already delivered to the author's address are counted so only a new one is accepted.
    int own = mail.getReceivedMessagesForDomain(author).length;
    call(HttpMethod.PUT, "/api/comments/moderate", "{\"commentId\":" + id + ",\"newState\":\"resolved\"}",
        MediaType.APPLICATION_JSON);
    // Waits for one more mail at a time, starting at the current total plus one, each wait up to
    // 10 seconds, and stops once the author's count rises or a wait times out; the condition does
    // all the work, so the body is empty. With 5 mails received and 1 for the author, it waits for
    // a 6th, and if that went elsewhere, for a 7th.
    for (int n = mail.getReceivedMessages().length + 1;
        mail.getReceivedMessagesForDomain(author).length == own && mail.waitForIncomingEmail(10000, n); n++) {
    }
    assertEquals(own + 1, mail.getReceivedMessagesForDomain(author).length, "no mail to the message's author");
    // The author's new mail carries the comment text "Note".
    assertTrue(GreenMailUtil.getBody(mail.getReceivedMessagesForDomain(author)[own]).contains("Note"));
  }

  @Test
  void ratingsDigestLinksEachPageToItsStatistics() throws Exception {
    int siteId = createSite("Rated");
    jdbc.update("UPDATE sites SET allowPageRatings = 1 WHERE siteId = ?", siteId);
    Integer version = jdbc.queryForObject("SELECT versionId FROM versions WHERE siteId = ?", Integer.class, siteId);
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, version));
    // A negative rating with a feedback message, posted through the site's token.
    call(HttpMethod.PUT, "/api/page_rating", "{\"page\":\"topics/r.html\",\"pageTitle\":\"R\",\"positiveRating\":false,"
        + "\"feedbackMessage\":\"Unclear\",\"deploymentToken\":\"" + token + "\"}", MediaType.APPLICATION_JSON);
    // The rating created exactly one page row for the version; its id is part of the expected
    // link.
    Long pageId = jdbc.queryForObject("SELECT id FROM site_pages WHERE versionId = ?", Long.class, version);
    // The digest reports yesterday's ratings.
    jdbc.update("UPDATE page_ratings SET day = day - 86400000 WHERE pageId = ?", pageId);
    // The owner's settings are switched to receive rating notifications.
    jdbc.update("UPDATE email_notifications SET userNotifications = 1, adminRatingsNotifications = 1 WHERE userId ="
        + " (SELECT userId FROM users WHERE email = ?)", organizationId + "@sites.test");
    int before = mail.getReceivedMessages().length;
    // The task runs on the test thread here instead of waiting for its schedule.
    ratings.run();
    assertTrue(mail.waitForIncomingEmail(10000, before + 1), "no ratings mail");
    // Removes the quoted-printable soft line breaks "=\r\n" so a long link is found in one piece.
    String body = GreenMailUtil.getBody(mail.getReceivedMessages()[before]).replace("=\r\n", "");
    // The link must end right at the closing quote, so a longer page id would not match.
    assertTrue(body.contains("/versions/" + version + "/pages/" + pageId + "\""), body);
  }

  /** Posts a comment on topics/a.html of the site's version as the signed-in user; returns its id. */
  private String comment(int siteId, String email) throws Exception {
    Integer version = jdbc.queryForObject("SELECT versionId FROM versions WHERE siteId = ?", Integer.class, siteId);
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID, version));
    Integer userId = jdbc.queryForObject("SELECT userId FROM users WHERE email = ?", Integer.class, email);
    // The first "id" number in the answer is taken as the comment id.
    Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(call(HttpMethod.POST, "/api/comments/add", "{\"text\":\"Note\","
        + "\"userId\":" + userId + ",\"page\":\"topics/a.html\",\"pageTitle\":\"A\",\"deploymentToken\":\"" + token + "\"}",
        MediaType.APPLICATION_JSON).getBody());
    assertTrue(id.find());
    return id.group(1);
  }

  /** Waits for a mail whose text holds {@code text} and returns its body. */
  private String mailWith(String text) throws Exception {
    // Polls up to 100 times, 100 ms apart, about 10 seconds; every pass scans all received mails,
    // so a matching mail from before the call also counts.
    for (int i = 0; i < 100; i++) {
      // getWholeMessage includes the headers, so text in the subject matches as well as text in
      // the body.
      String found = Arrays.stream(mail.getReceivedMessages()).map(GreenMailUtil::getWholeMessage)
          .filter(m -> m.contains(text)).findFirst().orElse(null);
      if (found != null) {
        return found.replace("=\r\n", "");
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no mail with " + text);
  }

  @Test
  void aRejectedCommentMailsTheModerator() throws Exception {
    int siteId = createSite("Rejecting");
    String id = comment(siteId, organizationId + "@sites.test");
    call(HttpMethod.PUT, "/api/comments/moderate", "{\"commentId\":" + id + ",\"newState\":\"rejected\"}",
        MediaType.APPLICATION_JSON);
    // Only the mail's arrival is checked; the text combines the state and the site name.
    mailWith("Message rejected on Rejecting");
  }

  @Test
  void aCommentWaitingForModerationIsMailedWithItsDate() throws Exception {
    int siteId = createSite("Waiting");
    // Moderation policy ALL makes a new comment wait for moderation.
    jdbc.update("UPDATE sites SET commentsModerationPolicy = 'ALL' WHERE siteId = ?", siteId);
    String member = "member" + organizationId + "@sites.test";
    invite(member, "ROLE_ORGANIZATION_BILLING_MANAGER");
    // The member signs in with a session from /api/token and posts as the member, so the mail goes
    // to the moderators.
    headers = signIn(member, session(http.getForEntity("/api/token", Map.class), null));
    comment(siteId, member);
    String body = mailWith("New message on Waiting waits for moderation");
    // The mail labels the moderation link "commentsModerationURL: http", and the date line must
    // not carry a URL.
    assertTrue(body.contains("commentsModerationURL: http"), body);
    assertFalse(body.contains("date: http"), body);
  }
}

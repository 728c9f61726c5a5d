package com.valtevik.webhelp.feedback.user.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The notification settings of a user on one site (add, get, put, delete) and the site and version
 * mails that reach the signed-in owner.
 */
class SiteNotificationsTest extends SignedInOwnerTest {

  @Autowired
  JdbcTemplate jdbc;

  @Test
  void siteSettingsAreAddedReadChangedAndDeleted() {
    int siteId = createSite("Settings");
    // The owner's user id is read straight from the users table by the owner's email.
    Integer userId = jdbc.queryForObject("SELECT userId FROM users WHERE email = ?", Integer.class,
        organizationId + "@sites.test");
    String path = "/api/users/" + userId + "/sites/" + siteId + "/email-notifications";
    // A POST with no body creates the settings. The response shows siteEdited as true.
    ResponseEntity<String> added = call(HttpMethod.POST, path, null, null);
    assertEquals(HttpStatus.OK, added.getStatusCode(), added.getBody());
    assertTrue(added.getBody().contains("\"siteEdited\":true"), added.getBody());
    // The returned JSON is changed as text and sent back whole as the PUT body.
    String changed = added.getBody().replace("\"siteEdited\":true", "\"siteEdited\":false");
    assertTrue(call(HttpMethod.PUT, path, changed, MediaType.APPLICATION_JSON).getBody().contains("\"siteEdited\":false"));
    assertTrue(call(HttpMethod.GET, path, null, null).getBody().contains("\"siteEdited\":false"));
    assertEquals(HttpStatus.OK, call(HttpMethod.DELETE, path, null, null).getStatusCode());
    // Once deleted, the settings read back as 404.
    assertEquals(HttpStatus.NOT_FOUND, call(HttpMethod.GET, path, null, null).getStatusCode());
  }

  /** Waits for one more mail than {@code before} and checks that it went to the owner. */
  private int mailedToOwner(int before, String kind) throws Exception {
    // Blocks until at least before + 1 messages have arrived, or for 10 seconds.
    assertTrue(mail.waitForIncomingEmail(10000, before + 1), "no " + kind + " mail");
    // Index before is the first message that arrived after the count was taken, since indexes
    // start at zero. Only its first recipient is checked.
    assertEquals(organizationId + "@sites.test", mail.getReceivedMessages()[before].getAllRecipients()[0].toString());
    return before + 1;
  }

  @Test
  void siteEditedAndDeletedMailTheOwner() throws Exception {
    int siteId = createSite("Edited");
    // The baseline count, taken before any action that sends mail.
    int before = mail.getReceivedMessages().length;
    MultiValueMap<String, Object> edit = new LinkedMultiValueMap<>();
    edit.add("id", String.valueOf(siteId));
    edit.add("name", "Edited 2");
    edit.add("commentsModeration", "all");
    edit.add("answersMode", "text");
    edit.add("allowPageRatings", "false");
    // The status is not asserted here. The mail that follows is the check.
    call(HttpMethod.PUT, "/api/sites", edit, MediaType.MULTIPART_FORM_DATA);
    before = mailedToOwner(before, "site edited");
    // The body names the site by its edited name.
    assertEquals(HttpStatus.OK, call(HttpMethod.DELETE, "/api/sites/" + siteId, "{\"siteName\":\"Edited 2\"}",
        MediaType.APPLICATION_JSON).getStatusCode());
    mailedToOwner(before, "site deleted");
  }

  @Test
  void versionAddedEditedAndDeletedMailTheOwner() throws Exception {
    int siteId = createSite("Versioned");
    int before = mail.getReceivedMessages().length;
    String version = "{\"siteId\":" + siteId + ",\"version\":\"2.0\",\"baseURLs\":[\"https://docs.example.test/v2/\"],"
        + "\"defaultBaseUrl\":\"https://docs.example.test/v2/\",\"olderVersions\":false,\"allVersions\":true}";
    // The version is added through /api/deployment, and the response carries its new versionId.
    ResponseEntity<String> added = call(HttpMethod.POST, "/api/deployment", version, MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, added.getStatusCode());
    before = mailedToOwner(before, "version added");
    Matcher id = Pattern.compile("\"versionId\":(\\d+)").matcher(added.getBody());
    assertTrue(id.find());
    // For example, with versionId 7 the JSON becomes {"versionId":7,"siteId":... and "2.0" becomes
    // "2.5". Only the version field contains "2.0", since the URLs use v2.
    String edit = version.replace("{\"siteId\"", "{\"versionId\":" + id.group(1) + ",\"siteId\"").replace("2.0", "2.5");
    ResponseEntity<String> edited = call(HttpMethod.PUT, "/api/deployment", edit, MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, edited.getStatusCode(), edited.getBody());
    before = mailedToOwner(before, "version edited");
    // Deletes the version by the id taken from the add response.
    assertEquals(HttpStatus.OK, call(HttpMethod.DELETE, "/api/deployment/" + id.group(1), null, null).getStatusCode());
    mailedToOwner(before, "version deleted");
  }
}

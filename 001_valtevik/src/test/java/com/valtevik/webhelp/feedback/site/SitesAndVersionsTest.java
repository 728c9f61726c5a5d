/*
 * Each test drives the REST API through the inherited call helper, using the current headers, and
 * creates its own sites in the owner's organization. Request bodies are built as JSON strings.
 * Answers are checked by substring or regex, and ids are cut out of them with regexes and fed into
 * later calls. Tests that switch the acting user assign headers from signIn after invite.
 * UserService raises the owner's application role and restores it in finally. TokenService encodes
 * a deployment token directly. Mail checks use the inherited mail server.
 */
package com.valtevik.webhelp.feedback.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.UserService;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Sites and their versions through the running program, as a signed-in organization owner: a site
 * is created and a second one of the same name refused; versions are added, refused when they
 * repeat, duplicated under the next version name; a technical support request reaches the support
 * address; site users get a role only when registered and not higher in the organization; platform
 * sites stay closed in the cloud; a deployment token names its version and user, and the pages
 * commented on get an ID; content indexing is switched, rebuilt for a new base URL and switched on
 * again; a transfer is renamed, not to the name of another site, and cancelled once.
 */
class SitesAndVersionsTest extends SignedInOwnerTest {

  /**
   * Looks up and saves the owner's details to change the application role.
   */
  @Autowired
  private UserService users;
  /**
   * Encodes deployment tokens without going through the API.
   */
  @Autowired
  private TokenService tokens;

  @Test
  void siteIsCreatedListedAndItsNameRefusedTwice() {
    // createSite gives the new site id, positive on success.
    int siteId = createSite("Docs");
    assertTrue(siteId > 0, "site not created: " + siteId);
    // A second site with the same name yields -422 from createSite, matching the 422 refusal
    // status.
    assertEquals(-422, createSite("Docs"));
    assertTrue(call(HttpMethod.GET, "/api/sites", null, null).getBody().contains("\"name\":\"Docs\""));
    assertEquals("Docs", call(HttpMethod.GET, "/api/sites/name/" + siteId, null, null).getBody());
    assertEquals(organizationId, call(HttpMethod.GET, "/api/sites/organization/" + siteId, null, null).getBody());
    // The creator holds the site owner role on the new site.
    assertEquals("ROLE_SITE_OWNER", call(HttpMethod.GET, "/api/sites/user?siteId=" + siteId, null, null).getBody());
  }

  @Test
  void versionsAreAddedRefusedTwiceAndDuplicated() {
    int siteId = createSite("Manual");
    // Version 2.0 has one base URL, which is both listed and the default.
    String version = "{\"siteId\":" + siteId + ",\"version\":\"2.0\",\"baseURLs\":[\"https://docs.example.test/v2/\"],"
        + "\"defaultBaseUrl\":\"https://docs.example.test/v2/\",\"olderVersions\":false,\"allVersions\":true}";
    ResponseEntity<String> added = call(HttpMethod.POST, "/api/deployment", version, MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, added.getStatusCode(), added.getBody());
    ResponseEntity<String> again = call(HttpMethod.POST, "/api/deployment", version, MediaType.APPLICATION_JSON);
    // Posting the same version again is refused with 422 and an error key in the body.
    assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, again.getStatusCode());
    assertTrue(again.getBody().contains("version_already_exists"), again.getBody());

    // The new version's id is read from the answer to the first post.
    Matcher id = Pattern.compile("\"versionId\":(\\d+)").matcher(added.getBody());
    assertTrue(id.find());
    // Duplicating 2.0 creates the next version name, 2.1.
    ResponseEntity<String> copy = call(HttpMethod.POST, "/api/deployment/duplicate/" + id.group(1), null, null);
    assertTrue(copy.getBody().contains("\"version\":\"2.1\""), copy.getBody());
    // The site already had version 1.0 before 2.0 was added; it is the only earlier version.
    assertEquals("[\"1.0\"]", call(HttpMethod.GET, "/api/deployment/earlier/" + siteId + "/2.0", null, null).getBody());
    String options = call(HttpMethod.GET, "/api/version-options?siteId=" + siteId, null, null).getBody();
    assertTrue(options.contains("\"2.1\"") && options.contains("\"2.0\"") && options.contains("\"1.0\""), options);
  }

  @Test
  void siteIsEditedDisabledEnabledAndDeleted() {
    int siteId = createSite("Guide");
    // The edit is sent as multipart form fields, so every value is a string.
    MultiValueMap<String, Object> edit = new LinkedMultiValueMap<>();
    edit.add("id", String.valueOf(siteId));
    edit.add("name", "Guide 2");
    edit.add("commentsModeration", "all");
    edit.add("answersMode", "text");
    edit.add("allowPageRatings", "false");
    assertTrue(call(HttpMethod.PUT, "/api/sites", edit, MediaType.MULTIPART_FORM_DATA).getBody()
        .contains("\"commentsModeration\":\"all\""));
    // Both disable and delete take the current site name in the body, here the edited name "Guide
    // 2".
    String name = "{\"siteName\":\"Guide 2\"}";
    call(HttpMethod.PUT, "/api/sites/" + siteId + "/disable", name, MediaType.APPLICATION_JSON);
    assertTrue(call(HttpMethod.GET, "/api/sites", null, null).getBody().contains("\"isDisabled\":true"));
    call(HttpMethod.PUT, "/api/sites/" + siteId + "/enable", null, null);
    assertTrue(call(HttpMethod.GET, "/api/sites", null, null).getBody().contains("\"isDisabled\":false"));
    assertEquals(HttpStatus.OK, call(HttpMethod.DELETE, "/api/sites/" + siteId, name, MediaType.APPLICATION_JSON)
        .getStatusCode());
    // Once deleted, the organization has no sites, and sitesLeft is false.
    assertEquals("{\"sites\":[],\"sitesLeft\":false}", call(HttpMethod.GET, "/api/sites", null, null).getBody());
  }

  @Test
  @SuppressWarnings("rawtypes")
  void ownershipIsTransferredToAnInvitedAdmin() {
    int siteId = createSite("Handbook");
    String admin = "admin" + organizationId + "@sites.test";
    // invite registers the admin and returns headers that signIn uses later.
    HttpHeaders anonymous = invite(admin, "ROLE_ORGANIZATION_ADMIN");

    String transfer = "{\"siteId\":" + siteId + ",\"siteName\":\"Handbook\",\"newOwnerEmail\":\"" + admin + "\"}";
    // The transfer is started by the owner, who is still the acting user.
    assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/api/sites/transfer/initiate", transfer, MediaType.APPLICATION_JSON)
        .getStatusCode());
    // From here on, every call is made as the invited admin.
    headers = signIn(admin, anonymous);
    ResponseEntity<String> accepted = call(HttpMethod.POST, "/api/sites/" + siteId + "/transfer/accept", null, null);
    // After acceptance the body names a currentOwner, and the admin's email appears before
    // "organizationRole", within the owner data.
    assertTrue(accepted.getBody().contains("\"currentOwner\":{\"userId\"") 
        && accepted.getBody().indexOf(admin) > 0 && accepted.getBody().indexOf(admin) < accepted.getBody().indexOf("\"organizationRole\""),
        accepted.getBody());
  }

  @Test
  void technicalSupportRequestIsMailedToSupport() throws Exception {
    // The message count before the request lets the wait below expect exactly one more.
    int before = mail.getReceivedMessages().length;
    String request = "{\"name\":\"Olga Owner\",\"email\":\"reader@sites.test\",\"message\":\"The widget stays hidden\"}";
    assertEquals(HttpStatus.OK,
        call(HttpMethod.PUT, "/api/mail_technical_support", request, MediaType.APPLICATION_JSON).getStatusCode());
    assertTrue(mail.waitForIncomingEmail(10000, before + 1));
    // The support message is found by its text, because messages from other tests may be on the
    // same server.
    MimeMessage support = Arrays.stream(mail.getReceivedMessages()).filter(m -> GreenMailUtil.getBody(m)
        .contains("The widget stays hidden")).findFirst().orElseThrow();
    assertEquals("support@localhost.test", support.getAllRecipients()[0].toString());
    // Reply-To is the requester's address, while the message itself goes to the support address.
    assertEquals("reader@sites.test", support.getReplyTo()[0].toString());
  }

  @Test
  void siteUsersAreValidatedGivenARoleAndListed() {
    int siteId = createSite("Roles");
    String admin = "roles" + organizationId + "@sites.test";
    // The invited user becomes an organization admin, which ranks above the moderator role asked
    // for below.
    invite(admin, "ROLE_ORGANIZATION_ADMIN");
    String moderator = "{\"siteId\":" + siteId + ",\"role\":\"ROLE_SITE_MODERATOR\",\"users\":[{\"email\":\"" + admin
        + "\"}]}";
    String validate = "/api/sites/users/validate";
    // The same request naming an address that was never registered is refused with 422.
    ResponseEntity<String> stranger = call(HttpMethod.POST, validate, moderator.replace(admin, "stranger@elsewhere.test"),
        MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, stranger.getStatusCode());
    assertTrue(stranger.getBody().contains("user_must_be_registered"), stranger.getBody());
    ResponseEntity<String> higher = call(HttpMethod.POST, validate, moderator, MediaType.APPLICATION_JSON);
    // The admin already holds a higher role in the organization, so the moderator role is refused.
    assertTrue(higher.getBody().contains("users_already_have_role_in_organization"), higher.getBody());
    // Lowering the admin to an organization member makes the same request valid.
    call(HttpMethod.PUT, "/api/organizations/" + organizationId + "/members", "{\"role\":\"ROLE_ORGANIZATION_MEMBER\","
        + "\"user\":{\"email\":\"" + admin + "\"}}", MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, call(HttpMethod.POST, validate, moderator, MediaType.APPLICATION_JSON).getStatusCode());
    // The validated request is then applied, which assigns the moderator role.
    ResponseEntity<String> put = call(HttpMethod.PUT, "/api/sites/users", moderator, MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, put.getStatusCode(), put.getBody());
    String users = call(HttpMethod.GET, "/api/sites/users?siteId=" + siteId
        + "&siteRoles=ROLE_SITE_MODERATOR,ROLE_SITE_TRUSTED_USER", null, null).getBody();
    // The admin's email must appear in the ROLE_SITE_MODERATOR array before that array's closing
    // bracket.
    assertTrue(users.matches(".*\"ROLE_SITE_MODERATOR\":\\[[^]]*" + admin + ".*"), users);
  }

  @Test
  void platformSitesAreRefusedToUsersAndInTheCloudToAdminsToo() {
    // The site name contains the organization id, so the search below matches only this test's
    // site.
    createSite("Platform " + organizationId);
    String search = "/api/platform-sites?searchText=" + organizationId;
    // An ordinary owner is forbidden from the platform site search.
    assertEquals(HttpStatus.FORBIDDEN, call(HttpMethod.GET, search, null, null).getStatusCode());
    UserDetails details = users.getUserByEmail(organizationId + "@sites.test", organizationId).getUserDetails();
    details.setApplicationRole("ROLE_APPLICATION_ADMIN");
    users.saveUserDetails(details);
    try {
      // The owner signs in again, so the raised role takes effect for the next call.
      headers = signIn(organizationId + "@sites.test", session(http.getForEntity("/api/token", java.util.Map.class), null));
      // Even as an application admin, the search is still forbidden in this configuration.
      assertEquals(HttpStatus.FORBIDDEN, call(HttpMethod.GET, search, null, null).getStatusCode());
    } finally {
      // The tasks expect one platform admin at most.
      details.setApplicationRole("ROLE_USER");
      users.saveUserDetails(details);
    }
  }

  @Test
  void deploymentTokenNamesTheVersionAndItsPagesHaveIds() throws Exception {
    int siteId = createSite("Pages");
    // Versions are sorted ascending, so the first versionId is the site's initial version, 1.0.
    Matcher versionId = Pattern.compile("\"versionId\":(\\d+)")
        .matcher(call(HttpMethod.GET, "/api/deployment/" + siteId + "?versionSortDirection=ASCENDING", null, null).getBody());
    assertTrue(versionId.find());
    // The token carries one claim, the deployment id of that version.
    String token = tokens.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.DEPLOYMENT_ID,
        Integer.parseInt(versionId.group(1))));
    String user = call(HttpMethod.GET, "/api/deployment/user?deploymentToken=" + token, null, null).getBody();
    assertTrue(user.contains("\"version\":\"1.0\"") && user.contains(organizationId + "@sites.test"), user);
    // Prefixing the token with "x" makes it unreadable, and the request is answered 400.
    assertEquals(HttpStatus.BAD_REQUEST, call(HttpMethod.GET, "/api/deployment/user?deploymentToken=x" + token,
        null, null).getStatusCode());

    // The user id from the deployment user answer becomes the author of the comment.
    Matcher userId = Pattern.compile("\"userId\":(\\d+)").matcher(user);
    assertTrue(userId.find(), user);
    String page = "{\"userId\":" + userId.group(1) + ",\"text\":\"Hi\",\"page\":\"topics/a.html\",\"pageTitle\":\"A\",\"deploymentToken\":\"" + token + "\"}";
    ResponseEntity<String> comment = call(HttpMethod.POST, "/api/comments/add", page, MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, comment.getStatusCode(), comment.getBody());
    String pageId = "/api/site_page_id?versionId=" + versionId.group(1) + "&pagePath=topics/";
    // The commented page a.html now has a numeric id. b.html was never commented, so asking for
    // its id is forbidden.
    assertTrue(call(HttpMethod.GET, pageId + "a.html", null, null).getBody().matches("\\d+"));
    assertEquals(HttpStatus.FORBIDDEN, call(HttpMethod.GET, pageId + "b.html", null, null).getStatusCode());
  }

  @Test
  void contentIndexingIsSwitchedRebuiltForANewBaseUrlAndSwitchedAgain() {
    int siteId = createSite("Search");
    Matcher versionId = Pattern.compile("\"versionId\":(\\d+)")
        .matcher(call(HttpMethod.GET, "/api/deployment/" + siteId + "?versionSortDirection=ASCENDING", null, null).getBody());
    assertTrue(versionId.find());
    // Switches text search on, with German as the language.
    String on = "{\"versionId\":" + versionId.group(1) + ",\"textSearchEnabled\":true,\"language\":\"de\"}";
    ResponseEntity<String> index = call(HttpMethod.PUT, "/api/deployment/content-indexing", on, MediaType.APPLICATION_JSON);
    // Switching it on answers with a numeric searchIndex.
    assertTrue(index.getBody().matches(".*\"searchIndex\":\\d+.*"), index.getBody());
    String version = call(HttpMethod.GET, "/api/deployment?id=" + versionId.group(1), null, null).getBody();
    assertTrue(version.contains("\"textSearchEnabled\":true") && version.contains("\"textSearchLanguage\":\"de\""), version);
    // Version 1.0 is edited to a new base URL.
    String edit = "{\"versionId\":" + versionId.group(1) + ",\"version\":\"1.0\",\"baseURLs\":[\"https://docs.example.test/v2/\"],"
        + "\"defaultBaseUrl\":\"https://docs.example.test/v2/\",\"olderVersions\":false,\"allVersions\":true}";
    assertEquals(HttpStatus.OK, call(HttpMethod.PUT, "/api/deployment", edit, MediaType.APPLICATION_JSON).getStatusCode());
    Pattern searchIndex = Pattern.compile("\"searchIndex\":(\\d+)");
    // The index after the base URL change must differ from the one created when search was
    // switched on.
    Matcher before = searchIndex.matcher(index.getBody());
    Matcher after = searchIndex.matcher(call(HttpMethod.GET, "/api/html-content/index?versionId=" + versionId.group(1),
        null, null).getBody());
    assertTrue(before.find() && after.find());
    assertNotEquals(before.group(1), after.group(1));
    // "true" occurs only in textSearchEnabled, so the replace turns just that field off.
    ResponseEntity<String> off = call(HttpMethod.PUT, "/api/deployment/content-indexing", on.replace("true", "false"),
        MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, off.getStatusCode(), off.getBody());
    assertTrue(call(HttpMethod.GET, "/api/deployment?id=" + versionId.group(1), null, null).getBody()
        .contains("\"textSearchEnabled\":false"));
    // Switching it on again builds an index once more.
    assertTrue(call(HttpMethod.PUT, "/api/deployment/content-indexing", on, MediaType.APPLICATION_JSON).getBody()
        .matches(".*\"searchIndex\":\\d+.*"));
  }

  @Test
  void transferIsRenamedAndCancelledOnce() {
    int staying = createSite("Staying");
    // The disabled site still owns its name, which the rename at the update call must not take.
    call(HttpMethod.PUT, "/api/sites/" + staying + "/disable", "{\"siteName\":\"Staying\"}", MediaType.APPLICATION_JSON);
    int siteId = createSite("Moving");
    String admin = "heir" + organizationId + "@sites.test";
    HttpHeaders anonymous = invite(admin, "ROLE_ORGANIZATION_ADMIN");
    call(HttpMethod.POST, "/api/sites/transfer/initiate", "{\"siteId\":" + siteId + ",\"siteName\":\"Moving\","
        + "\"newOwnerEmail\":\"" + admin + "\"}", MediaType.APPLICATION_JSON);
    String update = "/api/sites/" + siteId + "/transfer/update";
    String rename = "{\"newOwnerEmail\":\"" + admin + "\",\"newSiteName\":\"Moved\"}";
    // Renaming the transferred site to another site's name is refused with 422.
    assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, call(HttpMethod.PUT, update, rename.replace("Moved", "Staying"),
        MediaType.APPLICATION_JSON).getStatusCode());
    ResponseEntity<String> renamed = call(HttpMethod.PUT, update, rename, MediaType.APPLICATION_JSON);
    assertTrue(renamed.getBody().contains("\"name\":\"Moved\""), renamed.getBody());

    String cancel = "/api/sites/" + siteId + "/transfer/cancel";
    // The first cancel succeeds. The second finds no pending transfer and is answered 400.
    assertEquals(HttpStatus.OK, call(HttpMethod.PUT, cancel, null, null).getStatusCode());
    assertEquals(HttpStatus.BAD_REQUEST, call(HttpMethod.PUT, cancel, null, null).getStatusCode());
    headers = signIn(admin, anonymous);
    // With the transfer cancelled, the admin's accept call fails.
    assertTrue(call(HttpMethod.POST, "/api/sites/" + siteId + "/transfer/accept", null, null).getStatusCode().isError());
  }
}

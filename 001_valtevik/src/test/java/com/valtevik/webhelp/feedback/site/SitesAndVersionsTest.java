package com.valtevik.webhelp.feedback.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.valtevik.webhelp.feedback.organization.SignedInOwnerTest;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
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
 * address.
 */
class SitesAndVersionsTest extends SignedInOwnerTest {

  private int createSite(String name) {
    MultiValueMap<String, Object> site = new LinkedMultiValueMap<>();
    site.add("name", name);
    site.add("version", "1.0");
    site.add("baseURL", "https://docs.example.test/");
    site.add("defaultBaseUrl", "https://docs.example.test/");
    site.add("commentsModeration", "none");
    site.add("answersMode", "text");
    site.add("allowPageRatings", "false");
    ResponseEntity<String> created = call(HttpMethod.POST, "/api/sites", site, MediaType.MULTIPART_FORM_DATA);
    if (created.getStatusCode() != HttpStatus.OK) {
      return -created.getStatusCode().value();
    }
    Matcher id = Pattern.compile("\"siteId\":(\\d+)").matcher(created.getBody());
    assertTrue(id.find(), created.getBody());
    return Integer.parseInt(id.group(1));
  }

  @Test
  void siteIsCreatedListedAndItsNameRefusedTwice() {
    int siteId = createSite("Docs");
    assertTrue(siteId > 0, "site not created: " + siteId);
    assertEquals(-422, createSite("Docs"));
    assertTrue(call(HttpMethod.GET, "/api/sites", null, null).getBody().contains("\"name\":\"Docs\""));
    assertEquals("Docs", call(HttpMethod.GET, "/api/sites/name/" + siteId, null, null).getBody());
    assertEquals(organizationId, call(HttpMethod.GET, "/api/sites/organization/" + siteId, null, null).getBody());
    assertEquals("ROLE_SITE_OWNER", call(HttpMethod.GET, "/api/sites/user?siteId=" + siteId, null, null).getBody());
  }

  @Test
  void versionsAreAddedRefusedTwiceAndDuplicated() {
    int siteId = createSite("Manual");
    String version = "{\"siteId\":" + siteId + ",\"version\":\"2.0\",\"baseURLs\":[\"https://docs.example.test/v2/\"],"
        + "\"defaultBaseUrl\":\"https://docs.example.test/v2/\",\"olderVersions\":false,\"allVersions\":true}";
    ResponseEntity<String> added = call(HttpMethod.POST, "/api/deployment", version, MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.OK, added.getStatusCode(), added.getBody());
    ResponseEntity<String> again = call(HttpMethod.POST, "/api/deployment", version, MediaType.APPLICATION_JSON);
    assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, again.getStatusCode());
    assertTrue(again.getBody().contains("version_already_exists"), again.getBody());

    Matcher id = Pattern.compile("\"versionId\":(\\d+)").matcher(added.getBody());
    assertTrue(id.find());
    ResponseEntity<String> copy = call(HttpMethod.POST, "/api/deployment/duplicate/" + id.group(1), null, null);
    assertTrue(copy.getBody().contains("\"version\":\"2.1\""), copy.getBody());
    assertEquals("[\"1.0\"]", call(HttpMethod.GET, "/api/deployment/earlier/" + siteId + "/2.0", null, null).getBody());
    String options = call(HttpMethod.GET, "/api/version-options?siteId=" + siteId, null, null).getBody();
    assertTrue(options.contains("\"2.1\"") && options.contains("\"2.0\"") && options.contains("\"1.0\""), options);
  }

  @Test
  void siteIsEditedDisabledEnabledAndDeleted() {
    int siteId = createSite("Guide");
    MultiValueMap<String, Object> edit = new LinkedMultiValueMap<>();
    edit.add("id", String.valueOf(siteId));
    edit.add("name", "Guide 2");
    edit.add("commentsModeration", "all");
    edit.add("answersMode", "text");
    edit.add("allowPageRatings", "false");
    assertTrue(call(HttpMethod.PUT, "/api/sites", edit, MediaType.MULTIPART_FORM_DATA).getBody()
        .contains("\"commentsModeration\":\"all\""));
    String name = "{\"siteName\":\"Guide 2\"}";
    call(HttpMethod.PUT, "/api/sites/" + siteId + "/disable", name, MediaType.APPLICATION_JSON);
    assertTrue(call(HttpMethod.GET, "/api/sites", null, null).getBody().contains("\"isDisabled\":true"));
    call(HttpMethod.PUT, "/api/sites/" + siteId + "/enable", null, null);
    assertTrue(call(HttpMethod.GET, "/api/sites", null, null).getBody().contains("\"isDisabled\":false"));
    assertEquals(HttpStatus.OK, call(HttpMethod.DELETE, "/api/sites/" + siteId, name, MediaType.APPLICATION_JSON)
        .getStatusCode());
    assertEquals("{\"sites\":[],\"sitesLeft\":false}", call(HttpMethod.GET, "/api/sites", null, null).getBody());
  }

  @Test
  @SuppressWarnings("rawtypes")
  void ownershipIsTransferredToAnInvitedAdmin() {
    int siteId = createSite("Handbook");
    String admin = "admin" + organizationId + "@sites.test";
    HttpHeaders anonymous = inviteAdmin(admin);

    String transfer = "{\"siteId\":" + siteId + ",\"siteName\":\"Handbook\",\"newOwnerEmail\":\"" + admin + "\"}";
    assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/api/sites/transfer/initiate", transfer, MediaType.APPLICATION_JSON)
        .getStatusCode());
    headers = signIn(admin, anonymous);
    ResponseEntity<String> accepted = call(HttpMethod.POST, "/api/sites/" + siteId + "/transfer/accept", null, null);
    assertTrue(accepted.getBody().contains("\"currentOwner\":{\"userId\"") 
        && accepted.getBody().indexOf(admin) > 0 && accepted.getBody().indexOf(admin) < accepted.getBody().indexOf("\"organizationRole\""),
        accepted.getBody());
  }

  @Test
  void technicalSupportRequestIsMailedToSupport() throws Exception {
    int before = mail.getReceivedMessages().length;
    String request = "{\"name\":\"Owner\",\"email\":\"reader@sites.test\",\"message\":\"The widget stays hidden\"}";
    assertEquals(HttpStatus.OK,
        call(HttpMethod.PUT, "/api/mail_technical_support", request, MediaType.APPLICATION_JSON).getStatusCode());
    assertTrue(mail.waitForIncomingEmail(10000, before + 1));
    assertTrue(Arrays.stream(mail.getReceivedMessages()).anyMatch(m -> GreenMailUtil.getBody(m)
        .contains("The widget stays hidden")), "no support mail");
  }
}

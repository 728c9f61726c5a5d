package com.valtevik.webhelp.feedback.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.valtevik.webhelp.feedback.FeedBackApp;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Sites and their versions through the running program, as a signed-in organization owner: a site
 * is created and a second one of the same name refused; versions are added, refused when they
 * repeat, duplicated under the next version name; a technical support request reaches the support
 * address.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SitesAndVersionsTest {

  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(
      new ServerSetup(Integer.getInteger("spring.mail.port", 3025), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

  @Autowired
  TestRestTemplate http;

  String organizationId;
  HttpHeaders headers;

  /** Registers an owner, confirms the account from its mail and signs in. */
  @BeforeEach
  @SuppressWarnings("rawtypes")
  void signIn() {
    TestRestTemplate http = this.http.withRedirects(Redirects.DONT_FOLLOW);
    organizationId = "site" + System.nanoTime();
    String email = organizationId + "@sites.test";
    headers = session(http.getForEntity("/api/token", Map.class), null);
    headers.setContentType(MediaType.APPLICATION_JSON);
    String owner = "{\"name\":\"Owner\",\"password\":\"Secret-pass1\",\"email\":\"" + email
        + "\",\"organizationId\":\"" + organizationId + "\"}";
    assertEquals(HttpStatus.OK, http.postForEntity("/user/registration", new HttpEntity<>(owner, headers), String.class)
        .getStatusCode());
    assertTrue(mail.waitForIncomingEmail(10000, 1));
    Matcher token = Arrays.stream(mail.getReceivedMessages()).map(GreenMailUtil::getBody)
        .map(Pattern.compile("confirm\\?token=([\\w.=-]+)")::matcher).filter(Matcher::find).reduce((a, b) -> b).get();
    http.getForEntity("/user/registration/confirm?token=" + token.group(1), String.class);

    headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
    String form = "organizationId=" + organizationId + "&email=" + email + "&password=Secret-pass1";
    ResponseEntity<String> login = http.exchange("/login", HttpMethod.POST, new HttpEntity<>(form, headers), String.class);
    assertEquals(HttpStatus.FOUND, login.getStatusCode());
    headers = session(http.exchange("/api/token", HttpMethod.GET, new HttpEntity<>(session(login, null)), Map.class),
        session(login, null));
  }

  @SuppressWarnings("rawtypes")
  private static HttpHeaders session(ResponseEntity<?> response, HttpHeaders previous) {
    HttpHeaders headers = new HttpHeaders();
    String cookie = response.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
    headers.add(HttpHeaders.COOKIE, cookie != null ? cookie.split(";")[0] : previous.getFirst(HttpHeaders.COOKIE));
    if (response.getBody() instanceof Map body) {
      headers.add("X-CSRF-TOKEN", (String) body.get("token"));
    }
    return headers;
  }

  private ResponseEntity<String> call(HttpMethod method, String path, Object body, MediaType type) {
    HttpHeaders request = new HttpHeaders();
    request.addAll(headers);
    if (type != null) {
      request.setContentType(type);
    }
    return http.exchange(path, method, new HttpEntity<>(body, request), String.class);
  }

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

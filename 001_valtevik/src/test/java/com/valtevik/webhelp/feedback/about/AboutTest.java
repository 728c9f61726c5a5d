/*
 * Both tests run the whole program on a random port and compare its answers with the build info
 * that Spring Boot exposes as BuildProperties.
 */
package com.valtevik.webhelp.feedback.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import com.valtevik.webhelp.feedback.FeedBackApp;

/**
 * /version-strategy gives any origin the build time in epoch milliseconds as text; /api/about gives
 * the build id (the build's time stamp) and the abbreviated commit of the checkout.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AboutTest {

  @LocalServerPort
  int port;

  @Autowired
  TestRestTemplate http;

  @Autowired
  BuildProperties build;

  @Test
  void versionStrategyGivesAnyOriginTheBuildTime() {
    HttpHeaders headers = new HttpHeaders();
    // An Origin header makes this a cross-origin request, as a browser on another site would send
    // it.
    headers.setOrigin("https://docs.example.org");
    ResponseEntity<String> answer = http.exchange("http://localhost:" + port + "/version-strategy",
        HttpMethod.GET, new HttpEntity<>(headers), String.class);
    assertEquals(HttpStatus.OK, answer.getStatusCode());
    // The text body is the build time as epoch milliseconds; a build 1500 ms after the epoch gives
    // "1500".
    assertEquals(String.valueOf(build.getTime().toEpochMilli()), answer.getBody());
    // "*" is the CORS answer that allows every origin.
    assertEquals("*", answer.getHeaders().getAccessControlAllowOrigin());
  }

  @Test
  @SuppressWarnings("rawtypes")
  void aboutGivesTheBuildIdAndCommit() {
    // A raw Map is enough to read two keys, hence the rawtypes suppression.
    Map about = http.getForObject("http://localhost:" + port + "/api/about", Map.class);
    // buildTime is ISO-8601 text, compared with the build time cut to whole seconds; a build time
    // 12.345 s after the epoch must come back as 12 s.
    assertEquals(build.getTime().truncatedTo(ChronoUnit.SECONDS), Instant.parse((String) about.get("buildTime")));
    // 7 to 40 lowercase hex characters accept both a short and a full commit id; on failure the
    // whole answer is shown.
    assertTrue(String.valueOf(about.get("commitId")).matches("[0-9a-f]{7,40}"), about.toString());
  }
}

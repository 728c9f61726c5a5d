/*
 * Starts a separate JVM running stubs/RecaptchaVerifierStub.java on a fixed port, then points the
 * RecaptchaSettings bean at it by reflection. The test takes a token from that process's token
 * endpoint and checks that CaptchaService.verify accepts it once, then rejects both its reuse and
 * a malformed token. The finally block restores the saved enabled flag.
 */
package com.valtevik.webhelp.feedback.recaptcha;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.captcha.CaptchaService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The captcha token of a form is checked with the verifier (the stand-in of stubs/), once.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RecaptchaValidatorTest {

  /**
   * The same port is used for the process argument, verifyUrl and issueToken, and it must be free
   * on the test machine.
   */
  private static final int PORT = 9134;
  private static Process verifier;

  @Autowired
  CaptchaService captcha;

  @Autowired
  RecaptchaSettings settings;

  @BeforeAll
  static void startVerifier() throws Exception {
    // Uses the java executable of the running JVM to launch the single source file directly; the
    // relative path requires the working directory to be the project root.
    verifier = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "stubs/RecaptchaVerifierStub.java", String.valueOf(PORT)).inheritIO().start();
  }

  @AfterAll
  static void stopVerifier() {
    verifier.destroy();
  }

  @Test
  void tokenPassesOnceWithTheSecret() throws Exception {
    // The enabled value is saved so the finally block can put it back for other tests sharing the
    // application context.
    Object enabled = ReflectionTestUtils.getField(settings, "enabled");
    ReflectionTestUtils.setField(settings, "enabled", true);
    ReflectionTestUtils.setField(settings, "siteKey", "site");
    ReflectionTestUtils.setField(settings, "secretKey", "stub-secret");
    ReflectionTestUtils.setField(settings, "verifyUrl", "http://localhost:" + PORT + "/recaptcha/api/siteverify");
    try {
      String token = issueToken();
      assertTrue(captcha.verify(token, "127.0.0.1"));
      // The second verify of the same token must fail: a token is accepted only once.
      assertFalse(captcha.verify(token, "127.0.0.1"));
      assertFalse(captcha.verify("not a token", "127.0.0.1"));
    } finally {
      ReflectionTestUtils.setField(settings, "enabled", enabled);
    }
  }

  /**
   * The child process needs time to compile and listen, so an IOException is retried every 200 ms;
   * attempts 0 to 101 make 102 tries (about 20 s) before the exception is rethrown.
   */
  private static String issueToken() throws Exception {
    HttpClient client = HttpClient.newHttpClient();
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/recaptcha/api/token")).build();
    for (int attempt = 0; ; attempt++) {
      try {
        String body = client.send(request, HttpResponse.BodyHandlers.ofString()).body();
        // Extracts the token value from the JSON text; if the pattern does not match, replaceAll
        // returns the whole body unchanged.
        return body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
      } catch (java.io.IOException notYetListening) {
        if (attempt > 100) {
          throw notYetListening;
        }
        Thread.sleep(200);
      }
    }
  }
}

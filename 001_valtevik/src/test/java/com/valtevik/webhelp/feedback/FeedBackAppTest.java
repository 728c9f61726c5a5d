package com.valtevik.webhelp.feedback;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.ResponseEntity;

/**
 * The program starts from FeedBackApp with the test home folder and answers on its HTTP port.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FeedBackAppTest {

  @LocalServerPort
  int port;

  @Autowired
  TestRestTemplate http;

  @Test
  void startsAndAnswersHttp() {
    assertTrue(port > 0);
    ResponseEntity<String> answer = http.getForEntity("http://localhost:" + port + "/", String.class);
    assertFalse(answer.getStatusCode().is5xxServerError(), answer.toString());
  }
}

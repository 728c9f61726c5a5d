/*
 * Launches the program through main on a random port. It then calls /api/about with
 * TestRestTemplate and checks the version there against the build info.
 */
package com.valtevik.webhelp.feedback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import com.valtevik.webhelp.feedback.about.AboutDTO;

/**
 * The program starts from FeedBackApp with the test home folder and answers on its HTTP port.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FeedBackAppTest {

  /**
   * The random port that the embedded server bound.
   */
  @LocalServerPort
  int port;

  @Autowired
  TestRestTemplate http;

  @Autowired
  BuildProperties build;

  @Test
  void startsAndAnswersHttp() {
    assertTrue(port > 0);
    ResponseEntity<AboutDTO> answer = http.getForEntity("http://localhost:" + port + "/api/about", AboutDTO.class);
    assertEquals(HttpStatus.OK, answer.getStatusCode());
    // The reported version must equal the version in the build info.
    assertEquals(build.getVersion(), answer.getBody().getVersion());
  }
}

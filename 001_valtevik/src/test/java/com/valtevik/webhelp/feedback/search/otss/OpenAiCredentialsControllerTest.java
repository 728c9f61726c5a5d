package com.valtevik.webhelp.feedback.search.otss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import com.fasterxml.jackson.databind.JsonNode;
import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;

/**
 * The text search service reads the OpenAI credentials of an organization by the token that the
 * program gave it with an index (GET /api/open-ai/credentials/{token}); a token that does not
 * decode is refused.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OpenAiCredentialsControllerTest {

  @Autowired
  TestRestTemplate http;

  @Autowired
  TokenManager tokens;

  @Autowired
  OpenAIConnectionDetailsService connections;

  @Autowired
  UsersRepository users;

  @Test
  void answersTheDecryptedCredentialsOfTheTokensOrganization() throws Exception {
    // get() throws if the seeded user is missing, so the test needs that user in the database; its
    // organization identifier is the value expected later as openAIUserIdentifier.
    Integer organization = users.findByEmailAndOrganizationOrganizationId("anonymous@anonymous.com",
        "com.valtevik.feedback:internal").get().getOrganization().getId();
    // Starts from no details for the organization, so the saved row is the one read back.
    connections.deleteConnectionDetails(organization);
    // The key is saved in encrypted form, so receiving "sk-credentials" in the answer shows the
    // endpoint decrypts it.
    connections.saveConnectionDetails(OpenAIConnectionDetails.builder().organizationId(organization)
        .openAIApiKey(connections.encryptApiKey("sk-credentials")).openAIOrganizationId("org-42").build());
    try {
      String token = tokens.encodeToken(TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION_DB_ID, organization));
      ResponseEntity<JsonNode> answer = http.getForEntity("/api/open-ai/credentials/" + token, JsonNode.class);
      assertEquals(HttpStatus.OK, answer.getStatusCode());
      assertEquals("sk-credentials", answer.getBody().get("openAIApiKey").asText());
      assertEquals("org-42", answer.getBody().get("openAIOrganizationId").asText());
      assertEquals("com.valtevik.feedback:internal", answer.getBody().get("openAIUserIdentifier").asText());

      // An arbitrary string that does not decode as a token must be answered with 400, not a
      // server error.
      assertEquals(HttpStatus.BAD_REQUEST,
          http.getForEntity("/api/open-ai/credentials/not-a-token", String.class).getStatusCode());
    } finally {
      connections.deleteConnectionDetails(organization);
    }
  }
}

package com.valtevik.webhelp.feedback.openai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.theokanning.openai.completion.chat.ChatCompletionRequest;
import com.theokanning.openai.completion.chat.ChatMessage;
import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.webhelp.feedback.FeedBackApp;

/**
 * The OpenAI connection details of an organization: the key is stored encrypted, the models come
 * from the OpenAI API of the settings (the stand-in that scripts/build-and-test.sh starts) and the
 * settings, and the chat client built from them talks to that API.
 */
@SpringBootTest(classes = FeedBackApp.class, useMainMethod = SpringBootTest.UseMainMethod.ALWAYS,
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OpenAIConnectionDetailsServiceTest {

  @Autowired
  OpenAIConnectionDetailsService service;

  @Autowired
  UsersRepository users;

  @Test
  void storesTheKeyEncryptedListsModelsAndChats() {
    Integer organization = users.findByEmailAndOrganizationOrganizationId("anonymous@anonymous.com",
        "com.valtevik.feedback:internal").get().getOrganization().getId();
    service.deleteConnectionDetails(organization);
    // Without connection details: the configured models and the default one, no call to OpenAI.
    assertEquals(List.of("gpt-4o", "gpt-4o-mini"), service.getAvailableModels(organization));

    String encrypted = service.encryptApiKey("sk-test");
    assertNotEquals("sk-test", encrypted);
    service.saveConnectionDetails(OpenAIConnectionDetails.builder().organizationId(organization)
        .openAIApiKey(encrypted).chatModel("my-model").build());
    try {
      assertEquals("sk-test", service.getDecryptedApiKey(organization));
      List<String> models = service.getAvailableModels(organization);
      assertTrue(models.containsAll(List.of("gpt-4o", "gpt-4o-mini", "my-model", "gpt-4.1-mini")), models.toString());

      String reply = service.createOpenAiService("sk-test", Duration.ofSeconds(10))
          .createChatCompletion(ChatCompletionRequest.builder().model(service.getChatModel(organization))
              .messages(List.of(new ChatMessage("user", "How do I replace a valve?"))).build())
          .getChoices().get(0).getMessage().getContent();
      assertTrue(reply.contains("replace a valve"), reply);
    } finally {
      service.deleteConnectionDetails(organization);
    }
    assertFalse(service.findConnectionDetails(organization).isPresent());
  }
}

package com.valtevik.webhelp.feedback.openai;

import com.theokanning.openai.service.OpenAiService;
import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;

import java.time.Duration;

/**
 * What the chatbots and converters need of an organization's OpenAI connection: its API key, its
 * chat model and a client of the OpenAI API (the one that the settings name).
 */
public interface OpenAiClient {

  /**
   * @param organizationId The organization identifier.
   * @return The decrypted API key of the organization, <code>null</code> if it has none.
   */
  String getDecryptedApiKey(Integer organizationId);

  /**
   * @param connectionDetails The connection details of an organization.
   * @return Their decrypted API key.
   */
  String decryptApiKey(OpenAIConnectionDetails connectionDetails);

  /**
   * @param apiKey The API key to encrypt.
   * @return The encrypted API key, <code>null</code> if it cannot be encrypted.
   */
  String encryptApiKey(String apiKey);

  /**
   * @param organizationId The organization identifier.
   * @return The chat model of the organization, or the default one.
   */
  String getChatModel(Integer organizationId);

  /**
   * @param apiKey  The API key.
   * @param timeout The read timeout.
   * @return A client of the OpenAI API that the settings name.
   */
  OpenAiService createOpenAiService(String apiKey, Duration timeout);

  /**
   * @param organizationId The organization identifier.
   * @return The decrypted API key of the organization, <code>null</code> if it has none.
   */
  default String getApiKey(Integer organizationId) {
    return getDecryptedApiKey(organizationId);
  }

  /**
   * @param organizationId The organization identifier.
   * @return The chat model of the organization, or the default one.
   */
  default String getModel(Integer organizationId) {
    return getChatModel(organizationId);
  }
}

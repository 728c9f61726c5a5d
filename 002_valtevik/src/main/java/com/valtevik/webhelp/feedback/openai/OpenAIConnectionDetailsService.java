package com.valtevik.webhelp.feedback.openai;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.repository.OpenAIConnectionDetailsRepository;
import com.valtevik.webhelp.feedback.api.error.ApiKeyDecryptionException;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.openai.client.OpenAiModelService;
import com.valtevik.webhelp.feedback.token.DecryptionException;
import com.valtevik.webhelp.feedback.token.EncryptionException;
import com.valtevik.webhelp.feedback.token.TokenManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.theokanning.openai.client.OpenAiApi;
import com.theokanning.openai.service.OpenAiService;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * OpenAI connection details service class.
 */
@Service
public class OpenAIConnectionDetailsService implements OpenAiClient {
  /**
   * Logger for this class.
   */
  private static final Logger logger = LoggerFactory.getLogger(OpenAIConnectionDetailsService.class);
  
  @Autowired
  private OpenAIConnectionDetailsRepository repository;
  
  @Autowired
  private TokenManager encryptor;
  
  @Autowired
  private FeedbackSettings settings;
  
  @Autowired
  private OpenAiModelService modelClient;

  /**
   * The OpenAI API that the program calls (feedback.openai.api.url).
   */
  @Value("${feedback.openai.api.url:https://api.openai.com/}")
  private String apiUrl;
  
  /**
   * Find the connection details in the system
   * 
   * @param organizationId The organization identifier.
   * @return The connection details, if any.
   */
  public Optional<OpenAIConnectionDetails> findConnectionDetails(Integer organizationId) {
    // At most one record per organization is expected, since the result is an Optional.
    return repository.findByOrganizationId(organizationId);
  }
  
  /**
   * Save the connection details to the database.
   * 
   * @param connectionDetails the connection details.
   */
  public OpenAIConnectionDetails saveConnectionDetails(OpenAIConnectionDetails connectionDetails) {
    // Callers must keep the returned entity, because the saved instance is the one to use
    // afterwards.
    return repository.save(connectionDetails);
  }
  
  /**
   * Delete the connection details.
   * 
   * @param organizationId The organization identifier where the connection details must be deleted.
   */
  @Transactional
  public void deleteConnectionDetails(Integer organizationId) {
    // Spring Data derived delete queries need an active transaction; this annotation provides one
    // when the caller has none.
    repository.deleteByOrganizationId(organizationId);
  }
  
  /**
   * Decrypt the OpenAI api key of the given connection details.
   * 
   * @param connectionDetails The OpenAI connection details
   * @return The decrypted api key.
   */
  public String decryptApiKey(OpenAIConnectionDetails connectionDetails) {
    String openAIKey = null;
    String token = connectionDetails.getOpenAIApiKey();
    try {
      // A decryption failure is logged and rethrown as ApiKeyDecryptionException, unlike
      // encryption, which returns null.
      openAIKey = encryptor.decrypt(token);
    } catch (DecryptionException e) {
      logger.error("OpenAI API key could not decrypted.", e);
      throw new ApiKeyDecryptionException(e);
    }
    return openAIKey;
  }
  
  /**
   * Retrieve and decrypt the OpenAI api key of the organization with the given identifier.
   * 
   * @param organizationId The given identifier 
   * @return The decrypted api key.
   */
  public String getDecryptedApiKey(Integer organizationId) {
    OpenAIConnectionDetails connectionDetails = repository.findByOrganizationId(organizationId)
        .orElse(null);
    
    // Null when the organization has no connection details.
    return connectionDetails != null ? decryptApiKey(connectionDetails) : null;
  }
  
  /**
   * Encrypt the given api key.
   * 
   * @param apiKey The api key to encrypt.
   * @return The encrypted api key.
   */
  public String encryptApiKey(String apiKey) {
    // Null is returned both for a null key and when encryption fails; the failure is only logged.
    String encryptedKey = null;
    try {
      if(apiKey != null) {
        encryptedKey = encryptor.encrypt(apiKey);
      }
    } catch (EncryptionException e) {
      logger.error("OpenAI key could not be encrypted before saving to database.", e);
    }
    
    return encryptedKey;
  }
  
  /**
   * Retrieves the OpenAi chat model configured for the given organization.
   * 
   * @param organizationId The organization identifier.
   * @return The chat model. If not configured, returns the default one.
   */
  public String getChatModel(Integer organizationId) {
    OpenAIConnectionDetails connectionDetails = repository.findByOrganizationId(organizationId)
        .orElse(null);

    String chatModel = connectionDetails != null ? connectionDetails.getChatModel() : null;

    // Covers both a missing record and a record whose model was never set.
    if(chatModel == null) {
      chatModel = settings.getOpenAiService().getDefaultModel();
    }
    
    return chatModel;
  }
  
  /**
   * Retrieves OpenAi chat models available for the given organization. The list contains the models
   * retrieved from OpenAi, the configured ones and the current chat model.
   * 
   * @param organizationId The organization identifier.
   * @return The list with available models.
   */
  public List<String> getAvailableModels(Integer organizationId) {
    // A set removes duplicates, so a model listed both by OpenAI and in the settings appears once.
    Set<String> availableModels = new HashSet<>();
    String apiKey = getDecryptedApiKey(organizationId);
    
    // Without a stored key, no request is made to OpenAI.
    if(apiKey != null) {
      // Retrieves the models from OpenAi.
      availableModels.addAll(modelClient.getModelIds(apiKey));
    }
    
    // Adds the configured models.
    String[] configuredChatModels = settings.getOpenAiService().getModels();
    // The settings may define no model list at all.
    if(configuredChatModels != null) {
      availableModels.addAll(Arrays.asList(configuredChatModels));
    }
    
    // Adds the current model as well.
    availableModels.add(getChatModel(organizationId));
    
    // Sorted by natural String order, which is case-sensitive, so "Zeta" comes before "alpha".
    return availableModels.stream().sorted().collect(Collectors.toList());
  }

  /**
   * Creates a client of the OpenAI API at the URL of the settings.
   * 
   * @param apiKey  The API key.
   * @param timeout The read timeout.
   * @return The client.
   */
  @Override
  public OpenAiService createOpenAiService(String apiKey, Duration timeout) {
    ObjectMapper mapper = OpenAiService.defaultObjectMapper();
    OkHttpClient client = OpenAiService.defaultClient(apiKey, timeout);
    Retrofit retrofit = new Retrofit.Builder().baseUrl(apiUrl).client(client)
        .addConverterFactory(JacksonConverterFactory.create(mapper))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
    return new OpenAiService(retrofit.create(OpenAiApi.class), client.dispatcher().executorService());
  }
}

package com.valtevik.webhelp.feedback.openai;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.OpenAiConnectionAlreadyConfiguredException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.validators.InputValidator;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint here resolves the organization from its public identifier first and fails with
 * OrganizationNotFoundException when it is missing. Work then uses the internal numeric id. The
 * path pattern needs at least two characters, starting and ending alphanumeric, with at most one
 * of '-', '_' or '.' between them. For example "ab" and "a-b" match, while "a" and "a--b" do not.
 */
@RestController
public class OpenAIConnectionDetailsController {
  /**
   * Logger for this class.
   */
  private static final Logger logger = LoggerFactory.getLogger(OpenAIConnectionDetailsController.class);
  
  @Autowired
  private InputValidator validator;
  
  @Autowired
  private OpenAIConnectionDetailsDTOConverter converter;
  
  @Autowired
  private OpenAIConnectionDetailsService connectionDetailsService;
  
  @Autowired
  private OrganizationService organizationService;
  
  @Autowired
  private TextSearchIndexService searchService;
  
  /**
   * Create OpenAI connection details for the organization with the given identifier.
   * 
   * @param organizationId The given identifier 
   * @return The created connection details.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @PostMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
  public OutgoingOpenAIConnectionDetailsDTO createConnectionDetails(
      @PathVariable("organizationId") String organizationId, @RequestBody OpenAIDetailsDTO data) {
    // Validating first rejects a blank api key before any database lookup.
    validator.validate(data);
    Organization organization = organizationService.findOrganization(organizationId).orElseThrow(
        () -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    Optional<OpenAIConnectionDetails> existingDetails = connectionDetailsService.findConnectionDetails(
        organization.getId());
    
    // Only one set of details per organization: creating never overwrites, so changes must go
    // through the update endpoints.
    if(existingDetails.isPresent()) {
      throw new OpenAiConnectionAlreadyConfiguredException();
    }
    
    OpenAIConnectionDetails connectionDetails = converter.convertToOpenAIConnectionDetails(data, organization.getId());
    // Later steps use the entity returned by save, not the one passed in.
    connectionDetails = connectionDetailsService.saveConnectionDetails(connectionDetails);
    
    // Refresh the semantic search settings of the organization
    searchService.refreshSemanticSearchSettings(organization.getId());
    
    // The response is built from the saved entity.
    return converter.convertToOpenAIConnectionDetailsDTO(connectionDetails);
  }
  
  /**
   * Update the OpenAI connection details of the organization with the given identifier.
   * 
   * @param organizationId The given identifier 
   * @return The updated connection details.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
  public OutgoingOpenAIConnectionDetailsDTO updateConnectionDetails(@PathVariable("organizationId") String organizationId,
      @RequestBody IncomingOpenAIConnectionDetailsDTO data) {
    // This body type has no chat model, so an update leaves the stored model unchanged.
    validator.validate(data);
    Organization organization = organizationService.findOrganization(organizationId).orElseThrow(
        () -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    
    OpenAIConnectionDetails connectionDetails = connectionDetailsService.findConnectionDetails(
        organization.getId()).orElseThrow(
        () -> new EntityNotFoundException(ApiErrorMessage.OPENAI_CONNECTION_DETAILS_NOT_FOUND));
    
    // Update api key
    connectionDetails.setOpenAIApiKey(connectionDetailsService.encryptApiKey(data.getOpenAIApiKey()));
    
    // The organization id is replaced as given, so a null in the request clears the stored value.
    connectionDetails.setOpenAIOrganizationId(data.getOpenAIOrganizationId());
    connectionDetails = connectionDetailsService.saveConnectionDetails(connectionDetails);
    
    return converter.convertToOpenAIConnectionDetailsDTO(connectionDetails);
  }
  
  /**
   * Updates the OpenAI chat model of the organization with the given identifier.
   * 
   * @param organizationId The organization identifier.
   * 
   * @return The updated details.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/chat-model")
  public OutgoingOpenAIConnectionDetailsDTO updateChatModel(@PathVariable("organizationId") String organizationId,
      @RequestBody String chatModel) {
    // The raw request body is stored as the model name without validation or a check against the
    // available models.
    Organization organization = organizationService.findOrganization(organizationId)
        .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

    // Details must already exist; this endpoint does not create them.
    OpenAIConnectionDetails connectionDetails = connectionDetailsService.findConnectionDetails(organization.getId())
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.OPENAI_CONNECTION_DETAILS_NOT_FOUND));

    // Update the chat model.
    connectionDetails.setChatModel(chatModel);
    connectionDetails = connectionDetailsService.saveConnectionDetails(connectionDetails);

    return converter.convertToOpenAIConnectionDetailsDTO(connectionDetails);
  }
  
  /**
   * Get the OpenAI connection details of this organization.
   * 
   * @param organizationId The given identifier 
   * @return The connection details.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
  public OutgoingOpenAIConnectionDetailsDTO getConnectionDetails(
      @PathVariable("organizationId") String organizationId) {
    Organization organization = organizationService.findOrganization(organizationId).orElseThrow(
        () -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    
    // A missing record is passed to the converter as null rather than answered with not-found.
    OpenAIConnectionDetails connectionDetails = connectionDetailsService.findConnectionDetails(
        organization.getId()).orElse(null);
    return converter.convertToOpenAIConnectionDetailsDTO(connectionDetails);
  }
  
  /**
   * Check if an OpenAI key is configured for this organization.
   * 
   * @param organizationId The given identifier 
   * @param siteId The site identifier.
   * @return <code>true</code> if an api key is configured.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId}/openai/key-configured")
  public boolean isKeyConfigured(
      @PathVariable("organizationId") String organizationId, @PathVariable("siteId") @P("siteId") Integer siteId) {
    // Access here depends on the site admin role for siteId; the organization identifier only
    // selects which details to read.
    Organization organization = organizationService.findOrganization(organizationId).orElseThrow(
        () -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    
    OpenAIConnectionDetails connectionDetails = connectionDetailsService.findConnectionDetails(
        organization.getId()).orElse(null);
    // False both when the organization has no details and when the stored key is null.
    return connectionDetails != null ? connectionDetails.getOpenAIApiKey() != null : false;
  }
  
  /**
   * Delete the OpenAI connection details for the organization with the specified identifier.
   * 
   * @param organizationId organization identifier 
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @DeleteMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
  public ResponseEntity<Void> deleteConnectionDetails(@PathVariable("organizationId") String organizationId) {
    // The delete runs even if nothing is stored, so this answers 200 whether or not details
    // existed.
    Organization organization = organizationService.findOrganization(organizationId).orElseThrow(
        () -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    
    // Deleting before the refresh lets the refresh see the organization without OpenAI details.
    connectionDetailsService.deleteConnectionDetails(organization.getId());
    // Refresh the semantic search settings of the organization
    searchService.refreshSemanticSearchSettings(organization.getId());
    return ResponseEntity.ok().build();
  }
  
  /**
   * Retrieves the available OpenAi models of the organization.
   * 
   * @param organizationId The organization identifier.
   * @return List of models.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/models")
  public List<String> getModels(
      @PathVariable("organizationId") String organizationId) {
    Organization organization = organizationService.findOrganization(organizationId).orElseThrow(
        () -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    
    // Works without a configured key. The list then holds only the configured models and the
    // current chat model.
    return connectionDetailsService.getAvailableModels(organization.getId());
  }
  
  /**
   * Retrieves the OpenAi chat model configured for the given organization.
   * 
   * @param organizationId The organization identifier.
   * @return The chat model. If not configured, returns the default one.
   */
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/chat-model")
  public String getChatModel(@PathVariable("organizationId") String organizationId) {
    Organization organization = organizationService.findOrganization(organizationId)
        .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

    // Falls back to the default model from the settings when none is stored.
    return connectionDetailsService.getChatModel(organization.getId());
  }
}

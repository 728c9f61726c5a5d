/*
 * Returns the OpenAI connection details of one organization, found from the semantic search token
 * that TextSearchClient sends to the text search server. The token is decoded by TokenService to
 * read its ORGANIZATION_DB_ID claim. That ID is used to load the organization and its stored
 * connection details, and both are handed to the converter. A token that cannot be decoded becomes
 * a bad request.
 */
package com.valtevik.webhelp.feedback.search.otss;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsDTOConverter;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionService;
import com.valtevik.webhelp.feedback.openai.SearchOpenAIConnectionDetailsDTO;
import com.valtevik.webhelp.feedback.organization.OrganizationService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Open AI credentials controller.
 * 
 */
@Controller
public class OpenAICredentialsController {
  /**
   * LOGGER.
   */
  private static final Logger LOG = LoggerFactory.getLogger(OpenAICredentialsController.class);
 
  /**
   * Token encoding/decoding service.
   */
  @Autowired
  private TokenService tokenService;
  
  /**
   * Open AI connection service.
   */
  @Autowired
  private OpenAIConnectionService openAIConnectionService;
  
  /**
   * Organization service.
   */
  @Autowired
  private OrganizationService organizationService;
  
  /**
   * Converter between an {@link OpenAIConnectionDetails} and a 
   * {@link SearchOpenAIConnectionDetailsDTO}.
   */
  @Autowired
  private OpenAIConnectionDetailsDTOConverter detailsConverter;
  
  /**
   * Retrieves the OpenAI credentials that must be authorized to use the
   * semantic search feature from the text search server side.
   * 
   * @param openAIToken Token with the organization DB ID.
   * 
   * @return The credentials details packed into a DTO. 
   */
  @GetMapping(path = "/api/open-ai/credentials/{openAI_token}")
  @ResponseBody
  public SearchOpenAIConnectionDetailsDTO getOpenAICredentials(
      @PathVariable("openAI_token") String openAIToken) {
    
    Integer organizationDBId;
    try {
      // The claim must hold an Integer, as addSemanticSearchToken encodes it; a decoding failure
      // jumps straight to the catch below.
      organizationDBId = (Integer) tokenService.decodeToken(openAIToken).getClaim(ClaimName.ORGANIZATION_DB_ID);
      
      // The organization is loaded first, so an unknown ID fails with
      // OrganizationNotFoundException instead of reaching the converter.
      Organization organization = organizationService.getOrganizationById( //
          organizationDBId)
          .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

      Optional<OpenAIConnectionDetails> openAIConnectionDetails = 
          openAIConnectionService.findByOrganizationId(
          organizationDBId);
      
      // When no details are stored, the converter receives null. It also receives the
      // organization's getOrganizationId value, not the DB ID taken from the token.
      return detailsConverter.convertToSearchOpenAIConnectionDetailsDTO(
          openAIConnectionDetails.orElse(null), 
          organization.getOrganizationId());
      
    } catch (TokenDecodingException exc) {
      // Only token decoding failures are mapped here; the not-found exception from the lookup
      // above propagates unchanged.
      throw new BadRequestException(ApiErrorMessage.OPENAI_CONNECTION_DETAILS_NOT_FOUND, exc);
    }
  }
}

package com.valtevik.webhelp.feedback.search.otss;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsDTOConverter;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.openai.SearchOpenAIConnectionDetailsDTO;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to retrieve OpenAI API credentials based on a provided token.
 * <p>
 * This controller handles API requests to obtain credentials for connecting to the OpenAI API,
 * using the organization stored in the token.
 * </p>
 */
@Controller
public class OpenAiCredentialsController {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(OpenAiCredentialsController.class);

  @Autowired
  private TokenManager tokenService;
  
  @Autowired
  private OpenAIConnectionDetailsService connectionDetailsService;
  
  @Autowired
  private OrganizationService organizationService;
  
  @Autowired
  private OpenAIConnectionDetailsDTOConverter connectionDetailsConverter;
  
  /**
   * Retrieves the OpenAI API credentials for the given token.
   * <p>
   * The method decodes the provided OpenAI token, retrieves the associated organization details,
   * and fetches the corresponding OpenAI connection details.
   * </p>
   *
   * @param token The OpenAI token used to authenticate the request.
   * @return A {@link SearchOpenAIConnectionDetailsDTO} containing the OpenAI credentials.
   * @throws OrganizationNotFoundException If the organization is not found.
   * @throws BadRequestException If the token cannot be decoded.
   */
  @GetMapping(path = "/api/open-ai/credentials/{openAI_token}")
  @ResponseBody
  public SearchOpenAIConnectionDetailsDTO getCredentials(@PathVariable("openAI_token") String token){
    // Only token decoding failures are translated here; an OrganizationNotFoundException from the
    // lookup below passes through unchanged.
    try {
      // The token carries the organization's database id, which is used for both lookups below.
      Integer organizationId = tokenService.decodeToken(token).getInteger(TokenClaim.ORGANIZATION_DB_ID);
      // The organization must exist, so an unknown id fails here before any connection details are
      // read.
      Organization organization = organizationService.getOrganizationById(organizationId)
          .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
      
      // Missing connection details are not an error here; null is passed on to the converter.
      OpenAIConnectionDetails connectionDetails = connectionDetailsService.findConnectionDetails(organizationId)

          .orElse(null);

      // The converter receives the organization's own id, not the database id taken from the
      // token.
      return connectionDetailsConverter.convertToSearchOpenAIConnectionDetailsDTO(connectionDetails, organization.getOrganizationId());
      
    } catch (TokenDecodeException ex) {
      // A token that cannot be decoded is reported as missing connection details.
      throw new BadRequestException(ApiErrorMessage.OPENAI_CONNECTION_DETAILS_NOT_FOUND, ex);
    }
  }
}

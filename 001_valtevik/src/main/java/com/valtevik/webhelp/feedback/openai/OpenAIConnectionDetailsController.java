package com.valtevik.webhelp.feedback.openai;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.OpenAiConnectionAlreadyConfiguredException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.validation.RequestValidator;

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
 * REST endpoints for one OpenAI connection record per organization. The path pattern needs at
 * least two characters, starting and ending alphanumeric, with single separators: "ab" and "a-b.c"
 * match, while "a", "a--b" and "ab-" do not.
 */
@RestController
public class OpenAIConnectionDetailsController {
	private static final Logger log = LoggerFactory.getLogger(OpenAIConnectionDetailsController.class);

	@Autowired
	private RequestValidator validator;

	@Autowired
	private OpenAIConnectionDetailsDTOConverter converter;

	@Autowired
	private OpenAiClient openAIConnectionDetailsService;

	@Autowired
	private OrganizationService organizationService;

	/***
	 * Saves openAi connection details for the given organization.
	 * 
	 * @param organizationId The organization id.
	 * @param dto            The data needed to connect to openAI.
	 * 
	 * @return The configured openai OpenAI connection details DTO (contains info
	 *         about the OPENAI organization id and chat model).
	 */
	@PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
	@PostMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
	public OutgoingOpenAIConnectionDetailsDTO createConnectionDetails(@PathVariable("organizationId") String organizationId,
			@RequestBody OpenAIDetailsDTO dto) {
		// Validation runs before any organization or connection lookup.
		validator.validate(dto);
		
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// Only one record per organization is allowed. Create refuses rather than overwrites, and
		// changes go through the PUT endpoints.
		Optional<OpenAIConnectionDetails> optionalConnectionDetails = openAIConnectionDetailsService
				.findByOrganizationId(organization.getId());
		if(optionalConnectionDetails.isPresent()) {
			// An OpenAI connection for this organization is already present.
			throw new OpenAiConnectionAlreadyConfiguredException();
		}
		
		// The chat model from the body is stored as sent, and the API key is encrypted by the
		// converter.
		OpenAIConnectionDetails openAIConnectionDetails = converter.convertToOpenAIConnectionDetails(dto,
				organization.getId());
		OpenAIConnectionDetails savedEntity = openAIConnectionDetailsService.save(openAIConnectionDetails);
		// The response holds only the configured flag, OpenAI organization id and chat model,
		// never the key.
		return converter.convertToOpenAIConnectionDetailsDTO(savedEntity);
	}

	/***
	 * Updates the OpenAI connection details for the given organization.
	 * 
	 * @param organizationId The organization id.
	 * @param dto            The data needed to connect to openAI.
	 * 
	 * @return The updated OpenAI connection details DTO.
	 */
	@PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
	@PutMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
	public OutgoingOpenAIConnectionDetailsDTO updateConnectionDetails(@PathVariable("organizationId") String organizationId,
			@RequestBody IncomingOpenAIConnectionDetailsDTO dto) {
		// This body type has no chat model field, so the stored model is kept. It changes only
		// through the chat-model endpoint.
		validator.validate(dto);
		
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// Update never creates a record. A missing one raises EntityNotFoundException.
		OpenAIConnectionDetails openAIConnectionDetails = openAIConnectionDetailsService
				.findByOrganizationId(organization.getId())
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.OPENAI_CONNECTION_DETAILS_NOT_FOUND));

		// Update the values.
		openAIConnectionDetails.setOpenAIApiKey(openAIConnectionDetailsService.encryptApiKey(dto.getOpenAIApiKey()));
		// Replaced even when the body omits it, so sending no organization id clears the stored
		// one. The key is re-encrypted on every update.
		openAIConnectionDetails.setOpenAIOrganizationId(dto.getOpenAIOrganizationId());
		
		OpenAIConnectionDetails savedEntity = openAIConnectionDetailsService.save(openAIConnectionDetails);
		return converter.convertToOpenAIConnectionDetailsDTO(savedEntity);
	}
	
	/***
	 * Configures the chat model.
	 * 
	 * @param organizationId The organization id.
	 * @param chatModel      The selected model.
	 * 
	 * @return The updated OpenAI connection details DTO.
	 */
	@PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
	@PutMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/chat-model")
	public OutgoingOpenAIConnectionDetailsDTO updateChatModel(@PathVariable("organizationId") String organizationId,
			@RequestBody String chatModel) {
		// There is no validator call here. The whole request body text becomes the model name and
		// is stored as is.
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		OpenAIConnectionDetails openAIConnectionDetails = openAIConnectionDetailsService
				.findByOrganizationId(organization.getId())
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.OPENAI_CONNECTION_DETAILS_NOT_FOUND));

		// The model is not compared with the configured model list before saving.
		openAIConnectionDetails.setChatModel(chatModel);

		OpenAIConnectionDetails savedEntity = openAIConnectionDetailsService.save(openAIConnectionDetails);
		return converter.convertToOpenAIConnectionDetailsDTO(savedEntity);
	}
	
	/***
	 * Gets the OpenAI connection details for the given organization.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return The OpenAI connection details DTO.
	 */
	@PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
	@GetMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
	public OutgoingOpenAIConnectionDetailsDTO getConnectionDetails(@PathVariable("organizationId") String organizationId) {
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// A missing record is not an error here. A null entity maps to configured=false with null
		// fields.
		OpenAIConnectionDetails openAIConnectionDetails = openAIConnectionDetailsService
				.findByOrganizationId(organization.getId())
				.orElse(null);
		return converter.convertToOpenAIConnectionDetailsDTO(openAIConnectionDetails);
	}

	/***
	 * Checks if the OpenAI connection details are configured for the organization
	 * related to the given site. If the user is an administrator of the site, he
	 * will be able to get this information.
	 * 
	 * @param organizationId The organization id.
	 * @param siteId         The site id.
	 * 
	 * @return {@code true} if the AI key is configured.
	 */
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
			+ "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	@GetMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId}"
			+ "/openai/key-configured")
	public boolean isKeyConfigured(@PathVariable("organizationId") String organizationId,
			@PathVariable("siteId") @P("siteId") Integer siteId) {
		// Access is checked by site admin role on siteId, not organization admin. The organization
		// id is used only to find the record.
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
		OpenAIConnectionDetails openAIConnectionDetails = openAIConnectionDetailsService
				.findByOrganizationId(organization.getId())
				.orElse(null);

		// True only if a record exists and its stored key is non-null. A record with a null key
		// returns false here, while getConnectionDetails reports it as configured.
		return openAIConnectionDetails != null ? openAIConnectionDetails.getOpenAIApiKey() != null : false;
	}

	/***
	 * Deletes connection details for the given organization.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return {@link ResponseEntity} with status code 200 -OK.
	 */
	@PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
	@DeleteMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/connection-details")
	public ResponseEntity<Void> deleteConnectionDetails(@PathVariable("organizationId") String organizationId) {
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
		
		// This method does not check that a record existed, so the response is 200 either way.
		openAIConnectionDetailsService.deleteByOrganizationId(organization.getId());
		return ResponseEntity.ok().build();
	}
	
	/***
	 * Gets the list of available OpenAI models.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return The list of OpenAI models.
	 */
	@PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
	@GetMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/models")
	public List<String> listModels(@PathVariable("organizationId") String organizationId) {
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
		
		// Model listing is keyed by the internal organization id, not the path value.
		return openAIConnectionDetailsService.getModels(organization.getId());
	}

	/***
	 * Gets the chat model of the organization.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return The chat model.
	 */
	@PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
	@GetMapping("/api/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/openai/chat-model")
	public String getChatModel(@PathVariable("organizationId") String organizationId) {
		Organization organization = organizationService.findOrganization(organizationId)
                .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
		
		return openAIConnectionDetailsService.getChatModel(organization.getId());
	}
}

package com.valtevik.webhelp.feedback.openai;

import com.valtevik.feedback.database.entities.OpenAIConnectionDetails;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/***
 * Converter for {@link OpenAIConnectionDetails}.
 *
 */
@Component
public class OpenAIConnectionDetailsDTOConverter {

	private static final Logger log = LoggerFactory.getLogger(OpenAIConnectionDetailsDTOConverter.class);

	@Autowired
	private OpenAiClient openAIConnectionDetailsService;

	/***
	 * Converts OpenAI Connection Details.
	 * 
	 * @param entity The OpenAI connection details.
	 * @return The OpenAI connection details DTO.
	 */
	public OutgoingOpenAIConnectionDetailsDTO convertToOpenAIConnectionDetailsDTO(OpenAIConnectionDetails entity) {
		// The configured flag is true whenever a record exists, even if its stored key is null. A
		// null entity gives false with a null organization id and null chat model. The key itself
		// is never sent back.
		return OutgoingOpenAIConnectionDetailsDTO.builder().openAIConnectionConfigured(entity != null)
				.openAIOrganizationId(Optional.ofNullable(entity).map(OpenAIConnectionDetails::getOpenAIOrganizationId).orElse(null))
				.chatModel(entity != null ? entity.getChatModel() : null)
				.build();
	}

	/***
	 * Converts OpenAI Search Connection Details.
	 * 
	 * @param entity               The OpenAI connection details.
	 * @param openAIUserIdentifier The user OpenAI identifier.
	 * @return The OpenAI search connection details DTO.
	 */
	public SearchOpenAIConnectionDetailsDTO convertToSearchOpenAIConnectionDetailsDTO(OpenAIConnectionDetails entity,
			String openAIUserIdentifier) {
		// This DTO carries the decrypted key. A null entity gives null key and organization id,
		// but the user identifier is still passed through.
		return SearchOpenAIConnectionDetailsDTO.builder()
				.openAIApiKey(Optional.ofNullable(entity).map(openAIConnectionDetailsService::decryptApiKey).orElse(null))
				.openAIOrganizationId(Optional.ofNullable(entity).map(OpenAIConnectionDetails::getOpenAIOrganizationId).orElse(null))
				.openAIUserIndetifier(openAIUserIdentifier).build();
	}

	/***
	 * Converts OpenAI Connection Details.
	 * 
	 * @param dto            The OpenAI connection details.
	 * @param organizationId The Organization id.
	 * @return The OpenAI connection details.
	 */
	public OpenAIConnectionDetails convertToOpenAIConnectionDetails(OpenAIDetailsDTO dto, Integer organizationId) {
		// The Optional chain skips encryptApiKey for a null key, so a missing key is stored as
		// null rather than encrypted.
		return OpenAIConnectionDetails.builder()
				.openAIApiKey(Optional.ofNullable(dto).map(IncomingOpenAIConnectionDetailsDTO::getOpenAIApiKey)
						.map(openAIConnectionDetailsService::encryptApiKey)
						.orElse(null))
				.openAIOrganizationId(dto.getOpenAIOrganizationId()).organizationId(organizationId)
				.chatModel(dto.getChatModel()).build();
	}
}

/*
 * Lists the models an OpenAI API key can reach and narrows them to a set of chat model ids.
 * getModelIds calls fetchModels, which builds the headers in createHeaders and sends a GET through
 * the injected RestTemplate. Any failure in the request gives null, which getModelIds turns into
 * an empty list, as it does when the response has no data.
 */
package com.valtevik.webhelp.feedback.openai.client;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class OpenAiModelService {

    private static final Logger logger = LoggerFactory.getLogger(OpenAiModelService.class);

    /**
     * The configured base URL is joined straight to "v1/models", so a custom base must end with a
     * slash.
     */
    @Value("${feedback.openai.api.url:https://api.openai.com/}v1/models")
    private String modelsUrl;
    private static final Pattern modelIdPattern = Pattern.compile( "(gpt-.*)|(o[0-9])|(o[0-9]-.*)" );
    /**
     * These are checked with contains, not endsWith, so they drop any id that has them anywhere:
     * "gpt-4o-mini" is kept, "gpt-4o-audio-preview" is dropped by "-audio" and "o3-mini" by "o3".
     */
    private static final List<String> excludedSuffixes = Arrays.asList( "-instruct", "-audio", "-search",
        "-realtime", "-image", "-tts", "-transcribe", "-deep-research", "-pro", "-chat", "o1-mini", "gpt-5", "o1",
        "o3", "o4");

    private RestTemplate restTemplate;

    public OpenAiModelService(@Autowired RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public OpenAIModelsResponseDTO fetchModels( String apiKey ) {
        try {
            HttpEntity shebangHttpEntity = new HttpEntity<>( createHeaders( apiKey ) );
            ResponseEntity<OpenAIModelsResponseDTO> response = restTemplate.exchange(
                modelsUrl, HttpMethod.GET, shebangHttpEntity, OpenAIModelsResponseDTO.class );

            return response.getBody();
        } catch ( Exception ex ) {
            // The exception is logged only at debug level, so a bad key or a network error shows
            // up to callers only as a null result.
            if( logger.isDebugEnabled() ) {
                logger.debug( ex.getMessage(), ex );
            }
            return null;
        }
    }

    public List<String> getModelIds( String apiKey ) {
        OpenAIModelsResponseDTO dto = fetchModels( apiKey );

        if ( dto != null && dto.getData() != null ) {
            // matches() requires the whole id to fit the pattern before the excluded fragments are
            // checked.
            return dto.getData().stream()
                .map(OpenAIModelDTO::getId)
                .filter( id -> modelIdPattern.matcher( id ).matches() )
                .filter( id -> excludedSuffixes.stream().noneMatch( id::contains ) )
                .collect( Collectors.toList() );
        }

        return List.of();
    }

    private HttpHeaders createHeaders( String apiKey ) {
        HttpHeaders headers = new HttpHeaders();

        // With a null key no Authorization header is sent.
        if( apiKey != null ) {
            headers.setBearerAuth( apiKey );
        }

        return headers;
    }
}

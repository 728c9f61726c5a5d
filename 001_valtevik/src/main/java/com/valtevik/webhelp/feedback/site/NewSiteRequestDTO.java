/*
 * Request body for creating a site: it adds a version, base URLs and feature flags to
 * BaseSiteRequestDTO, carries Bean Validation constraints, and uses Lombok for accessors, both
 * constructors and equality that includes superclass fields.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.version.BaseURL;

import java.util.List;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.validator.constraints.URL;
import org.hibernate.validator.constraints.UniqueElements;

@NewSiteRequest
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class NewSiteRequestDTO extends BaseSiteRequestDTO {
    /**
     * Accepts dot-separated numbers with an optional letters suffix after a dot or hyphen, so 1.2
     * and 2.0-beta pass but v1 fails.
     */
    @Pattern(regexp = "^\\d+(\\.\\d+)*((\\.|-)[a-zA-Z]+)?$")
    @NotEmpty
    private String version;

    /**
     * Duplicate entries are rejected, and each entry must be non-empty and begin with http.
     */
    @UniqueElements
    private List<@NotEmpty @URL @BaseURL @Pattern(regexp = "^(http|https.*$).*") String> baseURL;

    private String defaultBaseUrl;

    private boolean textSearchEnabled;

    private String textSearchLanguage;

    private boolean semanticSearchEnabled;

    private boolean feedbackComponentInstallationDebugModeEnabled;

    private boolean chatBotEnabled;
    
    private boolean searchSummaryEnabled;
    
    private boolean chatBotDebugModeEnabled;
}

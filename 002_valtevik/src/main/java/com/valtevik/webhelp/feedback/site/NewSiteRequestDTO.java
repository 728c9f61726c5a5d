package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.version.BaseURL;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.validator.constraints.URL;
import org.hibernate.validator.constraints.UniqueElements;

/**
 * Contains the information about a new site that is to be added for
 * monitoring.
 *
 */
@NewSiteRequest
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class NewSiteRequestDTO extends BaseSiteRequestDTO {


   /**
    * The document's version.
    */
   @Pattern(regexp = "^\\d+(\\.\\d+)*((\\.|-)[a-zA-Z]+)?$")
   @NotEmpty
   private String version;
   /**
    * The base URL pointing to the webhelp folder containing the
    * <code>index.html</code> file.
    */
   @UniqueElements
   private List<@NotEmpty @URL @BaseURL @Pattern(regexp = "^(http|https.*$).*") String> baseURL;

   /**
    * The default base URL.
    */
   private String defaultBaseUrl;
   /**
    * <code>true</code> to enable text search in this DITA site.
    */
   private boolean textSearchEnabled;
   /**
    * The language used by the text search.
    */
   private String textSearchLanguage;
   /**
    * <code>true</code> to enable semantic search in this DITA site.
    */
   private boolean semanticSearchEnabled;
   /**
    * <code>true</code> to enable installation debug mode for this DITA site.
    */
   private boolean feedbackComponentInstallationDebugModeEnabled;
   /**
    * <code>true</code> to enable the chatbot for this DITA site.
    */
   private boolean chatBotEnabled;
   /**
    * <code>true</code> to enable the search summary for this DITA site.
    */
   private boolean searchSummaryEnabled;
   /**
    * <code>true</code> to enable the chatbot debug mode for this DITA site.
    */
   private boolean chatBotDebugModeEnabled;
}

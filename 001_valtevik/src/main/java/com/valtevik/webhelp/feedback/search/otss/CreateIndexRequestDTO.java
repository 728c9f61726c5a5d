/*
 * Carries the settings for creating a search index: base URL, language, stop words and element
 * names to ignore. Instances come from the builder, and only getters exist, so fields stay fixed
 * after building.
 */
package com.valtevik.webhelp.feedback.search.otss;

import java.util.List;

import lombok.Builder;

@Builder
public class CreateIndexRequestDTO {
 
  
  private String baseUrl;
  private String lang;
  private List<String> stopWords;
  private List<String> ignoredElements;
  
  
  /**
   * Package-private, so code outside the package goes through builder(); both lists are kept as
   * the same references passed in.
   */
  CreateIndexRequestDTO(String baseUrl, String lang, List<String> stopWords, List<String> ignoredElements) {
    this.baseUrl = baseUrl;
    this.lang = lang;
    this.stopWords = stopWords;
    this.ignoredElements = ignoredElements;
  }
  
  
  public static CreateIndexRequestDTOBuilder builder() {
    return new CreateIndexRequestDTOBuilder();
  }
  
  
  public String getBaseUrl() {
    return baseUrl;
  }

  
  public String getLang() {
    return lang;
  }

  
  public List<String> getStopWords() {
    return stopWords;
  }

  
  public List<String> getIgnoredElements() {
    return ignoredElements;
  }

}

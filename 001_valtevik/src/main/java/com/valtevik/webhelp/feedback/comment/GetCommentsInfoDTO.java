/*
 * Maps a JSON request for comments onto fields. Jackson uses the JSON names given, so "page" fills
 * pagePath and "pageNo" fills pageNr.
 */
package com.valtevik.webhelp.feedback.comment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtevik.feedback.database.entities.StatusCommentsFilter;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@EqualsAndHashCode
public class GetCommentsInfoDTO {
  @JsonProperty(value = "page", required = true)
  private String pagePath;

  @JsonProperty(value = "deploymentToken", required = true)
  private String deploymentIdToken;

  /**
   * The primitive ints stay 0 when never set, while the Long, String, List and filter fields below
   * stay null.
   */
  @JsonProperty(value = "pageNo", required = true)
  private int pageNr;
  
  @JsonProperty(value = "limit", required = true)
  private int limit;

  @JsonProperty("commentId")
  private Long commentId;
  
  @JsonProperty("blockElementId")
  private String blockElementId;
  
  @JsonProperty("blockExclusionIds")
  private List<String> blockExclusionIds;
  
  @JsonProperty("commentsFilter")
  private StatusCommentsFilter commentsFilter;
}

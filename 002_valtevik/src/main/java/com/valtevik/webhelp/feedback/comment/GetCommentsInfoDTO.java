/*
 * Request body for loading a page's comments, mapping JSON names such as "page" and "pageNo" onto
 * fields. Lombok provides the accessors and value-based equality.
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
     * Primitive ints default to 0 when no value is bound, unlike the Long and object fields below.
     */
    @JsonProperty(value = "pageNo", required = true)
    private int pageNr;

    @JsonProperty(value = "limit", required = true)
    private int limit;

    /**
     * The optional fields below stay null when they are absent from the JSON.
     */
    @JsonProperty("commentId")
    private Long commentId;

    @JsonProperty("blockElementId")
    private String blockElementId;

    @JsonProperty("blockExclusionIds")
    private List<String> blockExclusionIds;

    @JsonProperty("commentsFilter")
    private StatusCommentsFilter commentsFilter;

}

/*
 * Request body that pairs a site id with a comment filter and pagination; all three must be
 * non-null.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommentFilterOptionsRequestDTO {
    @NotNull
    private Integer siteId;
    @NotNull
    private CommentFilterDTO filter;
    @NotNull
    private PaginationDTO pagination;
}

/*
 * Groups a site id, a comment filter and pagination settings into one request, each required to be
 * non-null when validated.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotNull;

/**
 * DTO object used for exchanging information between the client and server.
 */
public class CommentFilterOptionsRequestDTO {
	@NotNull
	private Integer siteId;
	@NotNull
	private CommentFilterDTO filter;
	@NotNull
	private PaginationDTO pagination;

	public Integer getSiteId() {
	    return siteId;
	}
	
	public CommentFilterDTO getFilter() {
	    return filter;
	}
	
	public PaginationDTO getPagination() {
	    return pagination;
	}
	
	public void setSiteId(Integer siteId) {
	    this.siteId = siteId;
	}
	
	public void setFilter(CommentFilterDTO filter) {
	    this.filter = filter;
	}
	
	public void setPagination(PaginationDTO pagination) {
	    this.pagination = pagination;
	}
}

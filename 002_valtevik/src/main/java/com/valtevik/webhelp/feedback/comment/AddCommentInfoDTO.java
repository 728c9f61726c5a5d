/*
 * Carries the data for adding a comment: the text, the page, an optional referred comment id, the
 * user id, a deployment token and three more page-related strings. Fields are filled either
 * through the all-arguments constructor or through the no-argument constructor followed by
 * setters, and neither checks the values it stores. The jakarta.validation annotations only take
 * effect when a Bean Validation validator is run on the object, and equals and hashCode both use
 * all eight fields.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

public class AddCommentInfoDTO {
	@NotEmpty
	private String text;
	@NotNull
	private String page;
	/**
	 * No constraint here, so a null referred comment id is valid; equals and hashCode treat two
	 * nulls as matching.
	 */
	private Long referredCommentId;
	@NotNull
	private Integer userId;
	@NotEmpty
	private String deploymentToken;
	/**
	 * pageTitle, whSourceRelpath and blockElementId carry no constraints and may be null.
	 */
	private String pageTitle;
	private String whSourceRelpath;
	private String blockElementId;
	  
	public void setText(String text) {
	    this.text = text;
	}
	
	public void setPage(String page) {
	    this.page = page;
	}
	
	public void setReferredCommentId(Long referredCommentId) {
	    this.referredCommentId = referredCommentId;
	}
	
	public void setUserId(Integer userId) {
	    this.userId = userId;
	}
	
	public void setDeploymentToken(String deploymentToken) {
	    this.deploymentToken = deploymentToken;
	}
	
	public void setPageTitle(String pageTitle) {
	    this.pageTitle = pageTitle;
	}
	
	public void setWhSourceRelpath(String whSourceRelpath) {
	    this.whSourceRelpath = whSourceRelpath;
	}
	
	public void setBlockElementId(String blockElementId) {
	    this.blockElementId = blockElementId;
	}
	
	public String getText() {
	    return text;
	}
	
	public String getPage() {
	    return page;
	}
	
	public Long getReferredCommentId() {
	    return referredCommentId;
	}
	
	public Integer getUserId() {
	    return userId;
	}
	
	public String getDeploymentToken() {
	    return deploymentToken;
	}
	
	public String getPageTitle() {
	    return pageTitle;
	}
	
	public String getWhSourceRelpath() {
	    return whSourceRelpath;
	}
	
	public String getBlockElementId() {
	    return blockElementId;
	}
	
	public AddCommentInfoDTO(String text, String page, Long referredCommentId, Integer userId, String deploymentToken, String pageTitle, String whSourceRelpath, String blockElementId) {
	  this.text = text;
	  this.page = page;
	  this.referredCommentId = referredCommentId;
	  this.userId = userId;
	  this.deploymentToken = deploymentToken;
	  this.pageTitle = pageTitle;
	  this.whSourceRelpath = whSourceRelpath;
	  this.blockElementId = blockElementId;
	}
	
	/**
	 * Leaves every field null, so the constrained fields must be set through the setters before
	 * validation or they fail.
	 */
	public AddCommentInfoDTO() {
	}
	
	/**
	 * Two objects are equal only when every field matches, with null equal only to null; for
	 * example two DTOs that differ only in blockElementId, "a" versus null, are unequal.
	 */
	@Override
	public boolean equals(Object o) {
	    if (o == this) return true;
	    if (!(o instanceof AddCommentInfoDTO)) return false;
	    final AddCommentInfoDTO other = (AddCommentInfoDTO) o;
	    // Asking the other object's canEqual keeps equality symmetric: a subclass that overrides
	    // canEqual to accept only its own type refuses a plain AddCommentInfoDTO here.
	    if (!other.canEqual((Object) this)) return false;
	    final Object this$referredCommentId = this.getReferredCommentId();
	    final Object other$referredCommentId = other.getReferredCommentId();
	    if (this$referredCommentId == null ? other$referredCommentId != null : !this$referredCommentId.equals(other$referredCommentId)) return false;
	    final Object this$userId = this.getUserId();
	    final Object other$userId = other.getUserId();
	    if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
	    final Object this$text = this.getText();
	    final Object other$text = other.getText();
	    if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
	    final Object this$page = this.getPage();
	    final Object other$page = other.getPage();
	    if (this$page == null ? other$page != null : !this$page.equals(other$page)) return false;
	    final Object this$deploymentToken = this.getDeploymentToken();
	    final Object other$deploymentToken = other.getDeploymentToken();
	    if (this$deploymentToken == null ? other$deploymentToken != null : !this$deploymentToken.equals(other$deploymentToken)) return false;
	    final Object this$pageTitle = this.getPageTitle();
	    final Object other$pageTitle = other.getPageTitle();
	    if (this$pageTitle == null ? other$pageTitle != null : !this$pageTitle.equals(other$pageTitle)) return false;
	    final Object this$whSourceRelpath = this.getWhSourceRelpath();
	    final Object other$whSourceRelpath = other.getWhSourceRelpath();
	    if (this$whSourceRelpath == null ? other$whSourceRelpath != null : !this$whSourceRelpath.equals(other$whSourceRelpath)) return false;
	    final Object this$blockElementId = this.getBlockElementId();
	    final Object other$blockElementId = other.getBlockElementId();
	    if (this$blockElementId == null ? other$blockElementId != null : !this$blockElementId.equals(other$blockElementId)) return false;
	    return true;
	}
	
	protected boolean canEqual(Object other) {
	  return other instanceof AddCommentInfoDTO;
	}
	
	/**
	 * Folds the fields in the same order and set as equals, so equal objects always hash the same.
	 */
	@Override
	public int hashCode() {
	  final int PRIME = 59;
	  int result = 1;
	  final Object $referredCommentId = this.getReferredCommentId();
	  // Each step multiplies by 59 and adds the field's hash, or 43 for null; with a null
	  // referredCommentId the first step gives 1*59+43 = 102, and later steps can exceed the int
	  // range, which wraps silently.
	  result = result * PRIME + ($referredCommentId == null ? 43 : $referredCommentId.hashCode());
	  final Object $userId = this.getUserId();
	  result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
	  final Object $text = this.getText();
	  result = result * PRIME + ($text == null ? 43 : $text.hashCode());
	  final Object $page = this.getPage();
	  result = result * PRIME + ($page == null ? 43 : $page.hashCode());
	  final Object $deploymentToken = this.getDeploymentToken();
	  result = result * PRIME + ($deploymentToken == null ? 43 : $deploymentToken.hashCode());
	  final Object $pageTitle = this.getPageTitle();
	  result = result * PRIME + ($pageTitle == null ? 43 : $pageTitle.hashCode());
	  final Object $whSourceRelpath = this.getWhSourceRelpath();
	  result = result * PRIME + ($whSourceRelpath == null ? 43 : $whSourceRelpath.hashCode());
	  final Object $blockElementId = this.getBlockElementId();
	  result = result * PRIME + ($blockElementId == null ? 43 : $blockElementId.hashCode());
	  return result;
	}

}

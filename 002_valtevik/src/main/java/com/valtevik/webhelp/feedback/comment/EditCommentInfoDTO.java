/*
 * Carries an edit to an existing comment: the comment id, the new text and the user id. Values
 * come from the three-argument constructor or from setters, and equals and hashCode compare all
 * three fields.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

/**
 * DTO object used for exchanging information between the client and server.
 */
public class EditCommentInfoDTO {
	@NotNull
	private Long commentId;
	/**
	 * Text must be non-null and non-empty when validated, so clearing a comment to "" fails here.
	 */
	@NotEmpty
	private String text;
	@NotNull
	private Integer userId;

	public void setCommentId(Long commentId) {
	    this.commentId = commentId;
	}
	
	public void setText(String text) {
	    this.text = text;
	}
	
	public void setUserId(Integer userId) {
	    this.userId = userId;
	}
	
	public Long getCommentId() {
	    return commentId;
	}
	
	public String getText() {
	    return text;
	}
	
	public Integer getUserId() {
	    return userId;
	}
	
	public EditCommentInfoDTO(Long commentId, String text, Integer userId) {
	    this.commentId = commentId;
	    this.text = text;
	    this.userId = userId;
	}
	
	public EditCommentInfoDTO() {
	}
	
	/**
	 * Fields are compared in the order commentId, userId, text, with null matching only null;
	 * calling canEqual on the other object lets a subclass decline equality and keeps the relation
	 * symmetric.
	 */
	@Override
	public boolean equals(Object o) {
	    if (o == this) return true;
	    if (!(o instanceof EditCommentInfoDTO)) return false;
	    final EditCommentInfoDTO other = (EditCommentInfoDTO) o;
	    if (!other.canEqual((Object) this)) return false;
	    final Object this$commentId = this.getCommentId();
	    final Object other$commentId = other.getCommentId();
	    if (this$commentId == null ? other$commentId != null : !this$commentId.equals(other$commentId)) return false;
	    final Object this$userId = this.getUserId();
	    final Object other$userId = other.getUserId();
	    if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
	    final Object this$text = this.getText();
	    final Object other$text = other.getText();
	    if (this$text == null ? other$text != null : !this$text.equals(other$text)) return false;
	    return true;
	}
	
	protected boolean canEqual(Object other) {
	    return other instanceof EditCommentInfoDTO;
	}
	
	/**
	 * Uses the same fields as equals, so equal objects hash alike; with all fields null the result
	 * is ((1*59+43)*59+43)*59+43 = 357642.
	 */
	@Override
	public int hashCode() {
	    final int PRIME = 59;
	    int result = 1;
	    final Object $commentId = this.getCommentId();
	    result = result * PRIME + ($commentId == null ? 43 : $commentId.hashCode());
	    final Object $userId = this.getUserId();
	    result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
	    final Object $text = this.getText();
	    result = result * PRIME + ($text == null ? 43 : $text.hashCode());
	    return result;
	}
}

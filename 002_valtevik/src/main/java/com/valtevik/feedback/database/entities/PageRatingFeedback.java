/*
 * Stores a free-text message tied to a page rating row and a user id. The link to the rating is a
 * plain integer column, so loading the rating itself takes a separate lookup by that value.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

@Entity(name = "page_ratings_feedback")
public class PageRatingFeedback {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	
	/**
	 * Same type as PageRating.id; nothing here checks that the referenced row exists.
	 */
	private Integer pageRatingId;
	private String feedbackMessage;
	private Integer userId;
	
	
	public Integer getId() {
		return id;
	}
	public Integer getPageRatingId() {
		return pageRatingId;
	}
	public String getFeedbackMessage() {
		return feedbackMessage;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setPageRatingId(Integer pageRatingId) {
		this.pageRatingId = pageRatingId;
	}
	public void setFeedbackMessage(String feedbackMessage) {
		this.feedbackMessage = feedbackMessage;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public PageRatingFeedback() {
	}
	public PageRatingFeedback(Integer id, Integer pageRatingId, String feedbackMessage, Integer userId) {
		super();
		this.id = id;
		this.pageRatingId = pageRatingId;
		this.feedbackMessage = feedbackMessage;
		this.userId = userId;
	}
	/**
	 * Builds the text from the getters, e.g. PageRatingFeedback(id=1, pageRatingId=7,
	 * feedbackMessage=null, userId=3) when no message is set.
	 */
	@Override
	public String toString() {
		return "PageRatingFeedback(id=" + this.getId() + ", pageRatingId=" + this.getPageRatingId() + ", feedbackMessage=" + this.getFeedbackMessage() + ", userId=" + this.getUserId() + ")";
	}
}

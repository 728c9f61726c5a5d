/*
 * JPA entity holding a free-text feedback message and a user id for one page rating. The rating is
 * referenced by a plain Integer pageRatingId column rather than a mapped relation, so loading the
 * rating takes a separate query and no cascade applies.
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
   * Same Integer type as PageRating's id, so values copy across directly. Nothing in this class
   * checks that the referenced rating exists.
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

  public PageRatingFeedback() {}

  public PageRatingFeedback(Integer id, Integer pageRatingId, String feedbackMessage,
      Integer userId) {
    this.id = id;
    this.pageRatingId = pageRatingId;
    this.feedbackMessage = feedbackMessage;
    this.userId = userId;
  }

  /**
   * Hand-written toString that prints the whole message text and reads each field through its
   * getter.
   */
  @Override
  public String toString() {
    return "PageRatingFeedback(id=" + this.getId() + ", pageRatingId=" + this.getPageRatingId()
        + ", feedbackMessage=" + this.getFeedbackMessage() + ", userId=" + this.getUserId() + ")";
  }
}

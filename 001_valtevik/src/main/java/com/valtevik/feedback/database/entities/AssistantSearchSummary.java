/*
 * JPA entity for the assistant_search_summaries table. Each row stores a day, a chatbot id, a
 * token count and three boolean flags, and links many-to-one to a Version through versionId. The
 * day, chatbot id and token count are declared non-nullable, while the flags are primitives and
 * default to false. The id is generated by an identity column, so it is normally left null when
 * building a new row with the full constructor.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

@Entity(name = "assistant_search_summaries")
public class AssistantSearchSummary {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Integer id;

  /**
   * The versionId foreign key refers to the versionId column of Version, and many summaries can
   * share one Version.
   */
  @ManyToOne
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  private Version version;

  /**
   * Declared non-nullable, but the field is a Long object, so nothing in this class stops it from
   * being null before the entity is saved.
   */
  @Column(name = "day", nullable = false)
  private Long day;

  @Column(name = "chatbotId", nullable = false)
  private String chatbotId;

  /**
   * The three flags are primitives, so an object built with the no-argument constructor holds
   * false for each.
   */
  @Column(name = "error")
  private boolean error;

  @Column(name = "invalidated")
  private boolean invalidated;

  @Column(name = "continuedInChat")
  private boolean continuedInChat;

  /**
   * This is also declared non-nullable and must be set before the entity is saved.
   */
  @Column(name = "noOfTokens", nullable = false)
  private Long noOfTokens;

  public Integer getId() {
    return id;
  }

  public Version getVersion() {
    return version;
  }

  public Long getDay() {
    return day;
  }

  public String getChatbotId() {
    return chatbotId;
  }

  public boolean isError() {
    return error;
  }

  public boolean isInvalidated() {
    return invalidated;
  }

  public boolean isContinuedInChat() {
    return continuedInChat;
  }

  public Long getNoOfTokens() {
    return noOfTokens;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setVersion(Version version) {
    this.version = version;
  }

  public void setDay(Long day) {
    this.day = day;
  }

  public void setChatbotId(String chatbotId) {
    this.chatbotId = chatbotId;
  }

  public void setError(boolean error) {
    this.error = error;
  }

  public void setInvalidated(boolean invalidated) {
    this.invalidated = invalidated;
  }

  public void setContinuedInChat(boolean continuedInChat) {
    this.continuedInChat = continuedInChat;
  }

  public void setNoOfTokens(Long noOfTokens) {
    this.noOfTokens = noOfTokens;
  }

  public AssistantSearchSummary() {
  }

  /**
   * Pass a null id for new rows and let the identity column fill it.
   */
  public AssistantSearchSummary(Integer id, Version version, Long day, String chatbotId, boolean error,
      boolean invalidated, boolean continuedInChat, Long noOfTokens) {
    super();
    this.id = id;
    this.version = version;
    this.day = day;
    this.chatbotId = chatbotId;
    this.error = error;
    this.invalidated = invalidated;
    this.continuedInChat = continuedInChat;
    this.noOfTokens = noOfTokens;
  }

  @Override
  public String toString() {
    // The Version is included through its own toString output.
    return "AssistantSearchSummary(id=" + this.getId() + ", version=" + this.getVersion() + ", day=" + this.getDay()
        + ", chatbotId=" + this.getChatbotId() + ", error=" + this.isError() + ", invalidated="
        + this.isInvalidated() + ", continuedInChat=" + this.isContinuedInChat() + ", noOfTokens="
        + this.getNoOfTokens() + ")";
  }

}

/*
 * JPA entity for the assistant_threads table. Each row holds per-thread reply counters, a token
 * count, a day, a chatbot id and a user id, and links many-to-one to a Version. threadId is the
 * identity-generated key. AssistantThreadMessage rows join on that column through their own
 * threadId foreign key.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

@Entity(name = "assistant_threads")
public class AssistantThread {

  /**
   * The generated key is named threadId, and message rows reference this column.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "threadId")
  private Integer threadId;

  /**
   * Many threads can point at one Version through its versionId column.
   */
  @ManyToOne
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  private Version version;

  private Long day;
  private String chatbotId;
  /**
   * The three reply counters are Short, so each can hold at most 32767.
   */
  private Short assistantRepliesNo;
  private Short userRepliesNo;
  private Short errorRepliesNo;
  private Long noOfTokens;
  /**
   * This is a plain id value rather than a mapped relation to a user entity.
   */
  private Integer userId;

  public Integer getThreadId() {
    return threadId;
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

  public Short getAssistantRepliesNo() {
    return assistantRepliesNo;
  }

  public Short getUserRepliesNo() {
    return userRepliesNo;
  }

  public Short getErrorRepliesNo() {
    return errorRepliesNo;
  }

  public Long getNoOfTokens() {
    return noOfTokens;
  }

  public Integer getUserId() {
    return userId;
  }

  public void setThreadId(Integer threadId) {
    this.threadId = threadId;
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

  public void setAssistantRepliesNo(Short assistantRepliesNo) {
    this.assistantRepliesNo = assistantRepliesNo;
  }

  public void setUserRepliesNo(Short userRepliesNo) {
    this.userRepliesNo = userRepliesNo;
  }

  public void setErrorRepliesNo(Short errorRepliesNo) {
    this.errorRepliesNo = errorRepliesNo;
  }

  public void setNoOfTokens(Long noOfTokens) {
    this.noOfTokens = noOfTokens;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public AssistantThread() {
  }

  /**
   * Pass a null threadId for a new thread so that the identity column assigns it.
   */
  public AssistantThread(Integer threadId, Version version, Long day, String chatbotId, Short assistantRepliesNo,
      Short userRepliesNo, Short errorRepliesNo, Long noOfTokens, Integer userId) {
    super();
    this.threadId = threadId;
    this.version = version;
    this.day = day;
    this.chatbotId = chatbotId;
    this.assistantRepliesNo = assistantRepliesNo;
    this.userRepliesNo = userRepliesNo;
    this.errorRepliesNo = errorRepliesNo;
    this.noOfTokens = noOfTokens;
    this.userId = userId;
  }

}

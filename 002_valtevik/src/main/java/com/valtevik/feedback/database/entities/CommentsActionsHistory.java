package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.CommentAction;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents a log entry that stores the actions performed on a comment. 
 * This class records details such as the user who performed the action, the action type, 
 * the previous state of the comment, and the timestamp of the action.
 */
@Entity(name = "comments_actions_history")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CommentsActionsHistory {

  /**
   * The database assigns the id on insert, so it stays null until the entry is persisted. The
   * action column stores the enum constant's name, so renaming a CommentAction constant leaves
   * older rows unreadable.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * ID of the user who performed the action.
   */
  private Integer userId;
  
  /**
   * IP address of the user who performed the action.
   */
  private String userIp;
  
  /**
   * ID of the comment on which the action was performed.
   */
  private Long commentId;
  
  /**
   * State of the comment before the action was performed.
   */
  private String oldState;
  
  /**
   * The action performed on the comment.
   */
  @Enumerated(EnumType.STRING)
  private CommentAction action;
  
  /**
   * Timestamp indicating when the action was performed.
   */
  private Long date;
  
}

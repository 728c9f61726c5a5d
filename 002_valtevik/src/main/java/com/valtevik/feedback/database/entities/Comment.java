/*
 * JPA entity for the comments table, holding a comment's text, author, last editor, page, state
 * and visibility. A reply stores its parent's id in referedComment, and the parent reads its
 * replies back through the replies list. Lombok adds accessors and no-arg and all-args
 * constructors.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

@Entity(name = "comments")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Comment {
  @Id
  @Column(name = "commentId")
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "content")
  private String text;

  @ManyToOne()
  @JoinColumn(name = "userId", referencedColumnName = "userId")
  private User user;

  @ManyToOne
  @JoinColumn(name = "lastEditUserId", referencedColumnName = "userId")
  private User lastEditUser;
  
  private Long referedComment;

  @Column(name = "creationDate")
  private long creationDate;

  /**
   * Defaults to "new" for the no-arg and three-argument constructors; the six-argument constructor
   * overwrites it with its argument.
   */
  @Column(name = "commentState")
  private String state = "new";

  @ManyToOne()
  @JoinColumn(name = "site_page_id", referencedColumnName = "id")
  private SitePage page;

  private boolean isLegacy;

  /**
   * Read-only mapping, since the join column is neither inserted nor updated here: a reply is
   * linked by setting its referedComment, and removing this comment also removes its replies.
   */
  @OneToMany(cascade = CascadeType.REMOVE)
  @JoinColumn(name = "referedComment", insertable = false, updatable = false)
  private List<Comment> replies;

  private Timestamp deletionDate;

  private String blockElementId;
  
  private String visibility = "all_users";
  
  public Comment(String text, User user, Long referedComment, long creationDate, String state, SitePage page) {
    this.text = text;
    this.user = user;
    this.referedComment = referedComment;
    this.creationDate = creationDate;
    this.state = state;
    this.page = page;
  }

  public Comment(String text, Long referedComment, SitePage page) {
    this.text = text;
    this.referedComment = referedComment;
    this.page = page;
  }

  /**
   * Stores a new Timestamp built from the argument's milliseconds, so later changes to the
   * caller's object do not reach the entity; null stays null and sub-millisecond nanos are
   * dropped.
   */
  public void setDeletionDate(Timestamp timestamp) {
    this.deletionDate = Optional.ofNullable(timestamp).map(Timestamp::getTime).map(Timestamp::new).orElse(null);
  }

  @Override
  public String toString() {
    final String s = ",\n";
    // Reads the page's path, title and version, so page must be non-null here.
    return "Comment [\n" + " id=" + id + s + " text=" + text + s + " user=" + user + s + " lastEditUser="
        + lastEditUser + s + " referedComment=" + referedComment + s + " date=" + creationDate + s
        + " state=" + state + s + " page=" + page.getRelPath() + s + " pageTitle="
        + page.getTitle() + s + " version=" + page.getVersion() + s + "]";
  }
}

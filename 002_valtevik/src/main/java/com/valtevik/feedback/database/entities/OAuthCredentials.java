/*
 * JPA entity that records an external OAuth account, as a provider name plus that provider's user
 * id, and links it to a User. Because the link is ManyToOne, one User can own several such rows,
 * for example one per provider.
 */
package com.valtevik.feedback.database.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Entity(name = "oauth_credentials")
public class OAuthCredentials {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "oauthCredentialsId")
  private Integer id;

  /**
   * The owning side of the link, held in the userId column; JsonIgnore on the field and its setter
   * keeps the User out of JSON in both directions.
   */
  @JsonIgnore
  @ManyToOne
  @JoinColumn(name = "userId", referencedColumnName = "userId")
  @Setter(onMethod = @__(@JsonIgnore))
  private User user;

  private String oauthUserId;
  
  private String oauthProvider;

  /**
   * Leaves id for the database and user unset, so the caller must attach a User before saving if
   * the row needs an owner.
   */
  public OAuthCredentials(String oauthUserId, String oauthProvider) {
    super();
    this.oauthUserId = oauthUserId;
    this.oauthProvider = oauthProvider;
  }

  /**
   * Prints only the linked user's id, or null when no user is attached, rather than the whole User
   * object.
   */
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("OAuthCredentials [id=").append(id).append(", userId=").append(user != null ? user.getId() : null)
        .append(", oauthUserId=").append(oauthUserId).append(", oauthProvider=").append(oauthProvider)
        .append(']');
    return builder.toString();
  }

}

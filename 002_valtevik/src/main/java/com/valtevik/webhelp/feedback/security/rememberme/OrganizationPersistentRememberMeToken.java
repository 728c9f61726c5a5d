/*
 * Remember-me token that adds an organization ID to Spring's persistent token and stores the email
 * in the base class's username slot. equals and hashCode cover all five values, and canEqual lets
 * subclasses opt out of equality while keeping comparisons symmetric.
 */
package com.valtevik.webhelp.feedback.security.rememberme;

import java.util.Date;
import java.util.Objects;

import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;

/**
 * A class that extends PersistentRememberme Token class in order to keep the organization id of the user.
 */
public class OrganizationPersistentRememberMeToken extends PersistentRememberMeToken {

  private String organizationId;

  /**
   * Constructor.
   * 
   * @param organizationId The organization ID.
   * @param email The email address.
   * @param series The series ID.
   * @param tokenValue The token.
   * @param date The date.
   */
  public OrganizationPersistentRememberMeToken(String organizationId, String email, String series,
      String tokenValue, Date date) {
    // The email becomes the base username, which getEmail reads back.
    super(email, series, tokenValue, date);
    this.organizationId = organizationId;
  }

  public String getEmail() {
    return getUsername();
  }

  public String getOrganizationId() {
    return organizationId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof OrganizationPersistentRememberMeToken))
      return false;
    OrganizationPersistentRememberMeToken other = (OrganizationPersistentRememberMeToken) o;
    // A subclass that overrides canEqual can refuse equality, so a.equals(b) and b.equals(a) give
    // the same answer.
    if (!other.canEqual((Object) this))
      return false;
    // Base fields are compared null-safely; any difference ends the check before the organization
    // ID is looked at.
    if (!Objects.equals(getUsername(), other.getUsername()) || !Objects.equals(getSeries(), other.getSeries())
        || !Objects.equals(getTokenValue(), other.getTokenValue()) || !Objects.equals(getDate(), other.getDate()))
      return false;
    final Object this$organizationId = this.getOrganizationId();
    final Object other$organizationId = other.getOrganizationId();
    // Two null organization IDs count as equal; null versus non-null does not.
    if (this$organizationId == null ? other$organizationId != null : !this$organizationId.equals(other$organizationId))
      return false;
    return true;
  }

  protected boolean canEqual(Object other) {
    return other instanceof OrganizationPersistentRememberMeToken;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = Objects.hash(getUsername(), getSeries(), getTokenValue(), getDate());
    final Object $organizationId = this.getOrganizationId();
    // A null organization ID contributes 43, so a base hash h becomes h * 59 + 43.
    result = result * PRIME + ($organizationId == null ? 43 : $organizationId.hashCode());
    return result;
  }
}

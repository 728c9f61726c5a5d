package com.valtevik.webhelp.feedback.security.rememberme;

import java.util.Date;
import java.util.Objects;

import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;

/**
 * Adds the organization ID to the remember-me token. The email is stored as the inherited
 * username.
 */
public class OrganizationPersistentRememberMeToken extends PersistentRememberMeToken {
  
  /**
   * The organization ID.
   */
  private String organizationId;
  
  /**
   * Constructor.
   * 
   * @param organizationId The organization ID.
   * @param email The user email.
   * @param series The series.
   * @param tokenValue The token value.
   * @param date The date.
   */
  public OrganizationPersistentRememberMeToken(String organizationId, String email, String series, String tokenValue, Date date) {
    super(email, series, tokenValue, date);
    
    this.organizationId = organizationId;
  }
  
  /**
   * @return The user email.
   */
  public String getEmail() {
    return super.getUsername();
  }

  /**
   * @return The organization ID.
   */
  public String getOrganizationId() {
    return organizationId;
  }

  /**
   * The canEqual check keeps equality symmetric with subclasses. Inherited state is compared
   * field by field, then the organization ID, with null equal only to null.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof OrganizationPersistentRememberMeToken)) return false;
    final OrganizationPersistentRememberMeToken other = (OrganizationPersistentRememberMeToken) o;
    if (!other.canEqual((Object) this)) return false;
    if (!Objects.equals(getUsername(), other.getUsername()) || !Objects.equals(getSeries(), other.getSeries())
        || !Objects.equals(getTokenValue(), other.getTokenValue()) || !Objects.equals(getDate(), other.getDate()))
      return false;
    final Object thisOrganizationId = this.getOrganizationId();
    final Object otherOrganizationId = other.getOrganizationId();
    if (thisOrganizationId == null ? otherOrganizationId != null : !thisOrganizationId.equals(otherOrganizationId))
      return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof OrganizationPersistentRememberMeToken;
  }

  /**
   * Must stay consistent with equals. The inherited fields' hash is combined with the organization hash
   * using 59, and 43 stands in for a null ID.
   */
  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = Objects.hash(getUsername(), getSeries(), getTokenValue(), getDate());
    final Object currentOrganizationId = this.getOrganizationId();
    result = result * PRIME + (currentOrganizationId == null ? 43 : currentOrganizationId.hashCode());
    return result;
  }
}

package com.valtevik.webhelp.feedback.storage;

import com.valtevik.webhelp.feedback.events.EventType;

import java.util.Set;

/**
 * Lookups of notification recipients and site keys. Site and organization queries take the role as
 * an EventType, while findByOrganizationAndName takes it as a plain name.
 */
public interface FeedbackRepository {

  /**
   * @param siteId siteID 
   * @param eventType role
   * @return the recipients for the given site and role
   */
  public Set<Recipient> findBySiteAndRole(Integer siteId, EventType eventType);
  
  /**
   * @param orgId the organization ID
   * @param eventType role
   * @return the recipients for the given organization and role
   */
  public Set<Recipient> findByOrganizationAndRole(Integer orgId, EventType eventType);

  /**
   * @param organizationId The organization id.
   * @param roleName The role.
   * @return The recipients from a given organization.
   **/
  public Set<Recipient> findByOrganizationAndName(Integer organizationId, String roleName);
  
  /**
   * @param userId the user ID
   * @return The recipient associated with the given user ID.
   */
  public Recipient findById(Integer userId);

  /**
   * Check if the recipient is a member of the given organization.
   * 
   * @param organizationId An organization ID.
   * @param recipient The recipient.
   * @return Returns true if this recipient is a member of this organization.
   */
  public boolean isMember(Integer organizationId, Recipient recipient);

  /**
   * @param name the user name
   * @param email the email address
   * @return the recipient with the given name and email address
   */
  public Recipient findByNameAndEmail(String name, String email);

  /**
   * @param siteId site ID
   * @param organizationId organization ID
   * @return the key for the given site and organization
   */
  public String resolveKey(Integer siteId, Integer organizationId);

  /**
   * @return the current user as a recipient
   */
  public Recipient findCurrent();

  /**
   * Lookup an existing recipient or create a new one.
   * 
   * @param name user name
   * @param email user email
   * @param organization The organization of the user.
   * @return the found or created recipient
   */
  public Recipient findOrCreate(String name, String email, Integer organization);

}

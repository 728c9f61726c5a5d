package com.valtevik.webhelp.feedback.model;

import com.valtevik.webhelp.feedback.events.EventType;

import java.util.Set;

/**
 * User repository.
 */
public interface UserRepository {

  /**
   * Return the set of organization admins for the organization with the specified organizationId.
   * 
   * @param organizationId The organization ID. 
   * @param eventType      The event type to find users that allow receiving the event type's e-mail.
   * 
   * @return The set of found users or an empty set.
   */
  Set<Recipient> findUsersByOrganizationAndRole(Integer organizationId, EventType eventType);
  
  /**
   * Return the set of organization users with type specified by role for the organization
   * with the specified organizationId.
   * 
   * @param organizationId The organization ID. 
   * @param eventType      The event type to find users that allow receiving the event type's e-mail.
   * 
   * @return The set of found users or an empty set.
   */
  Set<Recipient> findUsersByRole(Integer organizationId, EventType eventType);
  
  /**
   * Return the set of organization users with the same e-mail for the organization
   * with the specified organizationId.
   * 
   * @param organizationId The organization ID. 
   * @param email The email.
   * 
   * @return The set of found users or an empty set.
   */
  Set<Recipient> findUsersByOrganizationAndEmail(Integer organizationId, String email);

  /**
   * Return the user with the specified userId.
   * 
   * @param userId The user ID.
   * 
   * @return The recipient.
   * */
  Recipient findById(Integer userId);
  
  /**
   * Return {@code true} if the specified user is member of the given organization
   * 
   * @param organizationId The organization ID. 
   * @param recipient The user.
   */
  boolean isMember(Integer organizationId, Recipient recipient);

  /**
   * Return the user with the specified name and e-mail.
   * 
   * @param name  The name.
   * @param email The e-mail.
   * 
   * @return The recipient or NULL if does not exist.
   */
  Recipient findByNameAndEmail(String name, String email);

  /**
   * Return the name of the user's role in the given organization.
   * 
   * @param organizationId The organization ID.
   * @param currentUserId  The user ID.
   */
  String getRoleName(Integer organizationId, Integer currentUserId);

  /**
   * Return the current user.
   */
  Recipient findCurrent();

  
  /**
   * Return the user with the specified name and e-mail in the given organization.
   * 
   * @param name           The name.
   * @param email          The e-mail.
   * @param organizationId The organization ID.
   * 
   * @return The recipient or NULL if does not exist.
   */
  Recipient findByNameEmailAndOrganization(String name, String email, Integer organizationId);

}

package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.InvitedUser;
import com.valtevik.feedback.database.entities.InvitedUserID;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for invitations keyed by InvitedUserID. Spring Data also merges the methods of
 * CustomizedInvitedUsersRepository into this interface.
 */
@Repository
public interface InvitedUsersRepository extends CrudRepository<InvitedUser, InvitedUserID>, CustomizedInvitedUsersRepository {


  /**
   * Find the Invited users whose date is less than the given time.
   * 
   * @param date  The given date which will be compared to the user data.
   * 
   * @return      The Invited Users with date that is older than the given date.
   */
  List<InvitedUser> findByDateLessThan(Timestamp date);
  
  
  /**
   * Find the invited user and load it.
   * 
   * @param id      The ID of the invited user
   * 
   * @return        The Invited user object.
   */
  @Override
  Optional<InvitedUser> findById(InvitedUserID id);
  
  /**
   * Returns every invitation of the organization with the given string id, newest first, by
   * navigating the organizationId field of the composite key.
   */
  List<InvitedUser> findAllByIdOrganizationIdOrderByDateDesc(String organizationId);

  /**
   * Retrieve all invited users for an organization with one of the specified roles that have an invitation newer than the given timestamp.
   *
   * @param organizationId     The id of the organization.
   * @param roles              The list of expected roles.
   * @param date               The date of an invitation must be newer than this timestamp.
   *
   * @return                   the invited users that satisfy the specifications.
   */
  List<InvitedUser> findByIdOrganizationIdAndRoleInAndDateGreaterThan(String organizationId, List<OrganizationRoles> roles, Timestamp date);

  /**
   * Removes all invitations of one organization. Spring Data derived deletes load the matching
   * entities and remove them one by one.
   */
  void deleteAllByIdOrganizationId(String organizationId);
}

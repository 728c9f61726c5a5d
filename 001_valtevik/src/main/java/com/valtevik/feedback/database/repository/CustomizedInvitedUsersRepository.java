package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.InvitedUser;

import java.util.List;

/**
 * Custom repository interface for managing invited users.
 */
public interface CustomizedInvitedUsersRepository {

  /**
   * Invited users of an organization whose email matches the filter by full-text search, newest
   * first.
   */
  List<InvitedUser> findAllInvitedMembersByOrganizationAndFilterOrderByDateDesc(String organizationId, String filter);
}

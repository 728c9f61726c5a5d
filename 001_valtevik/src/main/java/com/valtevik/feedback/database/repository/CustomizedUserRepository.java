/*
 * Declares paged user lookups scoped to a site or an organization; each takes a Pageable and
 * returns a Spring Data Page.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Custom repository interface for managing users.
 */
public interface CustomizedUserRepository {

  Page<User> findUsersByActiveCommentsByEmailsOrUserHasSiteRole(Integer siteId, List<String> emails,
      Pageable pageable);

  Page<User> findUsersBySiteRoleAndOrganizationRole(Integer siteId, String searchRolePattern,
      String searchUserOrgRole, List<String> deletedUsersEmails, List<String> searchSiteRoles, Pageable pageable);

  Page<User> findUsersByEmailAndSiteRoleAndOrganizationRole(Integer siteId, List<String> excludedUsers, String filter,
      String searchUserOrgRole, List<String> searchUserRole, List<String> searchUserOrgRoles, Pageable pageable);

  Page<User> findMemberUsersByActiveCommentsByEmails(Integer id, List<String> emails, Pageable pageable);
  
  /**
   * organizationId is a primitive int here, unlike the Integer ids of the other methods, so a null
   * id cannot be passed.
   */
  Page<User> findAllMembersByOrganizationAndFilter(int organizationId, String filter, Pageable pageable);

}

package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;
import com.valtevik.feedback.database.entities.custom.SiteLastCommentCreationDate;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.data.repository.query.Param;

/**
 * Site operations used in this package by the ownership transfer service and the site name and
 * ownership validators.
 */
public interface SiteService
{
  /**
   * Retrieves the site role for a given user in a specific site.
   */
  SiteRole getSiteRoleForUser(User user, Integer siteId);
  
  /**
   * Deletes all site roles of a user.
   */
  void deleteSiteRolesOfUser(Integer userId);
  
  /**
   * Creates a new site with the specified details.
   */
  Site createSite(Site site);
  
  /**
   * Retrieves all versions associated with a given site.
   */
  List<Version> getVersionsForSite(Integer siteId);
  
  /**
   * Retrieves all site versions associated with the given sites.
   */
  List<Version> getVersionsForSites(Iterable<Site> sites);
  
  /**
   * Retrieves a list of all versions associated with a given site.
   */
  List<Version> getVersionList(Integer siteId);

  List<Version> getVersionsForSiteIds(Collection<Integer> siteIds);

  Site getSiteByIdAndName(Integer siteId, String siteName);

  void deleteSite(Site site);

  Site disableSite(Site site, String name);

  void removeUserFromSites(User user);

  Site saveSite(Site site);

  Site updateSite(Site site);

  Iterable<Site> getAllSites();

  Iterable<Site> getSitesForUser(User user);


  Map<String, List<User>> getUsersByRoleForSite(Integer siteId, List<SiteRole> siteRoles);

  Integer countSitesInOrganization(Organization organization, Integer userId, boolean isAdmin);
  SiteRole getRoleOfSite(Integer currentSiteId);
  List<UserInfoDTO> searchUsersByRole(SiteRoleDTO siteRole, String searchQuery);
  List<UserInfoDTO> filterUsers(Iterable<UserInfoDTO> users, String filter);
  void assignRoleToUsers(Iterable<UserInfoDTO> users, Integer currentSiteId, String role);
  /**
   * initiateTransfer passes the returned site straight to hasSiteAccess.
   */
  Site getSiteById(Integer siteID);
  Iterable<Site> getSitesByIds(Collection<Integer> siteIds);
  Iterable<Site> getSitesPaged(int pageable, boolean isAdmin);
  Iterable<Site> getRecentSites(int pageable);
  /**
   * TransferOwnershipValidator calls getEmail on the result without checking it for null.
   */
  UserInfoDTO getSiteOwner(Integer siteID);
  /**
   * initiateTransfer rejects a candidate with BAD_REQUEST when this returns true for the site
   * being transferred.
   */
  boolean hasSiteAccess(Integer organizationId, Site site);
  /**
   * Receives a Site that carries the requested name and, for edit requests, the site ID.
   * UniqueSiteNameValidator treats true as a violation.
   */
  boolean isSiteNameTaken(Site site);
  boolean isUserSiteAdmin(Integer currentUserId, Integer siteId);
  /**
   * Ownership transfer calls this twice per completed transfer: once to make the old owner site
   * admin, then once to make the new owner site owner.
   */
  void setSiteRole(Integer userId, Integer siteId, SiteRole role);
  List<Integer> getSiteIdsForUser(Integer userId);
  
  /**
   * Count site comments for the specified site and status.
   *
   * @param currentSiteId a site id
   * @param status - the status
   * @return the number of comments
   */
  Long countCommentsBySite(Integer currentSiteId, String status);
  
  Long countCommentsByStatus(Integer siteId, String status);
  
  /**
   * Count site comments.
   *
   * @param site the site
   * @return the number of comments
   */
  Long countSiteComments(Site site);
  
  /**
   * Retrieves the most recent creation dates of comments for the sites.
   */
  Map<Integer, SiteLastCommentCreationDate> getLastCommentDates(List<Integer> siteIds);

  List<Site> getSitesByRoles(Integer userId, List<SiteRole> roles);
  long countSitesForUser(User currentUser);
  Iterable<Site> getSitesForOwner(User currentUser);
  List<SiteUserRole> getSiteRolesForUser(User user, Collection<Integer> siteIds);
  Map<User, List<Integer>> getUsersBySiteIds(Collection<Integer> ownedSiteIds);
  Map<Integer, UserInfoDTO> getSiteOwnersByIds(Collection<Integer> siteIds);
  Map<Organization, List<Integer>> getSitesByOrganization(Collection<Integer> siteIds);
  Map<Integer, SiteCommentsCount> getCommentCountsBySite(List<Integer> siteIds);
  Map<Site, List<Version>> getVersionsBySite(Collection<Integer> userSiteIds);
  Iterable<Site> searchSites(@Param("searchText") String searchText);
  List<Site> getSitesByUserAndOrg(Integer currentUserId, Integer organizationId);
  List<SiteUserRole> getSiteUserRoles(Integer userId, Integer siteId);
  Iterable<Site> getSitesByIdList(List<Integer> siteIdList);
  void deleteSitesOfOrganization(Organization organization);
  List<User> getUsersByOrganizationRole(Integer id, OrganizationRoles organizationRole);
  List<SiteUserRole> getRolesOfUser(User user);
  
  /**
   * Counts the number of sites associated with a given user ID.
   */
  int countUserSites(Integer userId);
  
  /**
   * Retrieves the organization ID associated with a given site ID.
   */
  Integer getSiteOrganizationId(Integer siteId);

  void replaceUser(User replacementAdmin, User user);

  long countActiveSites();
  boolean hasRoleLimitExceeded(List<String> users, Integer siteId, SiteRole role, Integer maxModerators);
  boolean hasModerationRightsInOrganization(String organizationId, String role, List<String> users, Integer maxModerators);
}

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
 * Data access for sites, their versions, users and roles.
 */
public interface SiteRepository {
	SiteRole getUserSiteRole(User user, Integer siteId);
	void deleteSiteById(Integer id);
	Site createSite(Site site);
	List<Version> findVersionsBySiteId(Integer id);
	List<Version> findVersionsBySites(Iterable<Site> sites);
	
	/**
	 * Returns all published versions of a site.
	 * 
	 * @param sideId Site identifier.
	 * @return         {@link List} of {@link Version}s
	 */
	List<Version> findPublishedVersions(Integer sideId);
	
	List<Version> findVersionsByIds(Collection<Integer> ids);
	Site findSiteByIdAndName(Integer siteId, String siteName);
	void updateSite(Site site);
	Site findSiteNamed(Site site, String siteName);
	void removeUserFromSites(User existingUser);
	
	Site refreshSite(Site site);
	Site findSite(Site site);
	Iterable<Site> findAllSites();
	Iterable<Site> findSitesByUser(User user);
	Map<String, List<User>> getUsersByRoleForSite(Integer siteId, List<SiteRole> roleTypes);
	/**
	 * creatorId and inOwnedOrganization are both passed to the count along with the organization.
	 */
	Integer countSitesInOrganization(Organization organization, Integer creatorId, boolean inOwnedOrganization);
	/**
	 * Gets role of current logged user in site
	 * 
	 * @param siteId
	 * @return current logged user role in site
	 */
	SiteRole getRoleOfSite(Integer siteId);
  
	/**
	 * Searches the users of a site.
	 * 
	 * @param siteRole    Site and role information.
	 * @param searchText  Text to search for.
	 * @return         List of {@link UserInfoDTO} of site users
	 */
	List<UserInfoDTO> findSiteUsers(SiteRoleDTO siteRole, String searchText);

	/**
	 * Filters users that are already loaded; it does not query the site again.
	 */
	List<UserInfoDTO> filterUsers(Iterable<UserInfoDTO> users, String searchText);

	void assignSiteRoles(Iterable<UserInfoDTO> users, Integer siteId, String siteRole);
	/**
	 * PageRatingController reads fields from the returned Site without checking it for null.
	 */
	Site findSiteById(Integer siteId);
	Iterable<Site> findSitesByIdCollection(Collection<Integer> ids);
	Iterable<Site> findSitesByStatus(int status, boolean isAdmin);
	Iterable<Site> findSitesByOrganization(int organizationId);
	/**
	 * TransferOwnershipValidator reads the email of this result without a null check, so it must
	 * return an owner for every site it is asked about.
	 */
	UserInfoDTO getSiteOwner(Integer siteId);
	boolean isUserInSite(Integer userId, Site site);
	boolean isSiteEnabled(Site site);
	boolean hasUserSiteAccess(Integer userId, Integer siteId);
	void assignUserRole(Integer userId, Integer siteId, SiteRole siteRole);
	List<Integer> findSiteIdsByUser(Integer userId);
	Long countSitesWithName(Integer siteId, String siteName);
	Long countSitesWithUrl(Integer siteId, String siteUrl);
	Long countSiteMembers(Site site);

	Map<Integer, SiteLastCommentCreationDate> getLastCommentDates(List<Integer> siteIds);
	List<Site> findSitesByUserAndRoles(Integer id, List<SiteRole> siteRoles);
	
	public long countSitesOfUser(User user);
	Iterable<Site> findManagedSites(User principal);
	List<SiteUserRole> findUserRolesForSites(User user, Collection<Integer> allSiteIds);
	Map<User, List<Integer>> getSiteIdsByUser(Collection<Integer> allSiteIds);
	Map<Integer, UserInfoDTO> getOwnersBySiteIds(Collection<Integer> allSiteIds);
	Map<Organization, List<Integer>> getSiteIdsByOrganization(Collection<Integer> allSiteIds);
	Map<Integer, SiteCommentsCount> getCommentCountsBySite(List<Integer> allSiteIds);
	Map<Site, List<Version>> getVersionsBySite(Collection<Integer> allSiteIds);
	Iterable<Site> searchSites(@Param("searchText") String searchText);
	List<Site> findSitesPageByOrganization(Integer organizationId, Integer pageNumber);
	List<SiteUserRole> findSiteUserRoles(Integer siteId, Integer userId);
	Iterable<Site> findSitesByIdList(List<Integer> allSiteIds);
	void deleteOrganizationSites(Organization organization);
	
	public List<User> findOrganizationUsersByRole(Integer organizationId, OrganizationRoles organizationRoles);
	public List<SiteUserRole> findUserSiteRoles(User user);
	/**
	 * Returns a primitive int, unlike countSiteMembers, which returns a Long.
	 */
	public int countSiteUsers(Integer siteId);
	
	/**
	 * Get the identifier of the organization that is the parent of the site or null.
	 * @param siteId The site identifier.
	 * @return The identifier of the organization that is the parent of the site or null.
	 */
	public Integer getSiteOrganizationId(Integer siteId);
}

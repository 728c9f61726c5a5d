/*
 * Manages feedback sites and each user's role on them. Sites are created inside the current user's
 * organization, and the creator gets an owner row. Sites can be soft-deleted or disabled after a
 * name confirmation, or purged outright. Roles live in SiteUserRole rows keyed by user id and site
 * id, and RoleMapper raises them according to the user's organization role. When moderation
 * settings or roles change, pending comment states are rewritten. Bulk role assignment runs in a
 * fixed order: resolve users through filterUsers, de-duplicate, validate the whole batch with
 * assignRoleToUsers, and only then write each role through setSiteRole and publish one event per
 * user.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.constants.SiteCommentsModeration;
import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;
import com.valtevik.feedback.database.entities.custom.SiteLastCommentCreationDate;
import com.valtevik.feedback.database.entities.custom.SiteOwner;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.feedback.database.repository.InvitedUsersRepository;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.PageRatingsNotificationsRepository;
import com.valtevik.feedback.database.repository.SiteRepository;
import com.valtevik.feedback.database.repository.SiteUserRoleRepository;
import com.valtevik.feedback.database.repository.VersionRepository;
import com.valtevik.feedback.migration.data.VersionComparator;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.NotAuthorizedException;
import com.valtevik.webhelp.feedback.api.error.ForbiddenException;
import com.valtevik.webhelp.feedback.api.error.UnauthorizedException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.comment.CommentService;
import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.UserRoleChangedEvent;
import com.valtevik.webhelp.feedback.user.CurrentUserProvider;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.user.notification.NotificationSettingsService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.RoleMapper;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Service;

/**
 * The implementation of the SiteService.
 */
@Service
public class SiteServiceImpl implements SiteService {

	/**
	 * LOGGER.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(SiteServiceImpl.class);

	/**
	 * The moderator roles for organization
	 */
	private static final List<OrganizationRoles> MODERATOR_ROLES =
			Collections.unmodifiableList(Arrays.asList(OrganizationRoles.ROLE_ORGANIZATION_MODERATOR,
					OrganizationRoles.ROLE_ORGANIZATION_ADMIN));

	/**
	 * The needed site roles for moderator
	 */
	public static final List<SiteRole> SITE_MANAGER_ROLES =
			Collections.unmodifiableList(Arrays.asList(SiteRole.ROLE_SITE_ADMIN,
					SiteRole.ROLE_SITE_MODERATOR));

	/**
	 * The current user service. 
	 */
	@Autowired
	private CurrentUserProvider currentUserService;

	/**
	 * The site user role repository.
	 */
	@Autowired
	private SiteUserRoleRepository siteUserRoleRepository;

	/**
	 * The version repository.
	 */
	@Autowired
	private VersionRepository versionRepository;

	/**
	 * The site repository.
	 */
	@Autowired
	private SiteRepository siteRepository;

	/**
	 * The version service.
	 */
	@Autowired
	private VersionService versionService;

	/**
	 * The user service
	 */
	@Autowired
	private UserServiceImpl userService;

	/**
	 * The user dto converter
	 */
	@Autowired
	private UserDTOConverter userDtoConverter;

	/**
	 * The comment repository
	 */
	@Autowired
	private CommentsRepository commentsRepository;

	/**
	 * The events publisher.
	 */
	@Autowired
	private EventHandler eventPublisher;

	/**
	 * The comment service.
	 */
	@Autowired
	private CommentService commentService;

	/**
	 * The organization repository.
	 */
	@Autowired
	private OrganizationRepository organizationRepository;

	/**
	 * Invited users repository
	 */
	@Autowired
	private InvitedUsersRepository invitedUsersRepository;

	/**
	 * Notifications service
	 */
	@Autowired
	private NotificationSettingsService notificationService;

	/**
	 * Time provider
	 */
	@Autowired
	private DateUtils timeProvider;

	/**
	 * The environment, used to check the active profiles.
	 */
	@Autowired
	private Environment environment;

	/**
	 * Page ratings notifications
	 */
	@Autowired
	private PageRatingsNotificationsRepository pageRatingsNotificationsRepository;

	@Override
	public Site createSite(Site site) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Add site: {}", site.getName());
		}

		// The organization comes from the current user and is set before the save, so the stored
		// site always belongs to the creator's organization.
		User owner = currentUserService.getCurrentUser();
		site.setOrganizationId(owner.getOrganization().getId());

		Site createdSite = siteRepository.save(site);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Save site successfull");
		}

		// The owner row needs the generated site id, so it can only be written after
		// siteRepository.save has returned the persisted site.
		setSiteRole(owner.getId(), createdSite.getSiteId(), SiteRole.ROLE_SITE_OWNER);

		return createdSite;
	}

	@Override
	public List<Version> getVersionsForSite(Integer siteId) {
		// getSiteById throws EntityNotFoundException for an unknown id, so callers get an error
		// rather than an empty list; only versions not flagged deleted are returned.
		Site site = getSiteById(siteId);
		return versionRepository.findBySiteAndIsDeleted(site, Boolean.FALSE);
	}

	@Override
	public List<Version> getVersionsForSites(Iterable<Site> sites) {
		return versionRepository.findBySiteInAndIsDeleted(sites, Boolean.FALSE);
	}

	@Override
	public List<Version> getVersionList(Integer siteId) {
		// Unlike getVersionsForSite, no deleted filter is applied, so removeSiteData uses this
		// list to purge versions that were already soft-deleted.
		Site site = getSiteById(siteId);
		return versionRepository.findBySite(site);
	}

	@Override
	public List<Version> getVersionsForSiteIds(Collection<Integer> siteIds) {
		return versionRepository.findAllBySiteSiteIdIn(siteIds);
	}

	/**
	 * This deletes the site rather than just looking it up. The given name acts as a confirmation
	 * and must match exactly, case included. On a mismatch it throws NotAuthorizedException and
	 * changes nothing.
	 */
	@Transactional
	@Override
	public Site getSiteByIdAndName(Integer siteId, String name) {
		// The site lookup runs first, so an unknown id fails with EntityNotFoundException before
		// the name is compared; the comparison is case-sensitive, so "Docs" does not confirm
		// "docs".
		Site site = getSiteById(siteId);
		if (site.getName().equals(name)) {
			deleteSite(site);
			return site;
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Delete site - site name did not match");
			}
			throw new NotAuthorizedException(ApiErrorMessage.INCORRECT_SITE_NAME);
		}
	}

	@Transactional
	@Override
	public void deleteSite(Site site) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Deleting site: {}", site.getName());
		}

		// This is a soft delete: each non-deleted version goes through
		// versionService.deleteVersion, and then only the site's deleted flag is set and saved.
		for (Version version : getVersionsForSite(site.getSiteId())) {
			versionService.deleteVersion(version.getVersionId());
		}

		site.setIsDeleted(Boolean.TRUE);
		siteRepository.save(site);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Site deleted successfuly");
		}
	}

	@Override
	@Transactional
	public void removeUserFromSites(User user) {
		// Delete sites
		for (Site site : getSitesForUser(user)) {
			// Each site returned by getSitesForUser is purged with removeSiteData, including
			// disabled or already soft-deleted ones.
			removeSiteData(site);
		}
	}

	@Override
	public Site saveSite(Site site) {
		// Saving always re-enables the site before the shared update path runs, so the moderation
		// side effects of updateSite apply here too.
		site.setIsDisabled(Boolean.FALSE);
		return updateSite(site);
	}

	@Override
	public Site updateSite(Site site) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Updating site: {}", site.getName());
		}

		// The save happens first, so the moderation check below reads the value that was just
		// stored.
		Site updatedSite = siteRepository.save(site);

		// Publish any comment pending approval
		if (SiteCommentsModeration.NONE.name().equalsIgnoreCase(updatedSite.getCommentsModeration())) {
			// With moderation set to NONE (compared ignoring case), every "new" comment in the
			// site's non-deleted versions is switched to "open" and written back in one saveAll.
			List<Version> versions = getVersionsForSite(updatedSite.getSiteId());
			List<Comment> comments = commentsRepository.findByPageVersionInAndState(versions, "new");
			for (Comment comment : comments) {
				comment.setState("open");
			}
			commentsRepository.saveAll(comments);

			// Reset rejected comments
			for (Comment comment : commentsRepository.findByPageVersionInAndState(versions, "rejected")) {
				// Rejected comments are handed one by one to commentService.resetRejectedComment,
				// after the pending ones have already been opened.
				commentService.resetRejectedComment(comment);
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Update site successfull");
		}

		return updatedSite;
	}

	@Override
	public Iterable<Site> getAllSites() {
		User currentUser = currentUserService.getCurrentUser();

		int organizationId = currentUser.getOrganization().getId();
		Iterable<Site> sites;

		// Organization moderators get every site of the organization, including deleted ones,
		// because getSitesPaged is called with true; everyone else gets only the sites the
		// repository reports as moderated by them.
		if (OrganizationRoles.isModerator(currentUser.getOrganizationRole())) {
			// Return all organization sites
			sites = getSitesPaged(organizationId, true);
		} else {
			// Find all organization moderated sites
			sites = siteRepository.findAllModeratedSitesForUser(organizationId, currentUser.getId());
		}

		return sites;
	}

	@Override
	public Iterable<Site> getSitesForUser(User user) {
		// The owned SiteUserRole rows are mapped to their site ids and loaded in one findAllById
		// call; the result includes disabled and deleted sites.
		List<Integer> ownedSites = siteUserRoleRepository.findUserSitesOwned(user.getId())
				.stream()
				.map(site -> site.getId().getSiteId()).collect(Collectors.toList());
		return siteRepository.findAllById(ownedSites);
	}

	@Override
	public Iterable<Site> getSitesForOwner(User user) {
		// The same set as getSitesForUser, keeping only sites that are neither disabled nor
		// deleted.
		return StreamSupport.stream(getSitesForUser(user).spliterator(), false)
				.filter(site -> !site.getIsDisabled() && !site.getIsDeleted()).collect(Collectors.toList());
	}

	@Override
	public long countSitesForUser(User user) {
		// The count includes disabled and deleted sites, since no filter is applied to
		// getSitesForUser.
		return StreamSupport.stream(getSitesForUser(user).spliterator(), false)
				.count(); 
	}

	@Override
	public Map<String, List<User>> getUsersByRoleForSite(Integer siteId, List<SiteRole> roles) {
		// Keys are role.name(); if a role appears twice, the second query simply replaces the
		// first entry.
		Map<String, List<User>> usersByRoleMap = new HashMap<>(roles.size());
		for (SiteRole role : roles) {
			// For each requested site role, RoleMapper derives the matching organization role and
			// the raw role lists, so the user query can match users holding either a site-level
			// role or an organization-level role.
			OrganizationRoles organizationRole = RoleMapper.toOrganizationRole(role);
			List<SiteRole> rawSiteRoles = RoleMapper.siteRolesFor(organizationRole);
			List<OrganizationRoles> rawOrganizationRoles = RoleMapper.organizationRolesFor(role);
			List<User> users = userService.findSiteUsersByRoles(
					siteId, organizationRole, rawSiteRoles, role, rawOrganizationRoles);
			usersByRoleMap.put(role.name(), users);
		}
		return usersByRoleMap;
	}

	@Override
	public Integer countSitesInOrganization(Organization organization, Integer siteId, boolean includeInvited) {
		// The base count comes from the repository for the organization's numeric id and the site.
		// When includeInvited is set, invitations newer than a week for moderator or admin
		// organization roles are added. For example, 3 users with rights plus 2 fresh invitations
		// gives 5.
		Integer count = siteUserRoleRepository.countUsersWithModerationRights(organization.getId(), siteId);
		if (includeInvited) {
			count += invitedUsersRepository
					.findByIdOrganizationIdAndRoleInAndDateGreaterThan(
							organization.getOrganizationId(), MODERATOR_ROLES, new Timestamp(timeProvider.weekAgo())).size();
		}
		return count;
	}

	@Override
	public SiteRole getRoleOfSite(Integer siteId) {
		User user = currentUserService.getCurrentUser();
		return getSiteRoleForUser(user, siteId);
	}

	@Override
	public SiteRole getSiteRoleForUser(User user, Integer siteId) {
		Optional<SiteUserRole> siteUserRoleOptional = siteUserRoleRepository
				.findById(new SiteUserRoleID(user.getId(), siteId));

		// A missing row means a plain ROLE_SITE_USER; whatever role is stored or defaulted is then
		// passed through RoleMapper.elevateSiteRole with the user's organization role.
		SiteRole siteRole = SiteRole.ROLE_SITE_USER;
		if (siteUserRoleOptional.isPresent()) {
			siteRole = SiteRole.getRole(siteUserRoleOptional.get().getSiteRole());
		}

		// Check if user can moderate all sites within organization
		return RoleMapper.elevateSiteRole(user.getOrganizationRole(), siteRole);
	}

	@Override
	@Transactional
	public void deleteSiteRolesOfUser(Integer userId) {
		// Remove all site roles of this user
		siteUserRoleRepository.deleteByIdUserId(userId);
	}

	@Override
	public List<UserInfoDTO> searchUsersByRole(SiteRoleDTO list, String organizationId) {
		// The current user's string organization id is used to resolve e-mails in filterUsers; the
		// organizationId parameter is only forwarded into the events.
		User owner = currentUserService.getCurrentUser();
		String ownerOrganizationId = owner.getOrganization().getOrganizationId();

		// Keep only existing users
		List<UserInfoDTO> users = filterUsers(list.getUsers(), ownerOrganizationId);

		// Remove duplicates preserving insertion order.
		Map<String, UserInfoDTO> uniqueUsers = new LinkedHashMap<>();
		for (UserInfoDTO user : users) {
			uniqueUsers.putIfAbsent(user.getEmail().toLowerCase(java.util.Locale.ENGLISH) + "::"
					+ user.getOrganizationID(), user);
		}
		List<UserInfoDTO> uniqueUserList = new ArrayList<>(uniqueUsers.values());

		String role = list.getRole();
		Integer siteId = list.getSiteId();

		List<UserInfoDTO> userRoles = new ArrayList<>();

		// Throws exception if a user is a site owner or already has the role.
		assignRoleToUsers(uniqueUserList, siteId, role);

		// assignRoleToUsers has already validated the whole batch before this loop, so a rejected
		// request writes no role at all.
		for (UserInfoDTO user : uniqueUserList) {
			// Keep old role
			String oldRole = null;
			// The previous role is read before setSiteRole overwrites or deletes the row; a
			// missing row is reported as ROLE_SITE_USER.
			Integer userId = user.getUserId();
			Optional<SiteUserRole> siteUserRoleOptional = siteUserRoleRepository
					.findById(new SiteUserRoleID(userId, siteId));
			if (siteUserRoleOptional.isPresent()) {
				oldRole = siteUserRoleOptional.get().getSiteRole();
			} else {
				oldRole = SiteRole.ROLE_SITE_USER.name();
			}

			// setSiteRole also rewrites the user's pending comments when the new role is trusted
			// or banned.
			setSiteRole(userId, siteId, SiteRole.getRole(role));
			userRoles.add(new RoleUserInfoDTO(user, oldRole));

			// Notify the changes.
			UserRoleChangedEvent userRoleChangedNotification = //
					new UserRoleChangedEvent(EventKind.USER_ROLE_CHANGED, organizationId, user, role, getSiteById(siteId));
			// One event is published per user, and the site is reloaded each iteration through
			// getSiteById.
			eventPublisher.handle(userRoleChangedNotification);
		}
		return userRoles;
	}

	@Override
	public void assignRoleToUsers(Iterable<UserInfoDTO> users, Integer siteId, String roleString) {
		// Owners abort the call at once, while users who already hold the role are collected so
		// that one error can list them all.
		List<String> usersWithRoleEmails = new ArrayList<>();

		for (UserInfoDTO siteUser : users) {
			if (isOwner(siteId, siteUser.getUserId())) {
				throw new InputValidationException(
						new InputValidationError("email", ApiErrorMessage.CANNOT_CHANGE_ROLE_OF_OWNER.getMessageID(), //
								ApiErrorMessage.CANNOT_CHANGE_ROLE_OF_OWNER.getMessageContent(), null, null,
								siteUser.getEmail()));
			}
			// valueOf throws IllegalArgumentException if the DTO's organization role is not an
			// OrganizationRoles name.
			OrganizationRoles organizationRole = OrganizationRoles.valueOf(siteUser.getOrganizationRole());

			SiteRole siteRole = SiteRole.getRole(roleString);
			// The effective role is the requested role raised by the user's organization role.
			// Each clause of the check below pairs a requested role with a predicate on that
			// effective role. For example, requesting ROLE_SITE_MODERATOR for a user whose
			// effective role passes SiteRole.isAdmin counts as already holding the role.
			SiteRole effectiveRole = RoleMapper.elevateSiteRole(organizationRole, siteRole);

			// Check if site role does not change
			if (siteRole == SiteRole.ROLE_SITE_ADMIN && SiteRole.isOwner(effectiveRole)
					|| siteRole == SiteRole.ROLE_SITE_MODERATOR && SiteRole.isAdmin(effectiveRole)
					|| siteRole == SiteRole.ROLE_SITE_TRUSTED_USER && SiteRole.isModerator(effectiveRole)
					|| siteRole == SiteRole.ROLE_SITE_USER && SiteRole.isTrusted(effectiveRole)
					|| siteRole == SiteRole.ROLE_SITE_BANNED_USER && SiteRole.isTrusted(effectiveRole)) {
				// The e-mail is recorded as already holding the role; the decision is deferred
				// until the loop ends.
				usersWithRoleEmails.add(siteUser.getEmail());
			}
		}

		if (!usersWithRoleEmails.isEmpty()) {
			throw new InputValidationException(
					new InputValidationError("email", ApiErrorMessage.USER_ALREADY_HAS_ROLE_IN_ORGANIZATION.getMessageID(), //
							ApiErrorMessage.USER_ALREADY_HAS_ROLE_IN_ORGANIZATION.getMessageContent(), null, null,
							usersWithRoleEmails.stream().collect(Collectors.joining(", "))));
		}
	}

	@Override
	public List<UserInfoDTO> filterUsers(Iterable<UserInfoDTO> usersDTO, String organizationId) {
		// Input order is kept in the result, and each resolved user is re-converted from the
		// stored User rather than copied from the request DTO.
		List<UserInfoDTO> users = new ArrayList<>();
		List<String> wrongEmails = new ArrayList<>();

		for (UserInfoDTO user : usersDTO) {
			User userByEmail = null;

			// Pass user id
			if (user.getUserId() != null) {
				// Lookups by id are not wrapped in a try, so any exception from getUserById
				// propagates immediately and stops the whole batch.
				userByEmail = userService.getUserById(user.getUserId());
				users.add(userDtoConverter.convertToUserDTO(userByEmail));
			} else if (user.getEmail() != null) {
				// Unknown e-mails are caught and collected so that every bad address is reported
				// together. Entries with neither an id nor an e-mail are skipped silently.
				try {
					// Pass email
					userByEmail = userService.getUserByEmail(user.getEmail(), organizationId);
					users.add(userDtoConverter.convertToUserDTO(userByEmail));
				} catch (EntityNotFoundException e) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("", e);
					}

					wrongEmails.add(user.getEmail());
				}
			}

		}

		// If any e-mail failed to resolve, the error lists all of them and no users are returned,
		// even those that did resolve.
		if (!wrongEmails.isEmpty()) {
			throw new InputValidationException(new InputValidationError("email",
					ApiErrorMessage.USER_MUST_BE_REGISTERED.getMessageID(),
					ApiErrorMessage.USER_MUST_BE_REGISTERED.getMessageContent(), null, null,
					wrongEmails.stream().collect(Collectors.joining(", "))));

		}
		return users;
	}

	@Transactional
	private void removeSiteData(Site site) {
		// Remove all version data
		for (Version version : getVersionList(site.getSiteId())) {
			// Every version, including soft-deleted ones, is purged. Then the site's e-mail
			// notifications, role rows and page rating notifications are removed, and the site row
			// is deleted last, after everything that refers to its id.
			versionService.purgeVersion(version.getVersionId());
		}

		// Remove all site email notifications.
		notificationService.deleteUserSiteEmailNotificationsBySiteId(site.getSiteId());

		// Remove roles
		siteUserRoleRepository.deleteByIdSiteId(site.getSiteId());

		// Remove all page ratings notifications of the deleted
		// site.
		pageRatingsNotificationsRepository.deleteAllBySiteId(site.getSiteId());

		// Delete site
		siteRepository.delete(site);
	}

	/**
	 * This disables the site and never renames it. The given name acts as a confirmation and must
	 * match exactly, or UnauthorizedException is thrown.
	 */
	@Override
	public Site disableSite(Site site, String name) {
		// Actually deactivate site
		if (site.getName().equals(name)) {
			// Disabling goes through updateSite, so a site with moderation NONE also publishes its
			// pending comments at this point.
			return markSiteDisabled(site);
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Disabled site - site name did not match");
			}
			// The comparison is exact and case-sensitive; on a mismatch nothing is saved.
			throw new UnauthorizedException(ApiErrorMessage.INCORRECT_SITE_NAME);
		}
	}

	/**
	 * This is the counterpart of saveSite, which clears the disabled flag on the same update path.
	 */
	private Site markSiteDisabled(Site site) {
		site.setIsDisabled(Boolean.TRUE);
		return updateSite(site);
	}

	@Override
	public Site getSiteById(Integer siteId) {
		// An unknown id throws EntityNotFoundException with SITE_NOT_FOUND instead of returning
		// null.
		return siteRepository.findById(siteId)
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND));
	}

	@Override
	public UserInfoDTO getSiteOwner(Integer siteId) {
		// Returns null when the site has no owner row; if several owner rows exist, the first one
		// the repository returns is used.
		UserInfoDTO userDTO = null;
		List<SiteUserRole> siteRoles = siteUserRoleRepository.findByIdSiteIdAndSiteRole(siteId, SiteRole.ROLE_SITE_OWNER.name());
		if(!siteRoles.isEmpty()){
			User owner = userService.getUserById(siteRoles.get(0).getId().getUserId());
			userDTO = userDtoConverter.convertToUserDTO(owner);
		}
		return userDTO;
	}
	/**
	 * Unlike getSiteOwner, this throws SITE_OWNER_NOT_FOUND both when no owner row exists and when
	 * the owner row's user id no longer resolves to a user.
	 */
	public User getSiteOwnerUser(Integer siteId) {
		return siteUserRoleRepository.findByIdSiteIdAndSiteRole(siteId, SiteRole.ROLE_SITE_OWNER.name())
				.stream()
				.findFirst()
				.flatMap(siteRole -> userService.findOptionalUserById(siteRole.getId().getUserId()))
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.SITE_OWNER_NOT_FOUND));
	}

	public Organization getSiteOrganization(Integer siteId) {
		// A missing site and a missing organization both raise the same ORGANIZATION_NOT_FOUND
		// error.
		Integer organizationId = siteRepository.findById(siteId).map(Site::getOrganizationId)
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
		return organizationRepository.findById(organizationId)
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

	}

	@Override
	public boolean hasSiteAccess(Integer organizationId, Site site){
		// Returns true when another non-deleted site in the organization has the same name
		// ignoring case. A new site (null id) conflicts with any match, while a site matching only
		// itself does not. For example, with site 5 named "Docs", a new "docs" gives true, and
		// site 5 renamed "DOCS" gives false. Only the first match is checked.
		boolean taken = false; 
		Optional<Site> foundSite = StreamSupport.stream(siteRepository.findAllByOrganizationId(organizationId).spliterator(), false)
				.filter(orgSite -> !orgSite.getIsDeleted())
				.filter(orgSite -> orgSite.getName().equalsIgnoreCase(site.getName()))
				.findFirst();


		if(foundSite.isPresent()){
			if(site.getSiteId() == null || !site.getSiteId().equals(foundSite.get().getSiteId())){
				taken = true;
			}
		}
		return taken;
	}
	
	@Override
	public boolean isSiteNameTaken(Site site){
		// Checks against the current user's organization by its numeric id.
		return hasSiteAccess(currentUserService.getCurrentUser().getOrganization().getId(), site);
	}

	/**
	 * Checks if the given user is owner of the given site.
	 * 
	 * @param siteId The site id.
	 * @param userId The user id.
	 * 
	 * @return <code>true</code> If the given user is owner of the given site.
	 */
	private boolean isOwner(Integer siteId, Integer userId) {
		// Only the stored row is checked, without organization elevation, so an organization-level
		// role never counts as owner here.
		boolean isOwner = false;
		Optional<SiteUserRole> ownerRelationship = siteUserRoleRepository.findById(new SiteUserRoleID(userId, siteId));
		if (ownerRelationship.isPresent()) {
			isOwner = SiteRole.isOwner(SiteRole.getRole(ownerRelationship.get().getSiteRole()));
		}

		return isOwner;
	}

	@Override
	public boolean isUserSiteAdmin(Integer userId, Integer siteId) {
		boolean isUserSiteAdmin = false;
		Optional<SiteUserRole> relationship = siteUserRoleRepository.findById(new SiteUserRoleID(userId, siteId));
		if (relationship.isPresent()) {
			// The stored role is tested with SiteRole.isTrusted and no organization elevation; a
			// missing row gives false.
			isUserSiteAdmin = SiteRole.isTrusted(SiteRole.getRole(relationship.get().getSiteRole()));
		}
		return isUserSiteAdmin;
	}

	@Override
	public void setSiteRole(Integer userId, Integer siteId, SiteRole role) {
		// ROLE_SITE_USER is represented by having no row: an existing row is deleted, and no new
		// row is created for that role.
		SiteUserRoleID id = new SiteUserRoleID(userId, siteId);
		Optional<SiteUserRole> userSiteRole = siteUserRoleRepository.findById(id);
		if (userSiteRole.isPresent()) {
			SiteUserRole siteUserRole = userSiteRole.get();
			if (SiteRole.ROLE_SITE_USER == role) {
				siteUserRoleRepository.delete(siteUserRole);
			} else {
				// Pending comments are rewritten before the new role is saved; this runs for every
				// role other than ROLE_SITE_USER, but only trusted and banned roles change
				// anything.
				updateCommentStates(userId, siteId, role);
				siteUserRole.setSiteRole(role.name());
				siteUserRoleRepository.save(siteUserRole);
			}
		} else if (SiteRole.ROLE_SITE_USER != role) {
			updateCommentStates(userId, siteId, role);
			siteUserRoleRepository.save(new SiteUserRole(id, role.name()));
		}
	}

	/**
	 * Update comment states when the role is trusted user or banned user.
	 * 
	 * @param userId The user id.
	 * @param siteId The site id.
	 * @param role The role.
	 */
	private void updateCommentStates(Integer userId, Integer siteId, SiteRole role) {
		// Only the user's "new" comments on this site are touched: a trusted role opens them and a
		// banned role rejects them, each saved individually. Any other role loads them and leaves
		// them unchanged.
		List<Comment> comments = commentsRepository.findAllByUserAndSiteAndState(userId, siteId, "new");
		if (SiteRole.ROLE_SITE_TRUSTED_USER == role) {
			for (Comment comment : comments) {
				comment.setState("open");
				commentsRepository.save(comment);
			}
		} else if (SiteRole.ROLE_SITE_BANNED_USER == role) {
			for (Comment comment : comments) {
				comment.setState("rejected");
				commentsRepository.save(comment);
			}
		}
	}

	@Override
	public List<Integer> getSiteIdsForUser(Integer versionId) {
		// Returns version ids. When the version shows older versions and allVersions is set, every
		// non-deleted version of the site up to this one is included. For example, with 1.0, 2.0
		// and 3.0 and current 2.0, the result is 1.0 and 2.0. With a minVisibleVersion of 1.5, the
		// range is 1.5 to 2.0 inclusive. Otherwise only the given id is returned.
		List<Integer> versionIds = new ArrayList<>();
		Version version = versionService.findVersionById(versionId);
		// findVersionById supplies the flags; ordering comes from VersionComparator on the version
		// values, not on ids.
		if (version.getOlderVersions()) {
			VersionComparator comparator = new VersionComparator();
			if (version.getAllVersions()) {
				versionIds = getVersionsForSite(version.getSite().getSiteId()).stream()
						.filter(v -> comparator.compare(v.getVersion(), version.getVersion()) <= 0)
						.map(Version::getVersionId)
						.collect(Collectors.toList());
			} else if (version.getMinVisibleVersion() != null) {
				versionIds = getVersionsForSite(version.getSite().getSiteId()).stream()
						.filter(v -> comparator.compare(version.getMinVisibleVersion(), v.getVersion()) <= 0
						&& comparator.compare(v.getVersion(), version.getVersion()) <= 0).map(Version::getVersionId)
						.collect(Collectors.toList());
			} else {
				versionIds.add(versionId);
			}
		} else {
			versionIds.add(versionId);
		}
		return versionIds;
	}

	@Override
	public Long countSiteComments(Site site) {
		// Collects the ids of the site's non-deleted versions and returns what
		// commentsRepository.findLastCreationDate gives for them.
		List<Integer> siteVersions = getVersionsForSite(site.getSiteId()).stream()
				.map(Version::getVersionId).collect(Collectors.toList());
		return commentsRepository.findLastCreationDate(siteVersions);
	}

	@Override
	public Map<Integer, SiteLastCommentCreationDate> getLastCommentDates(List<Integer> siteIds) {
		// Collectors.toMap throws IllegalStateException if the repository returns two rows for the
		// same site id.
		return siteRepository.findLastCreationDate(siteIds)
				.stream()
				.collect(Collectors.toMap(SiteLastCommentCreationDate::getSiteId, Function.identity()));
	}

	@Override
	public Long countCommentsBySite(Integer siteId, String state) {
		return commentsRepository.countByPageVersionInAndState(getVersionsForSite(siteId), state);
	}

	@Override
	public Long countCommentsByStatus(Integer siteId, String state) {
		// Same as countCommentsBySite, but the derived query also requires referedComment to be
		// null.
		return commentsRepository.countByPageVersionInAndStateAndReferedCommentIsNull(getVersionsForSite(siteId), state);
	}

	@Override
	public List<Site> getSitesByRoles(Integer id, List<SiteRole> roles) {
		// Roles are matched by their enum names, since the rows store roles as strings.
		List<String> strings = roles.stream().map(Enum::name).collect(Collectors.toList());
		List<Integer> siteIds = siteUserRoleRepository.findByIdUserIdAndSiteRoleIn(id, strings)
				.stream().map(siteUserRole -> siteUserRole.getId().getSiteId()).collect(Collectors.toList());

		// Only sites whose owner row resolves to a loaded user remain, because getUsersBySiteIds
		// keys its map by the users it found.
		Map<User, List<Integer>> usersList = getUsersBySiteIds(siteIds);

		//Remove the sites of deleted users 
		usersList.keySet().removeIf(user -> {
			// Owners whose application role is ROLE_ACCOUNT_DELETED lose all their sites from the
			// result; users without details are kept.
			UserDetails userDetails = user.getUserDetails();
			return userDetails != null && "ROLE_ACCOUNT_DELETED".equals(userDetails.getApplicationRole());
		});

		List<Integer> allSiteIds = usersList
				.values()
				.stream()
				.flatMap(List::stream)
				.collect(Collectors.toList());

		Iterable<Site> sitesIterable = getSitesByIds(allSiteIds);
		// Deleted sites are removed through the iterator, and the remainder is copied into a new
		// list.
		Iterator<Site> iterator = sitesIterable.iterator();

		while (iterator.hasNext()) {
			Site site = iterator.next();
			if (site.getIsDeleted()) {
				iterator.remove();
			}
		}

		List<Site> sites = StreamSupport.stream(
				sitesIterable.spliterator(), false)
				.collect(Collectors.toList()
				);
		return sites;
	}

	public boolean hasRoleLimitExceeded(List<String> users, Integer siteId, SiteRole role, Integer maxModerators){
		// The moderator count includes fresh invitations. Each e-mail reassigns the flag, so the
		// returned value comes from the last e-mail that hits a branch. For example, with a limit
		// of 5, a count of 3 and 2 new e-mails for a moderator role, 2+3 is not over 5, so the
		// result is false; with 3 e-mails, 3+3 gives true.
		User owner = currentUserService.getCurrentUser();
		Organization org = owner.getOrganization();
		boolean exceeded = false;
		Integer sitesInOrganization = countSitesInOrganization(org, siteId, true);
		String organizationId = org.getOrganizationId();

		for (String email : users) {
			// Find email user
			User user = userService.findUserByEmail(email, organizationId).orElse(null);
			SiteRole existingRole = SiteRole.ROLE_SITE_USER; 
			if (user != null) {
				existingRole = getSiteRoleForUser(user, siteId);
			}

			// A user who already holds a manager role and is only switching between manager roles
			// never counts against the limit.
			if (SITE_MANAGER_ROLES.contains(existingRole) && SITE_MANAGER_ROLES.contains(role)) {
				exceeded = false;
			} else if (SITE_MANAGER_ROLES.contains(role) && users.size() + sitesInOrganization > maxModerators) {
				exceeded = true;
			} else if(SITE_MANAGER_ROLES.contains(role) && sitesInOrganization >= maxModerators){
				exceeded = true;
			}
		}

		return exceeded;
	}

	/**
	 * The organization id must be the current user's own, or BadRequestException is thrown. Only
	 * moderator or admin organization roles are checked; any other role returns false. With no
	 * active sites the check runs against site id 0; otherwise it is true if any active site would
	 * exceed the limit.
	 */
	public boolean hasModerationRightsInOrganization(String organizationId, String role, List<String> users, Integer maxModerators) {
		User owner = currentUserService.getCurrentUser();
		Organization org = owner.getOrganization();

		if (!org.getOrganizationId().equals(organizationId)) {
			throw new BadRequestException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
		}

		boolean exceeded = false;
		// valueOf throws IllegalArgumentException for an unknown role name, before any site is
		// checked.
		OrganizationRoles organizationRole =  OrganizationRoles.valueOf(role);

		if (MODERATOR_ROLES.contains(organizationRole)) {

			// Only sites that are neither disabled nor deleted are considered.
			Iterable<Site> orgSitesPaged = getRecentSites(org.getId());
			// If no sites in the organization
			if (!orgSitesPaged.iterator().hasNext()) {
				exceeded = hasRoleLimitExceeded(users, 0, RoleMapper.elevateSiteRole(organizationRole, SiteRole.ROLE_SITE_MODERATOR), maxModerators);
			} else {
				// anyMatch stops at the first site that exceeds the limit, and each site
				// recomputes its own moderator count.
				exceeded = StreamSupport.stream(orgSitesPaged.spliterator(), false)
						.anyMatch(site -> hasRoleLimitExceeded(users, site.getSiteId(), RoleMapper.elevateSiteRole(organizationRole, SiteRole.ROLE_SITE_MODERATOR), maxModerators));
			}
		}

		return exceeded;
	}

	@Override
	public List<SiteUserRole> getSiteRolesForUser(User user, Collection<Integer> siteIds) {
		// Find site user roles for site ids
		List<SiteUserRole> siteUserRoles = siteUserRoleRepository.findByIdUserIdAndIdSiteIdIn(user.getId(), siteIds);

		// Each requested site id without a stored row gets a new, unsaved row holding
		// ROLE_SITE_USER raised by the organization role. Duplicate ids in siteIds produce
		// duplicate rows.
		List<SiteUserRole> adjustedSiteUserRoles = siteIds.stream().filter(siteId -> {
			// Find site ids that have no site user roles
			for (SiteUserRole siteUserRole : siteUserRoles) {
				if (siteUserRole.getId().getSiteId().equals(siteId)) {
					return false;
				}
			}

			return true;
		}).map(siteId -> {
			// Assign a role to sites without
			SiteUserRoleID siteUserRoleID = new SiteUserRoleID(user.getId(), siteId);
			SiteRole adjustedRole = RoleMapper.elevateSiteRole(user.getOrganizationRole(), SiteRole.ROLE_SITE_USER);
			return new SiteUserRole(siteUserRoleID, adjustedRole.name());
		}).collect(Collectors.toList());

		// Assign effective role to roles
		for (SiteUserRole siteUserRole : siteUserRoles) {
			// Stored rows have their role replaced in memory with the elevated role, and they are
			// appended after the synthetic ones.
			siteUserRole.setSiteRole(RoleMapper.elevateSiteRole(user.getOrganizationRole(), SiteRole.getRole(siteUserRole.getSiteRole())).name());
		}
		adjustedSiteUserRoles.addAll(siteUserRoles);

		return adjustedSiteUserRoles;
	}

	@Override
	public Map<User, List<Integer>> getUsersBySiteIds(Collection<Integer> siteIds) {
		// Only owner rows are read, so each user in the map is an owner, mapped to the site ids
		// they own.
		List<SiteUserRole> siteOwnerRoles = siteUserRoleRepository.findByIdSiteIdInAndSiteRole(siteIds, SiteRole.ROLE_SITE_OWNER.name());

		// distinct avoids loading the same owner once per owned site.
		List<Integer> userIds = siteOwnerRoles.stream()
				.map(siteUser -> siteUser.getId().getUserId())
				.distinct()
				.collect(Collectors.toList());
		Iterable<User> usersIterable = userService.findUsersById(userIds);

		Map<User, List<Integer>> usersAndSites = new HashMap<>();
		// Users that findUsersById does not return get no entry, so their sites drop out of the
		// map.
		for (User user : usersIterable) {
			usersAndSites.put(user, siteOwnerRoles.stream()
					.filter(siteUser -> user.getId().equals(siteUser.getId().getUserId()))
					.map(siteUser -> siteUser.getId().getSiteId())
					.collect(Collectors.toList()));
		}
		return usersAndSites;
	}

	@Override
	public Map<Integer, UserInfoDTO> getSiteOwnersByIds(Collection<Integer> siteIds) {
		// Collectors.toMap throws IllegalStateException if the repository reports two owners for
		// one site.
		return siteRepository.findSiteOwners(siteIds)
				.stream()
				.collect(Collectors.toMap(SiteOwner::getSiteId, userDtoConverter::convertSiteOwnerToDTO));
	}

	@Override
	public Map<Organization, List<Integer>> getSitesByOrganization(Collection<Integer> siteIds) {
		Map<Organization, List<Integer>> organizationsAndSites = new HashMap<>();
		Set<Organization> organizations = new HashSet<>();

		//Get the organization of every site
		siteIds.stream()
		.forEach(siteId -> {
			// Each id resolves its organization, throwing if the site or organization is missing,
			// and the set collapses repeats.
			organizations.add(getSiteOrganization(siteId));
		});
		for(Organization org: organizations){
			// Each organization maps to all of its non-deleted site ids, not only the requested
			// ones. For example, asking for site 4 in an organization with sites 4 and 5 yields
			// [4, 5].
			organizationsAndSites.put(org, 
					StreamSupport.stream(getSitesPaged(org.getId(), false).spliterator(), false)
					.map(Site::getSiteId).collect(Collectors.toList()));
		}
		return organizationsAndSites;
	}

	@Override
	public Iterable<Site> getSitesByIds(Collection<Integer> ids) { 
		return (Iterable<Site>) siteRepository.findAllById(ids);
	}

	@Override
	public Iterable<Site> getSitesPaged(int organizationId, boolean deleted) {
		// With deleted set to true, everything is returned unfiltered; with false, only deleted
		// sites are dropped, so disabled ones stay.
		Iterable<Site> sites = siteRepository.findAllByOrganizationId(organizationId);

		if (deleted) {
			return sites;
		}

		return StreamSupport.stream(sites.spliterator(), false)
				.filter(site -> !site.getIsDeleted()).collect(Collectors.toList());
	}

	@Override
	public Iterable<Site> getRecentSites(int organizationId) {
		// Unlike getSitesPaged, both disabled and deleted sites are dropped.
		return StreamSupport.stream(siteRepository.findAllByOrganizationId(organizationId).spliterator(), false)
				.filter(site -> !site.getIsDisabled() && !site.getIsDeleted()).collect(Collectors.toList());
	}

	@Override
	public Map<Integer, SiteCommentsCount> getCommentCountsBySite(List<Integer> siteIds) {
		// Requested ids with no row from the repository get SiteCommentsCount.empty, so every id
		// in siteIds has a map entry. For example, asking for [1, 2] when only 1 has comments adds
		// an empty entry for 2.
		List<SiteCommentsCount> siteCommentsCount = siteRepository.findCommentsCount(siteIds);

		siteIds.forEach(siteId -> {
			if(siteCommentsCount.stream().noneMatch(c -> c.getSiteId().equals(siteId))){
				siteCommentsCount.add(SiteCommentsCount.empty(siteId));
			}
		});

		return siteCommentsCount.stream()
				.collect(Collectors.toMap(SiteCommentsCount::getSiteId, Function.identity()));
	}

	@Override
	public Map<Site, List<Version>> getVersionsBySite(Collection<Integer> siteIds) {
		return versionRepository.findBySitesMap(siteIds);
	}

	/**
	 * Counts the active sites.
	 * 
	 * @return the number of active sites
	 */
	public long countActiveSites() {
		return siteRepository.countActiveSites();
	}

	@Override
	public Iterable<Site> searchSites(@Param("searchText") String searchText){
		// If the CLOUD profile is among the active profiles, the search is refused, whatever other
		// profiles are active.
		for (String profileName : environment.getActiveProfiles()) {
			if (DistributionType.CLOUD.getProfileName().equals(profileName)) {
				throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
			}
		}

		return siteRepository.findAllSites(searchText);
	}

	@Override
	public List<Site> getSitesByUserAndOrg(Integer userId, Integer organizationId){
		// Takes the user's comments that are not "deleted", maps each to its site, and keeps
		// distinct sites that are active and belong to the given organization.
		return commentService.getUserComments(userId).stream()
				.filter(comment -> !comment.getState().equals("deleted"))
				.map(comment -> comment.getPage().getVersion().getSite())
				.distinct()
				.filter(site -> !site.getIsDisabled() && !site.getIsDeleted() && site.getOrganizationId() == organizationId)
				.collect(Collectors.toList());	
	}

	@Override
	public List<SiteUserRole> getSiteUserRoles(Integer userId, Integer organizationId) {
		return siteUserRoleRepository.findUserModeratedOrganizationActiveSites(userId, organizationId);
	}

	@Override
	public Iterable<Site> getSitesByIdList(List<Integer> sites) {
		return siteRepository.findAllById(sites);
	}

	@Transactional
	@Override
	public void deleteSitesOfOrganization(Organization organization) {
		// Every site of the organization, including disabled and deleted ones, is fully purged
		// through removeSiteData.
		Iterable<Site> sites = siteRepository.findAllByOrganizationId(organization.getId());
		for (Site site : sites) {
			removeSiteData(site);
		}
	}

	@Override
	public List<User> getUsersByOrganizationRole(Integer siteId,
			OrganizationRoles organizationRole) {
		Site site = getSiteById(siteId);
		Organization organization = organizationRepository.findById(site.getOrganizationId())
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// For the admin role, organization owners and admins plus site owners and admins are
		// selected. For moderator, the moderator level is added to both. Any other role leaves
		// both lists empty.
		List<OrganizationRoles> organizationRoles = new ArrayList<>();
		List<String> siteRoles = new ArrayList<>();

		if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_ADMIN) {
			organizationRoles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
			organizationRoles.add(OrganizationRoles.ROLE_ORGANIZATION_ADMIN);

			siteRoles.add(SiteRole.ROLE_SITE_OWNER.name());
			siteRoles.add(SiteRole.ROLE_SITE_ADMIN.name());
		} else if (organizationRole == OrganizationRoles.ROLE_ORGANIZATION_MODERATOR) {
			organizationRoles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
			organizationRoles.add(OrganizationRoles.ROLE_ORGANIZATION_ADMIN);
			organizationRoles.add(OrganizationRoles.ROLE_ORGANIZATION_MODERATOR);

			siteRoles.add(SiteRole.ROLE_SITE_OWNER.name());
			siteRoles.add(SiteRole.ROLE_SITE_ADMIN.name());
			siteRoles.add(SiteRole.ROLE_SITE_MODERATOR.name());
		}

		List<User> organizationUsersByOrgRole = userService
				.findUsersByOrganizationRoles(organization.getOrganizationId(), organizationRoles);
		List<Integer> organizationRoleUserIds = organizationUsersByOrgRole.stream()
				.map(user -> user.getId()).collect(Collectors.toList());
		// A lone -1 is added so the NotIn list passed to the repository is never empty.
		if (organizationRoleUserIds.isEmpty()) {
			organizationRoleUserIds.add(-1);
		}

		// Site-level holders who were already found through their organization role are excluded,
		// so no user appears twice. The result lists site-level users first and organization-level
		// users after them.
		List<SiteUserRole> siteUserRoles = siteUserRoleRepository.findByIdSiteIdAndIdUserIdNotInAndSiteRoleIn(siteId,
				organizationRoleUserIds, siteRoles);
		List<Integer> siteUserIds = siteUserRoles.stream()
				.map(siteUserRole -> siteUserRole.getId().getUserId()).collect(Collectors.toList());
		List<User> siteUsers = userService.findUserListById(siteUserIds);
		siteUsers.addAll(organizationUsersByOrgRole);
		return siteUsers;
	}

	@Override
	public List<SiteUserRole> getRolesOfUser(User user) {
		List<SiteUserRole> userRoles = new ArrayList<>();
		int organizationId = user.getOrganization().getId();
		// For organization moderators, every active site gets an entry: the stored row with its
		// role raised by the organization role, or a new unsaved row with elevated ROLE_SITE_USER.
		// Stored rows for inactive sites are left out. Other users get their stored rows
		// unchanged.
		if (OrganizationRoles.isModerator(user.getOrganizationRole())) {  
			// Get site roles of organization
			List<SiteUserRole> siteUserRoles = getSiteUserRoles(user.getId(), organizationId);
			getRecentSites(organizationId)
			.forEach(site -> {
				boolean hasRole = false;
				for (SiteUserRole siteUserRole : siteUserRoles) {
					if (site.getSiteId().equals(siteUserRole.getId().getSiteId())) {
						// Keep role
						hasRole = true;
						SiteRole role = SiteRole.getRole(siteUserRole.getSiteRole());
						siteUserRole.setSiteRole(RoleMapper.elevateSiteRole(user.getOrganizationRole(), role).name());
						userRoles.add(siteUserRole);
					}
				}

				if (!hasRole) {
					// Assign site relationship for current site
					SiteUserRoleID siteUserRoleID = new SiteUserRoleID(user.getId(), site.getSiteId());
					SiteRole adjustedRole = RoleMapper.elevateSiteRole(user.getOrganizationRole(), SiteRole.ROLE_SITE_USER);
					userRoles.add(new SiteUserRole(siteUserRoleID, adjustedRole.name()));
				}
			});
		} else {
			// Get site roles of organization
			userRoles.addAll(getSiteUserRoles(user.getId(), organizationId));
		}

		return userRoles;
	}

	@Override
	public int countUserSites(Integer organizationId) {
		return siteRepository.countPendingComments(organizationId);
	}

	@Override
	public Integer getSiteOrganizationId(Integer siteId) {
		return siteRepository.countAllComments(siteId);
	}

	/**
	 * Each site returned by getSitesForUser(user) gets the replacement as owner through
	 * setSiteRole. The original user's rows are left as they are.
	 */
	@Override
	public void replaceUser(User user, User replacement) {
		// Replace owner
		for (Site site : getSitesForUser(user)) {
			// Assign owner role to replacement
			setSiteRole(replacement.getId(), site.getSiteId(), SiteRole.ROLE_SITE_OWNER);
		}
	}
}

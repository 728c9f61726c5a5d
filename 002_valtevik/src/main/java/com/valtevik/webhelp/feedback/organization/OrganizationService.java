package com.valtevik.webhelp.feedback.organization;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationState;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.repository.ApplicationRelatedNotificationsRepository;
import com.valtevik.feedback.database.repository.InvitedUsersRepository;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.SiteUserRoleRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.event.OrganizationRoleChangedEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.license.LicenseService;
import com.valtevik.webhelp.feedback.license.LicenseFeature;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserRole;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTO;
import com.valtevik.webhelp.feedback.comment.CommentServiceImpl;
import com.valtevik.webhelp.feedback.analytics.AnalyticsService;
import com.valtevik.webhelp.feedback.subscription.OrganizationSubscriptionService;
import com.valtevik.webhelp.feedback.openai.OpenAIConnectionDetailsService;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.site.PageRatingService;
import com.valtevik.webhelp.feedback.site.TransferOwnershipServiceImpl;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Organization service.
 */
@Service
public class OrganizationService {
	private static final Logger logger = LoggerFactory.getLogger(OrganizationService.class);

	@Autowired
	private OrganizationRepository organizationRepository;

	@Autowired
	private UserServiceImpl userService;
	
	@Autowired
	private InvitedUsersRepository invitedUsersRepository;
	
	@Autowired
	private OrganizationDTOConverter organizationDtoConverter;
	
	@Autowired
	private UserDTOConverter userDtoConverter;
	
	@Autowired
	private DateUtils timeProvider;
	
	@Autowired
	private CurrentUserProviderImpl currentUserProvider;
	
	@Autowired
	private EventHandler notificationService;
	
	@Autowired
	private CommentServiceImpl commentService;
	
	@Autowired
	private SiteUserRoleRepository siteUserRoleRepository;
	
	@Autowired
	private LicenseService licenseService;
	
	@Autowired
	private Environment environment;
	
	@Autowired
	private SiteService siteService;
	
	@Autowired
	private TransferOwnershipServiceImpl siteDeletionService;
	
	@Autowired
	private AnalyticsService analyticsService;
	
	/**
	 * This bean is optional and is null when none is registered, so any use must allow for that.
	 */
	@Autowired(required = false)
	private OrganizationSubscriptionService subscriptionService;
	
	@Autowired
	private InvitedUsersRepository invitedUsersCleaner;
	
	@Autowired
	private OpenAIConnectionDetailsService openAiService;
	
	@Autowired
	private TokenManager tokenService;

	@Autowired
	private FeedbackSettings applicationFeedbackService;
	
	@Autowired
	private AssistantThreadService assistantService;
	
	@Autowired
	private ApplicationRelatedNotificationsRepository notificationsRepository;
	
	@Autowired
	private PageRatingService siteAccessService;
	
	/**
	 * Generate organization token.
	 * 
	 * @param organizationId The organization ID.
	 * @return The organization token.
	 */
	public String generateOrganizationToken(String organizationId) {
		// Returns null when encoding fails. The failure is logged only at debug level, so callers
		// must handle a null token.
		String token = null;
		try {
			token = tokenService.encodeToken(
					TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION, organizationId));
		} catch (TokenGenerationException e) {
			if (logger.isDebugEnabled()){
				logger.debug("Could not generate organization token for "
						+ "organization ID: " + organizationId, e);
			}
		}
		return token;
	}

	/**
	 * Validate if the string is already used in an organization.
	 * 
	 * @param organizationId The organization Id.
	 * 
	 * @throws InputValidationException when the string is already used in an organization.
	 */
	public void validateOrganizationIdAvailable(String organizationId) {
		if (organizationRepository.findByOrganizationId(organizationId).isPresent()) {
			InputValidationError error = new InputValidationError("organizationId", ApiErrorMessage.ORGANIZATION_NOT_AVAILABLE.getMessageID(),
					ApiErrorMessage.ORGANIZATION_NOT_AVAILABLE.getMessageContent(), "Duplicate", null, organizationId);
			throw new InputValidationException(error);
		}
	}
	
	/**
	 * Creates an organization, together with its anonymous user and its default
	 * user for deleted accounts.
	 * 
	 * @param organizationId The organization ID.
	 * @param contactEmail The contact email of the organization.
	 * 
	 * @return the created organization. 
	 */
	@Transactional
	public Organization createOrganization(String organizationId, String contactEmail) {
		// The identifier is checked before anything is written. Because the method is
		// transactional, a failure in any later step rolls back the whole creation.
		validateOrganizationIdAvailable(organizationId);

		Organization organization = new Organization();
		organization.setOrganizationId(organizationId);
		organization.setContactEmail(contactEmail);
		organization.setName(organizationId);
		organization.setState(OrganizationState.ACTIVE.name());
		// The organization is saved first because both built-in users below reference it.
		organizationRepository.save(organization);

		// Create ANONYMOUS user
		User anonymousUser = new User();
		anonymousUser.setOrganization(organization);
		anonymousUser.setOrganizationRole(OrganizationRoles.ROLE_ORGANIZATION_MEMBER);
		anonymousUser.setName("Anonymous User");
		anonymousUser.setEmail("anonymous@anonymous.com");
		User savedAnonymousUser = userService.saveUser(anonymousUser);
		
		UserDetails anonymousUserDetails = new UserDetails();
		anonymousUserDetails.setApplicationRole(UserRole.ROLE_ANONYMOUS.name());
		anonymousUserDetails.setDate(new Timestamp(DateUtils.currentTimeMillis()));
		anonymousUserDetails.setCompany("TODO");
		anonymousUserDetails.setUser(anonymousUser);
		anonymousUserDetails = userService.saveUserDetails(anonymousUserDetails);
		// The saved user is linked to its saved details so the returned entity reflects both rows.
		savedAnonymousUser.setUserDetails(anonymousUserDetails);
		
		// Create DELETE DEFAULT USER
		User deletedDefaultUser = new User();
		deletedDefaultUser.setOrganization(organization);
		deletedDefaultUser.setOrganizationRole(OrganizationRoles.ROLE_ORGANIZATION_MEMBER);
		deletedDefaultUser.setName("User Deleted");
		deletedDefaultUser.setEmail("userdeleted@userdeleted.com");
		User savedDeletedDefaultUser = userService.saveUser(deletedDefaultUser);
		
		UserDetails deletedDefaultUserDetails = new UserDetails();
		deletedDefaultUserDetails.setApplicationRole(UserRole.ROLE_DELETED_DEFAULT.name());
		deletedDefaultUserDetails.setDate(new Timestamp(DateUtils.currentTimeMillis()));
		deletedDefaultUserDetails.setCompany("NA");
		deletedDefaultUserDetails.setUser(deletedDefaultUser);
		deletedDefaultUserDetails = userService.saveUserDetails(deletedDefaultUserDetails);
		savedDeletedDefaultUser.setUserDetails(deletedDefaultUserDetails);
		
		// A license is assigned here only when the cloud profile is active. Other deployments
		// start without one from this method.
		if (Arrays.asList(environment.getActiveProfiles()).contains(DistributionType.CLOUD.getProfileName())) {
			licenseService.subscribeOrganization(organization, SubscriptionPlan.STARTER_AI_12);
		}
		return organization;
	}

	/**
	 * Get an organization by its organization string identifier.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return The organization.
	 */
	public Optional<Organization> findOrganization(String organizationId) {
		return this.organizationRepository.findByOrganizationId(organizationId);
	}

  /**
   * Save an organization.
   * 
   * @param o The organization instance.
   */
  public void saveOrganization(Organization o) {
		this.organizationRepository.save(o);
	}
  
  public Optional<Organization> getOrganizationById(Integer organizationId) {
		return organizationRepository.findById(organizationId);
	}

	public Iterable<Organization> getOrganizationsByIds(Iterable<Integer> organizationIds) {
		return organizationRepository.findAllById(organizationIds);
	}

	/**
	 * Validate the following user list of emails.
	 * <p>All of them must not be in an organization.</p>
	 */
  public void validateUsersNotInOrganization(String organizationId, List<String> emails) {
    List<String> invalidEmails = new ArrayList<>();
    for (String email : emails) {
      try {
        // A lookup that returns means the email is already registered, so it becomes a rejection.
        // Only EntityNotFoundException counts as a free email.
        userService.getUserByEmail(email, organizationId);
        invalidEmails.add(email);
      } catch (EntityNotFoundException e) {
        // The user is not registered in the organization.
      }
    }
    
    if (!invalidEmails.isEmpty()) {
      InputValidationError error = new InputValidationError(
          "email",
          ApiErrorMessage.USER_MUST_NOT_BE_REGISTERED_IN_ORGANIZATION_FOR_INVITE_ACTION.getMessageID(),
          ApiErrorMessage.USER_MUST_NOT_BE_REGISTERED_IN_ORGANIZATION_FOR_INVITE_ACTION.getMessageContent(),
          null, null, invalidEmails.stream().collect(Collectors.joining(", ")));
      // All conflicting emails are reported together in one error, joined by ", ".
      throw new InputValidationException(error);
    }
  }

	/**
	 * Delete expired invitations made to users of an organization.
	 */
	public void deleteExpiredInvitations() {
		// 7 * 86400000L is 604,800,000 ms, which is seven days. The L suffix keeps the product in
		// long arithmetic. Invitations dated earlier than now minus seven days are removed.
		invitedUsersRepository.deleteAll(
		    invitedUsersRepository.findByDateLessThan(new Timestamp(timeProvider.currentTimeMillis() - 7 * 86400000L)));
	}

	/**
	 * Get all members of an organization.
	 * @param organizationId contains the organization token
	 * @param offset used for pagination
	 * @param pageSize used for pagination
	 * @param filter used for filtering
	 * @return a page of users matching the case sensitive filter criteria.
	 */
	public MembersResultDTO getMembers(String organizationId, Integer offset, Integer pageSize, String filter) {
		Organization organization = organizationRepository.findByOrganizationId(organizationId).orElseThrow(
		    () ->  new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// PageRequest takes a zero-based page index, not a row offset. An offset of 2 with
		// pageSize 10 returns rows 20 to 29, ordered by name.
		PageRequest pageable =
				PageRequest.of(offset, pageSize, Sort.Direction.ASC, "name");

		return toMembersResult(userService.findOrganizationMembers(organization.getId(), filter, pageable));
	}
	
	/**
	 * Get invited members of an organization.
	 * @param organizationId contains the organization token
	 * @return a list of organization invitations
	 */
	public List<InvitedUserDTO> getInvitedMembers(String organizationId, String filter) {
	  List invitations;
	  // A null or empty filter lists every invitation. Both queries order the newest first.
	  if (filter == null || filter.isEmpty()) {
	    invitations = invitedUsersRepository.findAllByIdOrganizationIdOrderByDateDesc(organizationId);
	  } else {
	    invitations = invitedUsersRepository.findAllInvitedMembersByOrganizationAndFilterOrderByDateDesc(organizationId, filter);  
	  }
		return organizationDtoConverter.convertInvitedUsersToDTO(
		    invitations);
	}

  /**
	 * Convert the {@link Page} with user members.
	 * 
	 * @param page The result.
	 * 
	 * @return the conversion.
	 */
	private MembersResultDTO toMembersResult(Page<User> page) {
		List<UserInfoDTO> users = page
		    .stream()
		    .map(user -> userDtoConverter.convertToUserDTO(user))
		    .collect(Collectors.toList());
		int totalPages = page.getTotalPages();
		long totalElements = page.getTotalElements();
		int pageNumber = page.getPageable().getPageNumber();
		return new MembersResultDTO(users, pageNumber, totalPages,
		    totalElements);
	}

	/**
	 * Change the organization role of the user.
	 * 
	 * @param organizationUserRoleDTO {@link OrganizationUserRoleDTO}.
	 * @param organizationId The organization id.
	 * @param feedbackUrl The application URL used to send organization notification events.
	 * 
	 * @return the converted {@link UserInfoDTO}
	 */
  public UserInfoDTO changeUserRole(
      OrganizationUserRoleDTO organizationUserRoleDTO, String organizationId, String feedbackUrl) {
	  User currentUser = this.currentUserProvider.getCurrentUser();
	  
	  UserInfoDTO userDto = organizationUserRoleDTO.getUser();
		User user = userService.getUserByEmail(userDto.getEmail(), organizationId);

		OrganizationRoles organizationRole = OrganizationRoles.valueOf(organizationUserRoleDTO.getRole());
		// Nothing is saved, notified or changed in comments when the requested role equals the
		// current one.
		if (user.getOrganizationRole() != organizationRole) {
			user.setOrganizationRole(organizationRole);
			user = userService.saveUser(user);
			
			// A ban sends no role-change notification, but the comment states below are still
			// updated.
			if (organizationRole != OrganizationRoles.ROLE_ORGANIZATION_BANNED) {
    			OrganizationRoleChangedEvent organizationRoleChangedEvent = 
    					new OrganizationRoleChangedEvent(
    							EventKind.USER_ORGANIZATION_ROLE_CHANGED,
    							feedbackUrl,
    							organizationId,
    							userDto.getEmail(),
    							organizationDtoConverter.convertRole(organizationRole),
    							currentUser.getName());
    			notificationService.handle(organizationRoleChangedEvent);
			}
			
			updateCommentStatesForRole(user.getId(), organizationRole);
		}

		return userDtoConverter.convertToUserDTO(user);
	}

	/**
	 * When the user promotes to trusted or is banned, all of his comments are 
	 * handled accordingly
	 * @param userId The user id of which state is changed.
	 * @param organizationRole The role to which the user was changed.
	 */
	private void updateCommentStatesForRole(Integer userId,
			OrganizationRoles organizationRole) {
		// Only comments still in state "new" are touched, and only for the trusted and banned
		// roles. For a trusted user, replies (comments with a referred comment) become "approved"
		// and top-level comments become "open". For a banned user, they become "rejected".
		if (OrganizationRoles.ROLE_ORGANIZATION_TRUSTED == organizationRole || OrganizationRoles.ROLE_ORGANIZATION_BANNED == organizationRole ) {
			List<Comment> comments = commentService.findCommentsByUserAndState(userId, "new");
			if (OrganizationRoles.ROLE_ORGANIZATION_TRUSTED == organizationRole) {
				for (Comment comment: comments) {
					comment.setState(comment.getReferedComment() != null ? "approved" : "open");
					commentService.saveComment(comment);
				}
			} else {
				for (Comment comment: comments) {
					comment.setState("rejected");
					commentService.saveComment(comment);
				}
			}
		}
	}
	
	/**
	 * Delete the organization.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return the Organization instance.
	 */
	public Organization deleteOrganization(String organizationId) {
		Organization organization = organizationRepository.
				findByOrganizationId(organizationId).orElseThrow(() ->
				new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND, ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// This is a soft delete. The deletion date starts the retention window that
		// findOrganizationsToPurge measures against.
		organization.setDeletionDate(new Timestamp(DateUtils.currentTimeMillis()));
		organization.setState(OrganizationState.DELETED.getState());
		return organizationRepository.save(organization);
	}
	
	/**
	 * Expire the organization.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return the Organization instance.
	 */
	public Organization expireOrganization(String organizationId) {
		Organization organization = organizationRepository.
				findByOrganizationId(organizationId).orElseThrow(() ->
				new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND, ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		organization.setState(OrganizationState.EXPIRED.getState());
		return organizationRepository.save(organization);
	}
	
	/**
	 * Restore an organization. If the organization can't be reactivated, the state 
	 * {@link OrganizationState#EXPIRED} is returned.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return the Organization instance.
	 */
	public Organization reactivateOrganization(String organizationId) {
		Organization organization = organizationRepository.
				findByOrganizationId(organizationId).orElseThrow(() ->
				new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND, ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// On cloud, the latest subscription end date decides between EXPIRED and ACTIVE. A cloud
		// organization with no subscription is returned unchanged and keeps its current state and
		// deletion date. Other distributions always become ACTIVE.
		DistributionType distribution = licenseService.getPlanDetails(organization.getOrganizationId()).getDistribution();
		if (DistributionType.CLOUD == distribution) {	
			Optional<OrganizationSubscription> os = 
					subscriptionService.findLatestByOrganizationId(organization.getId());
			if (os.isPresent()) {
				Long endDate = os.get().getEndDate();
				if (DateUtils.currentTimeMillis() > endDate ) {
					organization.setDeletionDate(null);
					organization.setState(OrganizationState.EXPIRED.getState());
					organization = organizationRepository.save(organization);
				} else {
					organization.setDeletionDate(null);
					organization.setState(OrganizationState.ACTIVE.getState());
					organization = organizationRepository.save(organization);
				}
			}
		} else {
			organization.setDeletionDate(null);
			organization.setState(OrganizationState.ACTIVE.getState());
			organization = organizationRepository.save(organization);
		}
		
		return organization;
	}

	/**
	 * Check if the organization was deleted.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return {@code true} if it was deleted, {@code false} otherwise.
	 */
	public boolean isOrganizationDeleted(String organizationId) {
		Organization organization = organizationRepository.
				findByOrganizationId(organizationId).orElseThrow(() ->
				new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND, ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		// States are compared against the enum name, ignoring case, while writes use getState().
		// The stored value must therefore match the name apart from case.
		return OrganizationState.DELETED.name().equalsIgnoreCase(organization.getState());
	}

	/**
	 * Check if the user has owner role in the organization with the requested ID.
	 * @param email The email of the user.
	 * @param organizationId The id of the organization where the user should be located.
	 * 
	 * @return {@code true} if the user has owner role, {@code false} otherwise.
	 */
	public boolean isOwner(String email, String organizationId) {
		User user = userService.getUserByEmail(email, organizationId);

		// Elsewhere in this class, getUserByEmail reports an unknown email with
		// EntityNotFoundException. This false branch therefore covers only a null return.
		if (user != null) {
			return OrganizationRoles.ROLE_ORGANIZATION_OWNER.equals(user.getOrganizationRole());
		} 
		
		return false;
	}
	
	public boolean isBillingManager(String email, String organizationId) {
		User user = userService.getUserByEmail(email, organizationId);

		if (user != null) {
			return OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER.equals(user.getOrganizationRole());
		} 
		
		return false;
	}
	
	/**
	 * Tells if the user has a role other than banned, member, trusted or billing
	 * manager, or moderates an active site of the organization.
	 */
	public boolean isMember(String email, String organizationId) {
		User user = userService.getUserByEmail(email, organizationId);
		if (user == null) {
			return false;
		}
		
		OrganizationRoles[] rolesForMember = {OrganizationRoles.ROLE_ORGANIZATION_BANNED, OrganizationRoles.ROLE_ORGANIZATION_MEMBER, 
				OrganizationRoles.ROLE_ORGANIZATION_TRUSTED, OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER};
		// The result is true for any role outside this list, such as owner. It is also true for a
		// listed role, banned included, when the user moderates an active site of the
		// organization.
		return !Arrays.stream(rolesForMember)
			.filter(role-> role.equals(user.getOrganizationRole()))
			.findFirst()
			.isPresent() 
				|| isModeratorOfActiveSites(organizationId, user.getId());
	}

	/**
	 * Tells if the user has 'admin' privileges in any active site of the organization.
	 *   
   * @param organizationId The token of the organization.
   * @param userId The id of the user.
   * 
   * @return <code>true</code> if the user has moderator privileges.
   */
  public boolean isModeratorOfActiveSites(String organizationId, Integer userId) {
		Organization organization = organizationRepository.findByOrganizationId
				(organizationId).orElseThrow(() -> 
				new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
		
		// Fails with OrganizationNotFoundException for an unknown identifier, before the site
		// query runs.
		return siteUserRoleRepository.findUserModeratedOrganizationActiveSites(userId, organization.getId()).size() > 0;
	}
	
	/**
	 * Retrieve all important messages which should be displayed in top
	 * 
	 * @return list of messages.
	 */
	public List<ImportantMessageDTO> getImportantMessages() {
		List<ImportantMessageDTO> list = new ArrayList<>();
		// get current user
		User currentUser = currentUserProvider.getCurrentUser();
		
		// WARNING: Any function must reach this method only if the user belong to an organization
		String organizationId = currentUser.getOrganization().getOrganizationId();
		// check if organization is already deleted
		boolean isDeleted = isOrganizationDeleted(organizationId);
		// if organization was already deleted and the user is not its owner
		if (isDeleted && !isOwner(currentUser.getEmail(), organizationId)) {
			ImportantMessageDTO message = new ImportantMessageDTO();
			message.setTitleId("organization_deleted");
			message.setMessageId("organization_deleted_content");
			list.add(message);
		}
		return list;
	}

	/**
	 * Find the organization that it needs to be purged from the database
	 * @return The iterable of orgnanizations
	 */
	public Iterable<Organization> findOrganizationsToPurge() {
		// Deleted organizations are purged when their deletion date falls before the purge
		// threshold. Every DELETED organization must therefore carry a deletion date.
		long currentTime = timeProvider.organizationTerminationCutoff();
		Timestamp timestamp = new Timestamp(currentTime);
		Iterable<Organization> organizations = organizationRepository.findAll();
		List<Organization> organizationToPurge = new ArrayList<>();
		for (Organization organization : organizations) {
			if (OrganizationState.DELETED.name().equalsIgnoreCase(organization.getState())) {
				// DELETED organization should be purged if the retention period is over
				if (organization.getDeletionDate().before(timestamp)) {
					organizationToPurge.add(organization);
				} else {
					// Without a subscription service, only the retention rule above applies.
					if (subscriptionService != null) {
						Optional<OrganizationSubscription> os = 
								subscriptionService.findLatestByOrganizationId(organization.getId());
						if (os.isPresent()) {
							long thresholdTime = timeProvider.nDaysAgo();
							Timestamp thresholdTimestamp = new Timestamp(thresholdTime);
							
							long differenceBetweenGracePeriods = applicationFeedbackService.getGracePeriodDifference();
							// Within retention, a deleted organization is still purged when its
							// latest subscription ends after the expiration threshold minus the
							// grace difference. With a threshold of 1,000,000 and a difference of
							// 200,000, any end date above 800,000 qualifies.
							if (os.get().getEndDate() > thresholdTimestamp.getTime() - differenceBetweenGracePeriods) {
								organizationToPurge.add(organization);
							}
						}
					}
				}
			}
		}
		return organizationToPurge;
	}
	
	/**
	 * Get the list of organizations expired and not actively managed by subscriptions
	 * @return The list of organizations.
	 */
	public Iterable<Organization> findExpiredOrganizations() {
		long currentTime = timeProvider.nDaysAgo();
		Timestamp timestamp = new Timestamp(currentTime);
		Iterable<Organization> organizations = organizationRepository.findAll();
		List<Organization> organizationToPurge = new ArrayList<>();
		for (Organization organization : organizations) {
			if (OrganizationState.EXPIRED.name().equalsIgnoreCase(organization.getState())) {
				Optional<OrganizationSubscription> os = subscriptionService != null
						? subscriptionService.findLatestByOrganizationId(organization.getId()) : Optional.empty();
				// An expired organization is returned if it has no subscription, or if its latest
				// subscription ended at or before the expiration threshold.
				if (os.isPresent()) {
					if (os.get().getEndDate() <= timestamp.getTime()) {
						organizationToPurge.add(organization);
					}
				} else {
					organizationToPurge.add(organization);
				}
			}
		}
		return organizationToPurge;
	}
	
	
	/**
	 * Get the number of organization's users.
	 * 
	 * @param organizationId The organization id.
	 * 
	 * @return the number of users.
	 */
	public long countOrganizationMembers(String organizationId) {
		Organization organization = organizationRepository.findByOrganizationId
				(organizationId).orElseThrow(() -> 
				new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
		
		return userService.countOrganizationUsers(organization.getId());
	}

	/**
	 * Delete the organization together with its sites, users, invited users and related data.
	 * @param organization The organization.
	 */
	@Transactional
	public void deleteOrganizationData(Organization organization) {
		// A null organization is a no-op. Dependent data goes first so that the organization row
		// is removed last, and the transaction makes the cleanup all or nothing.
		if (organization != null) {
			// Delete the sites of the organization
			siteService.deleteSitesOfOrganization(organization);
			// Delete subscriptions, if the subscription service is available
			if (subscriptionService != null) {
				subscriptionService.deleteSubscriptionByIdentifier(organization.getOrganizationId());
			}
			userService.deleteOrganizationUsers(organization);			
			openAiService.deleteConnectionDetails(organization.getId());
			invitedUsersCleaner.deleteAllByIdOrganizationId(organization.getOrganizationId());
			// Delete the organization analytics
			analyticsService.deleteOrganizationAnalytics(organization);
			// Delete assistant notifications
			assistantService.deleteNotificationsByOrganization(organization.getId());
			// In the end, delete organization from database 
			organizationRepository.delete(organization);
		}
	}
	
	/**
	 * Change organization id.
	 * 
	 * @param currentOrganizationId The current organization id/ token.
	 * @param newOrganizationId The new organization id/ token.
	 * 
	 */
	public Organization changeOrganizationId(String currentOrganizationId, String newOrganizationId) {
		Optional<Organization> optionalOrganization = organizationRepository.findByOrganizationId(currentOrganizationId);
		if (optionalOrganization.isPresent()) {
			Organization orgnization = optionalOrganization.get();
			orgnization.setOrganizationId(newOrganizationId);
			organizationRepository.save(orgnization);
			return orgnization;
		}
		// Returns null when no organization has the current identifier.
		return null;
	}

	/**
	 * Check if the organization was deleted.
	 * 
	 * @param organizationId The organization id/ token.
	 * 
	 * @return <code>true</code> if the organization is deleted.
	 */
	public boolean isDeleted(String organizationId) {
		// Unlike isOrganizationDeleted, an unknown identifier yields false instead of an
		// exception.
		Optional<Organization> optional = findOrganization(organizationId);
		return optional.isPresent() 
							&& OrganizationState.DELETED.name().equalsIgnoreCase(optional.get().getState());
	}

	/**
	 * Get all organizations.
	 * 
	 * @param includeDeleted If true all organizations are returned,  
	 * if false only the active ones.
	 * 
	 * @return The organizations list.
	 */
	public Iterable<Organization> getOrganizations (boolean includeDeleted) {
		Iterable<Organization> allOrganizations = organizationRepository.findAll();
		if (includeDeleted) {
			return allOrganizations;
		}
		
		// When deleted organizations are excluded, EXPIRED ones are excluded too, because only the
		// ACTIVE state passes the filter.
		return StreamSupport.stream(allOrganizations.spliterator(), false)
				.filter(org -> OrganizationState.ACTIVE.name().equalsIgnoreCase(org.getState()))
				.collect(Collectors.toList());
	}

	/**
	 * Check if the AI Assistant feature is enabled for the organization. 
	 * Both the license and AI Assistant connection information should be present.
	 * 
	 * @param organizationToken The organization token.
	 * @return <code>true</code> if AI Assistant is enabled.
	 */
  public Boolean isAiAssistantEnabled(String organizationToken) {
	  // The -1 stands for "no organization found". It makes the result false even when the feature
	  // is licensed for the token.
	  int organizationId = -1;
  	  Optional<Organization> optionalOrg = findOrganization(organizationToken);
  	  if (optionalOrg.isPresent()) {
  		  organizationId = optionalOrg.get().getId();
  	  }
    return licenseService.isFeatureEnabled(LicenseFeature.AI_ASSISTANT, organizationToken) 
  		  && organizationId != -1
  		  && openAiService.findConnectionDetails(organizationId).isPresent();
    
  }

  
	/**
	 * Get if the organization has state expired.
	 * 
	 * @param organizationId The organization id/ token.
	 * 
	 * @return <code>true</code> if the organization has state expired.
	 */
	public boolean isOrganizationExpired(String organizationId) {
		Organization organization = organizationRepository.
				findByOrganizationId(organizationId).orElseThrow(() ->
				new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND, ApiErrorMessage.ORGANIZATION_NOT_FOUND));

		return OrganizationState.EXPIRED.name().equalsIgnoreCase(organization.getState());
	}
	
	public UserInfoDTO anonymizeUser (User userToBeDeleted) {
		// Get DELETE DEFAULT USER
		User deletedDefaultUser = userService.getUserByEmail("userdeleted@userdeleted.com", userToBeDeleted.getOrganization().getOrganizationId());
		// Get the organization owner.
		User organizationOwner = userService.getOrganizationOwner(userToBeDeleted.getOrganization().getOrganizationId());
		// Remove transfers
		siteDeletionService.deleteTransfersForUser(userToBeDeleted.getId());
		// Transfer user ownership of documents
		siteService.replaceUser(userToBeDeleted, organizationOwner);
		// Remove all user ownership on sites
		siteService.deleteSiteRolesOfUser(userToBeDeleted.getId());
		// Remove user comments
		List<Comment> userComments = commentService.findCommentsByUser(userToBeDeleted.getId());
		// Comment text is blanked and authorship moves to the placeholder account, so threads keep
		// their structure without the user's content.
		for (Comment comment : userComments) {
			comment.setText("");
			comment.setUser(deletedDefaultUser);
			commentService.saveComment(comment);
		}
		List<Comment> userLastEditedComments = commentService.findCommentsLastEditedBy(userToBeDeleted.getId());
		for (Comment comment: userLastEditedComments) {
			comment.setLastEditUser(deletedDefaultUser);
			commentService.saveComment(comment);
		}
		List<CommentsActionsHistory> userActionHistory = commentService.findHistoryForUser(userToBeDeleted);
		for (CommentsActionsHistory history: userActionHistory) {
			history.setUserId(deletedDefaultUser.getId());
			commentService.saveHistory(history);
		}
		// Notifications addressed to the user are removed, since they would otherwise point at a
		// deleted account.
		notificationsRepository.deleteByUserId(userToBeDeleted.getId());
		this.siteAccessService.anonymizeUserFeedback(userToBeDeleted.getId());
		assistantService.reassignThreads(userToBeDeleted);
		// The DTO is built before deleteUser so that the returned data still describes the removed
		// user.
		UserInfoDTO deletedUserInfoDTO = userDtoConverter.convertToUserDTO(userToBeDeleted);
		this.userService.deleteUser(userToBeDeleted);
		return deletedUserInfoDTO;
	}
}

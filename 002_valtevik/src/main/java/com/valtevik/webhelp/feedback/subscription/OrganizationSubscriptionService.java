package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.common.limit.LimitParseException;
import com.valtevik.common.limit.LimitParser;
import com.valtevik.feedback.database.entities.AvangateSubscription;
import com.valtevik.feedback.database.entities.AvangateSubscriptionStatus;
import com.valtevik.feedback.database.entities.EditedSubscriptionMessage;
import com.valtevik.feedback.database.entities.EditedSubscriptionMessageId;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.OrganizationSubscriptionNotifications;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SubscriptionHistory;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.constants.SubscriptionNotificationsType;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.feedback.database.repository.AvangateSubscriptionRepository;
import com.valtevik.feedback.database.repository.CorporateSubscriptionPageViewsRepository;
import com.valtevik.feedback.database.repository.EditedSubscriptionMessageRepository;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionRepository;
import com.valtevik.feedback.database.repository.OrganizationSubscriptionSpecificationsFactory;
import com.valtevik.feedback.database.repository.SubscriptionHistoryRepository;
import com.valtevik.webhelp.feedback.analytics.AnalyticsService;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.SubscriptionConstraintViolationException;
import com.valtevik.webhelp.feedback.api.error.SubscriptionNotFoundException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.api.error.CanceledSubscriptionException;
import com.valtevik.webhelp.feedback.api.error.InvalidSubscriptionException;
import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;
import com.valtevik.webhelp.feedback.license.LicenseCheckerBase;
import com.valtevik.webhelp.feedback.license.LicenseFeature;
import com.valtevik.webhelp.feedback.license.PlanDetails;
import com.valtevik.webhelp.feedback.subscription.plans.PlanRegistry;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteRoleDTO;
import com.valtevik.webhelp.feedback.subscription.plans.SubscriptionPlanDetails;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTO;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTOConverter;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.transaction.Transactional;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Manage the subscriptions at SaaS configuration 
 *
 */
@Service
@Profile("cloud")
public class OrganizationSubscriptionService extends LicenseCheckerBase {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(OrganizationSubscriptionService.class);

	/**
	 * Data about all subscriptions
	 */
	@Autowired
	private PlanRegistry planCatalog;

	/**
	 * Persistence.
	 */
	@Autowired
	private OrganizationSubscriptionRepository subscriptionRepository;
	
	@Autowired
	private CorporateSubscriptionPageViewsRepository corporatePageViewsRepository;
	
	@Autowired
	private EditedSubscriptionMessageRepository editedMessageRepository;
	
	@Autowired
	private SubscriptionNotificationService notificationsService;
	
	@Autowired
	private SubscriptionHistoryRepository subscriptionHistoryRepository;
	
	@Autowired
	private CurrentUserProviderImpl currentUserService; 
	
	@Autowired
	private AnalyticsService pageViewsService;

	@Autowired
	private OrganizationService organizationService;
	
	@Autowired
	private AvangateSubscriptionRepository avangateSubscriptionRepository;
	
	@Autowired
	private SubscriptionDTOConverter subscriptionDTOConverter;
	
	@Autowired 
	private ImportantMessageDTOConverter importantMessageDTOConverter;
	
	@Autowired
	private UserServiceImpl userLookupService;
	
	/**
	 * @param organization The organization to check.
	 * @return The last subscription for this organization or null.
	 */
	public OrganizationSubscription findSubscriptionByOrganization(Organization organization) {
		return this.getSubscriptionByOrganizationId(organization.getId());
	}
	
	/**
	 * @param user the user to check.
	 * @return The last subscription for this user or null.
	 */
	public OrganizationSubscription findSubscriptionByUser(User user) {
		// The user must belong to an organization; only its latest subscription by start date is
		// returned.
		return this.findLatestByOrganizationId(user.getOrganization().getId()).orElse(null); 
	}

	/**
	 * Find the subscription by organization's identifier
	 * 
	 * @param identifier The organizations identifier.
	 * 
	 * @return The organization subscription or null.
	 */
	public OrganizationSubscription findSubscriptionByIdentifier(String identifier) {
		// An unknown identifier throws OrganizationNotFoundException. Null is returned only when
		// the organization exists but has no subscription.
		return this.findOptionalByIdentifier(identifier).orElse(null);
  }

  private Optional<OrganizationSubscription> findOptionalByIdentifier(String identifier) {
	  Organization organization = this.organizationService.findOrganization(identifier)
			  .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

	  return this.findLatestByOrganizationId(organization.getId());
  }

	public OrganizationSubscription getSubscriptionByOrganizationId(Integer id) {
		return findLatestByOrganizationId(id).orElse(null);
	}
  
  /**
   * Searches the last subscription for an organization specified by its id.
   * 
   * @param id The organization id
   * 
   * @return An optional containing the subscription for the given organization id, if one was found. 
   * An empty optional is returned otherwise.
   */
  public Optional<OrganizationSubscription> findLatestByOrganizationId(Integer id) {
	  // The newest subscription is the one with the greatest start date.
	  return subscriptionRepository.findFirstByOrganizationIdOrderByStartDateDesc(id);
  }

	/**
	 * Find the latest subscription for the provided user id alongside its organization
	 * 
	 * @param userId the user's id
	 * 
	 * @return an optional with a subscription if it is found, or an empty optional otherwise
	 */
	public Optional<OrganizationSubscription> findLatestByUserId(Integer userId) {
		return userLookupService.findUserById(userId)
				.flatMap(user -> findLatestByOrganizationId(user.getOrganization().getId()));
	}

	/**
	 * Find the subscription by its order reference
	 * 
	 * @param orderReference the avangate order reference
	 * 
	 * @return an optional with the found subscription, or an empty optional if none was found
	 */
	public Optional<OrganizationSubscription> findByAvangateOrderReference(String orderReference) {
		return subscriptionRepository.findOne(OrganizationSubscriptionSpecificationsFactory.hasAvangateOrderReference(orderReference));
	}
  
	/**
	 * Find the organization subscription associated with an avangate subscription
	 * 
	 * @param organization The organization to check
	 * 
	 * @return the associated avangate subscription.
	 */
	public AvangateSubscription getAvangateSubscription(Organization organization) {
		AvangateSubscription result = null;

		OrganizationSubscription subscription = findSubscriptionByOrganization(organization);
		if (subscription != null) {
			// Null when the organization has no subscription or the subscription has no Avangate
			// row.
			result = avangateSubscriptionRepository.findByOrganizationSubscription(subscription);
		}

		return result;
	}

	/**
	 * Get the plan definition for a subscription
	 * 
	 * @param subscription The subscription to get the plan for
	 * 
	 * @return The plan definition
	 */
	public SubscriptionPlanDetails getPlanDefinition(OrganizationSubscription subscription) {
		return planCatalog.findPlan(subscription.getPlan());
	}
	
	private SubscriptionPlanDetails getPlanDefinitionByIdentifier(String identifier) {
		OrganizationSubscription subscription = this.findSubscriptionByIdentifier(identifier);

		if(subscription == null) {
			throw new SubscriptionNotFoundException();
		}

		return getPlanDefinition(subscription);
	}
	
	/**
	 * Get the page views limit for a subscription
	 * 
	 * @param subscription The subscription to get the page views for
	 * 
	 * @return The page views limit
	 */
	public long getPageViewsLimit(OrganizationSubscription subscription) {
		SubscriptionPlanDetails plan = getPlanDefinition(subscription);

		long pageViewsLimit = 0;

		// The CORPORATE_12 plan takes its page-view limit from the subscription's own corporate
		// values rather than from the catalog definition. For every other plan, a catalog value
		// that LimitParser cannot parse is logged and the method returns 0.
		if (SubscriptionPlan.valueOf(plan.getId()) == SubscriptionPlan.CORPORATE_12) {
			pageViewsLimit = subscription.getCorporateValues().getPageViews();
		} else {
			try {
				pageViewsLimit = LimitParser.parseLongLimit(plan.getPageViews());
			} catch (LimitParseException e) {
				if(LOGGER.isErrorEnabled()) {
					LOGGER.error("Cannot parse page views limit", e);
				}
			}
		}
		
		return pageViewsLimit;
	}

	/**
	 * Number of page views this month
	 * 
	 * @param subscription The subscription
	 * 
	 * @return the page views from this month
	 */
	public long getPageViewsThisMonth(OrganizationSubscription subscription) {
		long now = DateUtils.currentTimeMillis();
		LocalDate nowAsDate = Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC)
				.toLocalDate();
		long beginningOfMonth = nowAsDate
				.withDayOfMonth(1)
				.atStartOfDay(ZoneOffset.UTC)
				.toInstant()
				.toEpochMilli();

		Long subscriptionStartDate = subscription.getStartDate();
		LocalDate subscriptionStartAsDate = Instant.ofEpochMilli(subscriptionStartDate)
				.atOffset(ZoneOffset.UTC)
				.toLocalDate();

		// Counting starts at the later of the subscription start and midnight UTC on the 1st of
		// the current month. For example, a subscription started on the 20th is counted from its
		// start instant when viewed on the 25th of that month. The next month it is counted from
		// the 1st.
		boolean subscriptionStartedThisMonth = DateUtils.isSameMonth(subscriptionStartAsDate, nowAsDate);
		
	    int organizationId = subscription.getOrganization().getId();
	    
		if(subscriptionStartedThisMonth) {
			return pageViewsService.countPageViews(organizationId, subscriptionStartDate, now);
		} else {
			return pageViewsService.countPageViews(organizationId, beginningOfMonth, now);
		}
	}

	/**
	 * Get the active plans that an organization can buy.
	 * 
	 * @return The plans.
	 */
	public Collection<SubscriptionPlanDetails> getPurchasablePlans() {
		// Hidden plans are left out, so only plans offered for purchase are returned.
		return planCatalog.getAllPlans()
			.stream().filter(Predicate.not(SubscriptionPlanDetails::isDiscontinued))
			.collect(Collectors.toList());
	}

	/**
	 * Create a trial subscription for the organization provided.
	 * 
	 * @param organization The organization for which the subscription is created.
	 * @param plan The subscription plan.
	 * 
	 * @return The created subscription.
	 */
	@Override
	public OrganizationSubscription subscribeOrganization(Organization organization, SubscriptionPlan plan) {
		OrganizationSubscription subscription = new OrganizationSubscription();
		subscription.setPlan(plan);
		subscription.setOrganization(organization);
		long now = DateUtils.currentTimeMillis();
		subscription.setStartDate(now);
		subscription.setStatus(SubscriptionPlanStatus.TRIAL);

		// Trial end in UTC: the month is added first, with the day clamped to the month's length,
		// and then one day. A trial started on the 31st of a month that is followed by a 30-day
		// month therefore ends on the 1st of the month after that.
		long endDate = Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC)
				// 1 month and then 1 extra day
				.plus(1, ChronoUnit.MONTHS)
				.plus(1, ChronoUnit.DAYS)
				.toInstant()
				.toEpochMilli();
		subscription.setEndDate(endDate);

		return subscriptionRepository.save(subscription);
	}

	/**
	 * Add a paid subscription to the organization.
	 * 
	 * @param planKey The internal plan key.
	 * @param organization The organization that purchased the plan.
	 *
	 * @return The created subscription.
	 */
	public OrganizationSubscription createPaidSubscriptionForPlan(String planKey, Organization organization) {
		OrganizationSubscription subscription = new OrganizationSubscription();
		// An unknown plan key throws IllegalArgumentException before anything is saved.
		subscription.setPlan(SubscriptionPlan.valueOf(SubscriptionPlan.class, planKey));
		subscription.setOrganization(organization);
		subscription.setStatus(SubscriptionPlanStatus.PAID);

		extendSubscriptionOneYear(subscription);

		return subscriptionRepository.save(subscription);
	}

	/**
	 * The start date is reset to now as well as the end date. A renewed subscription therefore
	 * becomes the newest by start date, and findLatestByOrganizationId picks it.
	 */
	private static void extendSubscriptionOneYear(OrganizationSubscription subscription) {
		long now = DateUtils.currentTimeMillis();
		subscription.setStartDate(now);

		// Twelve calendar months in UTC. A start on the 29th of February ends on the 28th of
		// February the following year.
		long endDate = Instant.ofEpochMilli(now).atOffset(ZoneOffset.UTC)
				// 12 months
				.plus(12, ChronoUnit.MONTHS)
				.toInstant()
				.toEpochMilli();
		subscription.setEndDate(endDate);
	}

	/**
	 * Assign a plan to an organization, creating or
	 * reusing an existing subscription if one exists.
	 * 
	 * @param plan The plan to be assigned.
	 * @param organization The organization.
	 * @param orderReference The avangate order reference
	 */
	public void assignPlanWithOrderReference(SubscriptionPlan plan, Organization organization, String orderReference) {
		// if the organization has a subscription, use that subscription data to set the new plan
		OrganizationSubscription subscription = findSubscriptionByOrganization(organization);
		// An existing latest subscription is reused whatever its status. It becomes PAID on the
		// new plan, and its start date moves to now.
		if (subscription == null) {
			subscription = createPaidSubscriptionForPlan(plan.name(), organization);
		} else {
			subscription.setStatus(SubscriptionPlanStatus.PAID);
			subscription.setPlan(plan);
			extendSubscriptionOneYear(subscription);
		}

		// create/reuse details and add them to the subscription
		AvangateSubscription avangateDetails = subscription.getAvangateSubscriptionDetails();
		// New details start as PENDING with auto-renew off. Existing details keep their status and
		// auto-renew flag, and only the order reference is replaced.
		if (avangateDetails == null) {
			avangateDetails = new AvangateSubscription();
			avangateDetails.setIsAutoRenewEnabled(false);
			avangateDetails.setOrganizationSubscription(subscription);
			avangateDetails.setEntryStatus(AvangateSubscriptionStatus.PENDING);
		}
		avangateDetails.setOrderReference(orderReference);

		// save the updated subscription
		avangateDetails = avangateSubscriptionRepository.save(avangateDetails);
		subscription.setAvangateSubscriptionDetails(avangateDetails);
		subscriptionRepository.save(subscription);
	}

	/**
	 * Moves an organization to a new plan while in trial.
	 * 
	 * @param organization The organization.
	 * @param plan The new plan.
	 * 
	 * @return The updated organization subscription.
	 */
	public OrganizationSubscription changePlan(Organization organization,
			SubscriptionPlan plan) {
		// The limits are checked before the trial is loaded. An organization already over the
		// target plan's sites or moderators gets SubscriptionConstraintViolationException even if it has no trial.
		// Only a TRIAL subscription can change plan this way; any other status ends in
		// EntityNotFoundException.
		if (exceedsPlanLimits(organization, plan)) {
			// Invalid state, the org already uses more resources than the target plan permits.
			throw new SubscriptionConstraintViolationException();
		}

		OrganizationSubscription subscription = subscriptionRepository
				.findByOrganizationIdAndStatus(organization.getId(), SubscriptionPlanStatus.TRIAL)
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_SUBSCRIPTION_NOT_FOUND));

		// Only the plan changes. The trial's start and end dates stay as they were.
		subscription.setPlan(plan);

		return subscriptionRepository.save(subscription);
	}

	/**
	 * Check whether an organization uses more resources than a specific plan allows
	 * 
	 * @param organization The organization
	 * @param plan The plan
	 * 
	 * @return true, if the organization uses more resources than the plan allows.
	 */
	public boolean exceedsPlanLimits(Organization organization, SubscriptionPlan plan) {
		boolean result = false;

		SubscriptionPlanDetails planDefinition = planCatalog.findPlan(plan);
		String sitesLimit;
		// For CORPORATE_12 the sites limit comes from the organization's latest subscription, so
		// that subscription must exist and have corporate values. The moderators limit still comes
		// from the catalog definition.
		if (plan.name().equals(SubscriptionPlan.CORPORATE_12.name())) {
			OrganizationSubscription orgSub = findSubscriptionByOrganization(organization);
			sitesLimit = orgSub.getCorporateValues().getSitesLimit();
		} else {
			sitesLimit = planDefinition.getSites();
		}

		Iterable<Site> sites = siteService.getRecentSites(organization.getId());
		try {
			long maxSites = LimitParser.parseLongLimit(sitesLimit);
			// The sites Iterable is walked twice, once here and once in the moderator loop, so
			// getSites must return something that can be iterated again.
			long sitesCount = StreamSupport.stream(sites.spliterator(), false).count();
			if (sitesCount > maxSites) {
				result = true;
			}
		} catch (LimitParseException e) {
			// The sites limit cannot be parsed, so it is not checked.
		}

		// check whether the number of moderators on any site exceeds the plan
		if (!result) {
			try {
				int maxModerators = LimitParser.parseIntLimit(planDefinition.getModerators());
				for (Site site : sites) {
					int siteMaxModerators = siteService.countSitesInOrganization(organization, site.getSiteId(), true);
					if (siteMaxModerators > maxModerators) {
						result = true;
						break;
					}
				}
			} catch (LimitParseException e) {
				// The moderators limit cannot be parsed, so it is not checked.
			}
		}

		return result;
	}

	/**
	 * Find all organization subscriptions.
	 *
	 * @param pageNumber The page number.
	 * @param pageSize   The page size.
	 * @param sortBy     The column to be sorted.
	 * 
	 * @return All subscriptions, paged.
	 */
	public Page<OrganizationSubscription> findAllSubscriptions(Integer pageNumber, Integer pageSize, String sortBy) {
		// Page numbers are zero-based. The order is start date ascending, and sortBy is handed to
		// the repository query separately.
		PageRequest pageable = PageRequest.of(pageNumber, pageSize, Sort.Direction.ASC, "startDate");
		return subscriptionRepository.findEveryOrganizationSubscription(pageable, sortBy);
	}

	/**
	 * Persist an organization subscription.
	 * 
	 * @param subscription The subscription.
	 * 
	 * @return The updated organization subscription.
	 */
	public OrganizationSubscription saveSubscription(OrganizationSubscription subscription) {
		// Delete the corporate page views when the subscription has no corporate values.
		if (subscription.getCorporateValues() == null 
				&& corporatePageViewsRepository.existsById(subscription.getId())) {
			corporatePageViewsRepository.deleteById(subscription.getId());
		}
		// The Avangate details are saved first so the subscription is persisted pointing at a
		// stored details row.
		AvangateSubscription aS = subscription.getAvangateSubscriptionDetails();
		if (aS != null) {
			avangateSubscriptionRepository.save(aS);
		}
		return subscriptionRepository.save(subscription);
	}
	
	/**
	 * Find all organization subscriptions with the given status and the end date between 
	 * {@code endDateFrom} and {@code endDateTo}.
	 * 
	 * @param status The subscription status.
	 * @param endDateFrom Beginning end date interval.
	 * @param endDateTo Ending end date interval.
	 * 
	 * @return The organizations subscription.
	 */
	public List<OrganizationSubscription> findByStatusAndEndDateBetween(SubscriptionPlanStatus status, long endDateFrom, long endDateTo) {
		// Both bounds are inclusive and are compared against the end date in epoch milliseconds.
		return subscriptionRepository.findByStatusAndEndDateGreaterThanEqualAndEndDateLessThanEqual(status, endDateFrom, endDateTo);
	}

	/**
	 * Verifies if an organization was notified regarding the type of notification.
	 *
	 * @param organizationId   The organization id.
	 * @param notificationType The type of notification.
	 * 
	 * @return true if the organization was notified.
	 */
	public boolean hasNotification(Integer organizationId, SubscriptionNotificationsType notificationType) {
		return notificationsService.hasNotification(organizationId, notificationType);
	}

	/**
	 * Verifies if an organization was notified regarding the type of notification
	 * since a date.
	 * 
	 * @param organizationId   The organization id.
	 * @param notificationType The type of notification.
	 * @param sinceDate            Starting date.
	 *
	 * @return true if the organization was notified.
	 */
	public boolean hasNotificationSince(Integer organizationId, SubscriptionNotificationsType notificationType,
			long sinceDate) {
		return notificationsService.hasNotificationSince(organizationId, notificationType, sinceDate);
	}

	/**
	 * Verifies if an organization was notified regarding the type of notification
	 * between two dates.
	 * 
	 * @param organizationId   The organization id.
	 * @param notificationType The type of notification.
	 * @param startDate            Starting date.
	 * @param endDate              Ending date.
	 * 
	 * @return true if the organization was notified.
	 */
	public boolean hasNotificationBetween(Integer organizationId, SubscriptionNotificationsType notificationType,
			long startDate, long endDate) {
		return notificationsService.hasNotificationBetween(organizationId, notificationType, startDate, endDate);
	}

	/**
	 * Get the notification settings regarding the type of notification.
	 * 
	 * @param organizationId   The organization id.
	 * @param notificationType The type of notification.
	 *
	 * @return The notification settings.
	 */
	public OrganizationSubscriptionNotifications getNotificationSettings(Integer organizationId,
			SubscriptionNotificationsType notificationType) {
		return notificationsService.createNotification(organizationId, notificationType);
	}

	/**
	 * Get the trial subscriptions with the end date at most seven days before the given date
	 * and the paid subscriptions with the end date at most fourteen days before it.
	 * 
	 * @param startDate The reference date.
	 * 
	 * @return The matching subscriptions.
	 */
	public List<OrganizationSubscription> findSubscriptionsEndingSoon(long startDate) {

		// trial subscriptions, seven days
		List<OrganizationSubscription> trialSubscriptions = subscriptionRepository
				.findByStatusAndStartDateLessThanEqualAndEndDateGreaterThanEqual(
						SubscriptionPlanStatus.TRIAL,
						startDate,
						startDate - 604800000L
				);

		// paid subscriptions, fourteen days
		List<OrganizationSubscription> paidSubscriptions = subscriptionRepository
				.findByStatusAndStartDateLessThanEqualAndEndDateGreaterThanEqual(
						SubscriptionPlanStatus.PAID,
						startDate,
						startDate - 1209600000L
				);

		// The window lengths are 604800000 ms = 7 × 24 × 3600 × 1000, which is seven days, and
		// 1209600000 ms, which is fourteen days. A subscription matches if it started no later
		// than startDate and ends no earlier than that many days before it. Subscriptions still
		// running past startDate match too. The two lists cannot overlap because their statuses
		// differ; trials come first.
		return Stream.of(trialSubscriptions, paidSubscriptions)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}
		  
	/**
	 * Get the subscriptions that match the status and should receive a notification of the given type
	 * 
	 * @param status the status to look for
	 * @param type the type of notification to look for before sending an email again
	 *
	 * @return the list of organizations that match the status and should receive an email
	 */
	public List<OrganizationSubscription> findSubscriptionsToNotify(SubscriptionPlanStatus status, SubscriptionNotificationsType type) {
		NotificationWindowCalculator calculator = new NotificationWindowCalculator();
		LongPair dateRange = calculator.getWindowFromNow(type);
		// The previous window is passed so the query can skip organizations already notified of
		// this type in it, which keeps an email from being sent twice.
		LongPair before = calculator.getRelativeTimeWindow(type);
		long from = dateRange.getFirst();
		long to = dateRange.getSecond();
		long beforeFrom = before.getFirst();
		long beforeTo = before.getSecond();
		// Status and type are passed by enum name, so the query compares them as strings.
		return subscriptionRepository.findSubscriptionToSendNotifications(status.name(), from, to, type.name(), beforeFrom, beforeTo);
	}

	/**
	 * Save an edited subscription message.
	 * 
	 * @param organizationId The organization id.
	 * @param commitMessage  The message to be saved.
	 */
	public void saveEditedMessage(Integer organizationId, String commitMessage) {
		EditedSubscriptionMessage message = new EditedSubscriptionMessage();
		// The key is the organization id plus the current time in milliseconds. Each call adds a
		// new row instead of overwriting the earlier message.
		message.setId(new EditedSubscriptionMessageId(organizationId, DateUtils.currentTimeMillis()));
		message.setCommitMessage(commitMessage);

		editedMessageRepository.save(message);
	}

	/**
	 * Create if necessary and update the notifications preferences for the
	 * organization.
	 * 
	 * @param subscription The subscription that the user wants to edit.
	 */
	@Transactional
	public void updateNotifications(OrganizationSubscription subscription) {
		notificationsService.deletePageViewNotifications(subscription);
	}

	/**
	 * Fetch the notifications that matches a subscription for which the user is
	 * allowed to see.
	 * 
	 * @param subscription The subscription.
	 * @param user         The user.
	 * 
	 * @return The list of notifications that the user can see.
	 */
	public List<OrganizationSubscriptionNotifications> getNotificationsForUser(
			OrganizationSubscription subscription, User user) {
		// Only organizations that have sites get notifications
		long sitesCount = StreamSupport.stream(siteService.getRecentSites(user.getOrganization().getId()).spliterator(), false).count();
		List<OrganizationSubscriptionNotifications> notifications = new ArrayList<>();

		// Sites are counted for the user's organization, not the subscription's. The result is
		// empty when that organization has no sites or when the user's role is not one of the four
		// listed.
		if (sitesCount > 0) {
			List<OrganizationRoles> allowedRoles = Stream.of(OrganizationRoles.ROLE_ORGANIZATION_OWNER,
					OrganizationRoles.ROLE_ORGANIZATION_MODERATOR, OrganizationRoles.ROLE_ORGANIZATION_ADMIN,
					OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER).collect(Collectors.toList());

			// checks if the current user allowed to see the subscription
			if (allowedRoles.contains(user.getOrganizationRole())) {
				notifications = notificationsService.getPageViewNotifications(subscription);
			}
		}
		return notifications;
	}

	/**
	 * Checks if the organization is allowed to be removed
	 * 
	 * @param organizationId the organization id
	 * 
	 * @throws CanceledSubscriptionException if the subscription had been
	 *                                        cancelled
	 */
	@Override
	public void setModeratorLimit(Integer organizationId) {
		// This uses findByOrganizationId rather than the latest-by-start-date lookup. A missing
		// organization or subscription both end in EntityNotFoundException.
		OrganizationSubscription subscription = organizationService.getOrganizationById(organizationId)
				.flatMap(organization -> subscriptionRepository.findByOrganizationId(organization.getId()))
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.SUBSCRIPTION_NOT_FOUND));

		// A cancelled Avangate entry is reported before the in-use check, so a cancelled
		// subscription never reaches isSubscriptionInUse.
		if(subscription.getAvangateSubscriptionDetails() != null 
				&& subscription.getAvangateSubscriptionDetails().getEntryStatus() == AvangateSubscriptionStatus.CANCELLED) {
			throw new CanceledSubscriptionException(organizationId);
		}
		
		if(notificationsService.needsNotification(subscription)) {
			throw new InvalidSubscriptionException(organizationId);
		}
	}
	
	/**
	 * Calculate the prorated amount of page views based on the pageviews of
	 * this month and how much time is left.
	 * 
	 * @param subscription the subscription we want to calculate pageviews from.
	 * 
	 * @return The prorated amount of page views.
	 */
	public long getProratedPageViews(OrganizationSubscription subscription) {
		LocalDate startDate = Instant.ofEpochMilli(subscription.getStartDate())
				.atOffset(ZoneOffset.UTC)
				.toLocalDate();

		LocalDate endDate = Instant.ofEpochMilli(subscription.getEndDate())
				.atOffset(ZoneOffset.UTC)
				.toLocalDate();

		LocalDate currentDate = Instant.ofEpochMilli(DateUtils.currentTimeMillis())
				.atOffset(ZoneOffset.UTC)
				.toLocalDate();

		boolean startsThisMonth = DateUtils.isSameMonth(startDate, currentDate);
		int totalNumberOfDayOfMonth = DateUtils.daysLeftInBillingPeriod(startDate, endDate, currentDate, startsThisMonth, subscription.getStatus());

		// If the subscription started this month, this is the days elapsed since the start day.
		// Otherwise it is the current day of the month, which matches the range counted by
		// getPageViewsThisMonth.
		int daysDifference = startsThisMonth
				? (currentDate.getDayOfMonth() - startDate.getDayOfMonth())
				: currentDate.getDayOfMonth();

		// On the start day itself the difference is 0. Using 1 avoids dividing by zero and treats
		// the views so far as one day's worth.
		if (daysDifference == 0) {
			daysDifference = 1;
		}

		double pageViewsPerDay = ((double)getPageViewsThisMonth(subscription)) / daysDifference;

		// For example, 300 views with a start on day 5, viewed on day 15, gives 10 days and 30
		// views per day. With a 30-day total from getTotalDaysOfMonth the result is 900. The cast
		// truncates toward zero.
		return (long) (pageViewsPerDay * totalNumberOfDayOfMonth);
	}

	/**
	 * Find all organization subscription with start date between {@code from} and
	 * {@code to}.
	 * 
	 * @param dateRange The date range.
	 * 
	 * @return The organization subscriptions.
	 */
	public List<OrganizationSubscription> findSubscriptionsStartedBetween(LongPair dateRange) {
		return subscriptionRepository.findByStartDateGreaterThanEqualAndStartDateLessThanEqual(dateRange.getFirst(),
				dateRange.getSecond());
	}

	/**
	 * Find all organization subscriptions with the end date between the two bounds of the range.
	 */
	public List<OrganizationSubscription> findSubscriptionsEndingBetween(LongPair dateRange) {
		return subscriptionRepository.findByEndDateGreaterThanEqualAndEndDateLessThanEqual(dateRange.getFirst(),
				dateRange.getSecond());
	}

	/**
	 * Get the notifications for a list of organizations.
	 * 
	 * @param organizationIds The organization ids.
	 * @param type            The notification type.
	 * 
	 * @return The organizations notifications.
	 */
	public List<OrganizationSubscriptionNotifications> getNotificationsForOrganizations(List<Integer> organizationIds,
			SubscriptionNotificationsType type) {
		return notificationsService.findNotifications(organizationIds, type);
	}

	/**
	 * Remove the subscriptions that have already been notified.
	 * 
	 * @param subscriptions The current subscriptions.
	 * 
	 * @return The subscriptions with no follow up.
	 */
	public List<OrganizationSubscription> filterSubscriptionsWithoutFollowUp(
			Collection<OrganizationSubscription> subscriptions) {
		List<Integer> organizationsId = subscriptions.stream().map(OrganizationSubscription::getOrganization)
				.map(Organization::getId).collect(Collectors.toList());
		// Organizations that already have a FOLLOW_UP notification are removed from the id list.
		// The filter below then keeps only subscriptions whose organization is still in it, so
		// input order is preserved.
		organizationsId.removeAll(getNotificationsForOrganizations(organizationsId, SubscriptionNotificationsType.FOLLOW_UP)
				.stream().map(n -> n.getId().getOrganizationId()).collect(Collectors.toList()));
		return subscriptions.stream()
				.filter(s -> organizationsId.contains(s.getOrganization().getId())).collect(Collectors.toList());
	}

	/**
	 * Get all the subscription history associated with a subscription.
	 * 
	 * @param organization The organization to check.
	 * 
	 * @return A list with logs.
	 */
	public List<SubscriptionHistory> findHistory(Organization organization){
		OrganizationSubscription subscription = this.findLatestByOrganizationId(organization.getId())
				.orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.SUBSCRIPTION_NOT_FOUND));

		return subscriptionHistoryRepository.findAllBySubscriptionId(subscription.getId());
	}

	/**
	 * Save the history log for a subscription.
	 * 
	 * @param subscriptionHistory The subscription log.
	 */
	public void saveHistory(SubscriptionHistory subscriptionHistory) {
		subscriptionHistoryRepository.save(subscriptionHistory);
	}

	/**
	 * Get the plan definition by the organization identifier
	 * 
	 * @param key the organization identifier, as the first element
	 * 
	 * @return a plan definition instance
	 */
	@Override
	public PlanDetails getPlanDetails(String... key) {
		// Only the first element is used as the organization identifier. An empty array throws
		// ArrayIndexOutOfBoundsException.
		return this.getPlanDefinitionByIdentifier(key[0]);
	}

	/**
	 * Sites are counted for the current user's organization. Adding is allowed only while the
	 * count is strictly below the limit. An unparseable limit counts as unlimited and allows it.
	 */
	@Override
	public boolean isLicensed() {
		User currentUser = this.currentUserService.getCurrentUser();
		OrganizationSubscription subscription = this.findSubscriptionByIdentifier(currentUser.getOrganization().getOrganizationId());

		if(subscription == null) {
			throw new SubscriptionNotFoundException();
		}
		
		SubscriptionPlanDetails plan = getPlanDefinition(subscription);
		String sitesLimit;
		// CORPORATE_12 needs the subscription's corporate values to be set.
		if (SubscriptionPlan.valueOf(plan.getId()) == SubscriptionPlan.CORPORATE_12) {
			sitesLimit = subscription.getCorporateValues().getSitesLimit();
		} else {
			sitesLimit = plan.getSites();
		}

		boolean canAddSite = false;

		try {
			long currentMaxSites = LimitParser.parseLongLimit(sitesLimit);
			Iterable<Site> currentSites = siteService
					.getRecentSites(currentUser.getOrganization().getId());

			canAddSite = StreamSupport.stream(currentSites.spliterator(), false).count() < currentMaxSites;
		} catch (LimitParseException e) {
			canAddSite = true;
		}

		return canAddSite;
	}

	/**
	 * Restricted is the default. It stays true when the request has no site id or when no plan
	 * definition is found.
	 */
	@Override
	public boolean hasSiteRole(SiteRoleDTO siteRoleDTO) {
		boolean isRestricted = true;

		Integer siteId = siteRoleDTO.getSiteId();
		if(siteId != null) {
			UserInfoDTO currentUser = siteService.getSiteOwner(siteId);
		
			// Without user info for the site, the plan of the current user's organization is used
			// instead.
			Integer userId = currentUser != null ? currentUser.getUserId() : currentUserService.getCurrentUser().getId();

			OrganizationSubscription subscription = this.findLatestByUserId(userId).orElse(null);
			if(subscription == null) {
				throw new SubscriptionNotFoundException();
			}

			SubscriptionPlanDetails plan = this.getPlanDefinition(subscription);
	
			if(plan != null) {
				SiteRole requestedRole = SiteRole.valueOf(siteRoleDTO.getRole());
				// The max number of moderators defined by the plan
				int maximumNrOfModerators;
				try {
					maximumNrOfModerators = LimitParser.parseIntegerLimit(plan.getModerators());
				} catch (LimitParseException e1) {
					// An unparseable moderators limit means no cap on moderators.
					maximumNrOfModerators = Integer.MAX_VALUE;
				}
				
				List<String> usersEmails = siteRoleDTO.getUsers().stream()
						.map(dto -> dto.getEmail())
						.collect(Collectors.toList());
				
				// User cannot assign a role to another user on a site
				// if that role is not allowed by his plan.
				isRestricted = ! siteService.hasRoleLimitExceeded(usersEmails, siteId, requestedRole, maximumNrOfModerators);
			}
		}
		
		return isRestricted;
	}

	/**
	 * Only the first user id is used, and an empty array throws ArrayIndexOutOfBoundsException.
	 * Null is returned when the user or their subscription is not found.
	 */
	@Override
	public CurrentLicenseDTO getCurrentLicense(Integer... userId) {
		// find the subscription by the user's id
		OrganizationSubscription subscription = this.findLatestByUserId(userId[0]).orElse(null);

		if(subscription != null) {
			// get the subscription plan
			SubscriptionPlanDetails planDefinition = this.getPlanDefinition(subscription);

			// convert the subscription into a license DTO
			return subscriptionDTOConverter.convertFrom(subscription, planDefinition);
		}
		
		return null;
	}

	@Override
	public List<ImportantMessageDTO> getImportantMessages() {
		User currentUser = currentUserService.getCurrentUser();
		// The subscription may be null here and is passed as is to both the notification lookup
		// and the converter.
		OrganizationSubscription subscription = this.findSubscriptionByUser(currentUser);
		List<OrganizationSubscriptionNotifications> notifications = this.getNotificationsForUser(subscription, currentUser);
		return importantMessageDTOConverter.convertFromSubscriptionNotifications(notifications, subscription);
	}
	
	@Override
	public List<ImportantMessageDTO> getImportantMessagesFor(String identifier) {
		User currentUser = currentUserService.getCurrentUser();
		OrganizationSubscription subscription = this.findSubscriptionByIdentifier(identifier);
		List<OrganizationSubscriptionNotifications> notifications = this.getNotificationsForUser(subscription, currentUser);
		return importantMessageDTOConverter.convertFromSubscriptionNotifications(notifications, subscription);
	}

	/**
	 * Rows that refer to the subscription are removed first: Avangate details, edited messages and
	 * history. Notifications go before the organization's subscription rows. An unknown identifier
	 * throws OrganizationNotFoundException before anything is deleted.
	 */
	@Transactional
	public void deleteSubscriptionByIdentifier(String identifier) {		
		OrganizationSubscription subscription = this.findSubscriptionByIdentifier(identifier);

		if(subscription != null) {
			avangateSubscriptionRepository.deleteByOrganizationSubscription(subscription);
			editedMessageRepository.deleteByIdSubscriptionId(subscription.getId());
			subscriptionHistoryRepository.deleteBySubscriptionId(subscription.getId());
		}
		
		Optional<Organization> opts = organizationService.findOrganization(identifier);
		if(opts.isPresent()) {
			int organizationId = opts.get().getId();
			notificationsService.deleteNotifications(organizationId);
			
			subscriptionRepository.deleteByOrganizationId(organizationId);
		}
	}

	/**
	 * Set the boolean data for the organization owner notification date.
	 * 
	 * @param organizationId The organization identifier.
	 * @param notified       True if the organization owner was notified, false
	 *                       otherwise.
	 */
	public void setOwnerNotified(Integer organizationId, Boolean notified) {
		// The organization must have a subscription; with none the lookup returns null and the
		// next line throws NullPointerException.
		OrganizationSubscription subscription = getSubscriptionByOrganizationId(organizationId);
		subscription.setOwnerNotified(notified);
		subscriptionRepository.save(subscription);
	}

	@Override
	public boolean isFeatureEnabled(
			LicenseFeature productType,
			String identifier) {
		
		// A null product type is answered without a lookup. Otherwise a missing subscription
		// throws SubscriptionNotFoundException. The match is on the product's display name among
		// the plan's plugin names, and null plugin names mean no product is included.
		if(productType == null) {
			return false;
		}
		
		SubscriptionPlanDetails plan = this.getPlanDefinitionByIdentifier(identifier);
		List<String> pluginNames = plan.getComponents();
		return pluginNames != null && pluginNames.contains(productType.getLabel());
	}

	
}

/*
 * Spring REST endpoints, active only under the "cloud" profile, that expose the current
 * organization's subscription, its plans, trials and usage status, plus a paged listing and an
 * edit path for application admins. Most handlers resolve the caller through
 * CurrentUserProviderImpl, delegate the lookup or change to SubscriptionService, and turn entities
 * into DTOs with SubscriptionDTOConverter plus the plan details. Each method carries its own
 * @PreAuthorize role expression. updateSubscription is the main write path: it validates first,
 * then edits and saves the active subscription, records a commit and history, updates the
 * organization state, and dispatches an event last.
 */
package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.feedback.database.entities.AvangateSubscription;
import com.valtevik.feedback.database.entities.CorporateSubscriptionPageViews;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationState;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.SubscriptionHistoryAction;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.webhelp.feedback.analytics.PageViewStatisticsService;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.SubscriptionNotFoundException;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.events.EventDispatcher;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.event.SubscriptionLabelEvent;
import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.subscription.plans.PlanDetails;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.notification.NotificationSettingsService;
import com.valtevik.webhelp.feedback.validation.RequestValidator;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Profile("cloud")
public class SubscriptionController {

  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(SubscriptionController.class);
  @Autowired
  private SubscriptionService subscriptionService;

  @Autowired
  private CurrentUserProviderImpl currentUserService;

  @Autowired
  private SubscriptionDTOConverter subscriptionDTOConverter;

  @Autowired
  private RequestValidator subscriptionRequestValidator;

  /**
   * Only its event source is used, when building the SubscriptionLabelEvent in updateSubscription.
   */
  @Autowired
  private FeedbackSettings organizationLicenseService;

  @Autowired
  private EventDispatcher subscriptionEventPublisher;

  /**
   * Used only by buildSubscriptionStatus, for the average monthly page views.
   */
  @Autowired
  private PageViewStatisticsService analyticsService;

  @Autowired
  private SiteService siteService;  
  
  @Autowired
  private SubscriptionHistoryService subscriptionHistoryService;
  
  @Autowired
  private NotificationSettingsService notificationService;
  
  @Autowired
  private OrganizationService organizationService;
  
  @Autowired
  private OrganizationRepository organizationRepository;

  /**
   * Provides the Avangate subscription of the current user's organization.
   *
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  @GetMapping(value = "/api/subscription/avangate")
  public AvangateSubscription getAvangateSubscription() {
    User user = currentUserService.getCurrentUser();

    AvangateSubscription avangateSubscription = subscriptionService.getAvangateSubscription(user.getOrganization());

    // When the organization has no Avangate subscription, an empty entity is returned so the
    // response body is an object rather than null.
    if (avangateSubscription == null) {
      avangateSubscription = new AvangateSubscription();
    }

    return avangateSubscription;
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/subscription/plans")
  public Collection<PlanDetails> getSubscriptionPlans() {
    return subscriptionService.getAvailablePlans();
  }
  
  /**
   * Provides the trial plans switches.
   *
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/subscription/plans/trial/switch")
  public Map<SubscriptionPlan, Boolean> getTrialPlanSwitches() {
    // EnumMap keeps its keys in enum declaration order. Each switch is true when the trial for
    // that plan has not been used yet, and only these three plans are reported.
    Map<SubscriptionPlan, Boolean> switches = new EnumMap<SubscriptionPlan, Boolean>(SubscriptionPlan.class);

    Organization organization = currentUserService.getCurrentUser().getOrganization();

    boolean isStarterTrialSwitchOn = !subscriptionService.isTrialUsed(organization, SubscriptionPlan.STARTER_AI_12);
    switches.put(SubscriptionPlan.STARTER_AI_12, isStarterTrialSwitchOn);

    boolean isTeamTrialSwitchOn = !subscriptionService.isTrialUsed(organization, SubscriptionPlan.TEAM_AI_12);
    switches.put(SubscriptionPlan.TEAM_AI_12, isTeamTrialSwitchOn);
    
    boolean isBusinessTrialSwitchOn = !subscriptionService.isTrialUsed(organization, SubscriptionPlan.BUSINESS_AI_12);
    switches.put(SubscriptionPlan.BUSINESS_AI_12, isBusinessTrialSwitchOn);

    return switches;
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @PostMapping(value = "/api/subscription/trial/start")
  public CurrentLicenseDTO startTrial(@RequestBody StartTrialSubscriptionDTO trialSubscription) {
    User currentUser = currentUserService.getCurrentUser();
    Organization organization = currentUser.getOrganization();

    // Enum.valueOf requires the exact constant name; an unknown name throws
    // IllegalArgumentException and a null name throws NullPointerException.
    SubscriptionPlan newPlan = SubscriptionPlan.valueOf(trialSubscription.getSubscriptionPlan());
    OrganizationSubscription newSubscription = subscriptionService.startTrial(organization, newPlan);
    PlanDetails planDetails = subscriptionService.getPlanDetails(newSubscription);
    
    // Runs only after startTrial returns, so a failed trial start leaves the user's email
    // notification settings unchanged.
    notificationService.updateEmailNotifications(currentUser.getId(), trialSubscription.getNotifications());

    return subscriptionDTOConverter.convertFrom(newSubscription, planDetails);
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(value = "/api/subscription/trial/change")
  public Object changeTrial(@RequestBody String plan) {
    User currentUser = currentUserService.getCurrentUser();
    Organization organization = currentUser.getOrganization();

    // The plan is read as the raw request body string and must be exactly a SubscriptionPlan
    // constant name.
    subscriptionService.changeTrialPlan(organization, SubscriptionPlan.valueOf(plan));
    return subscriptionService.getCurrentLicenses(currentUser.getId());
  }

  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping(value = "/api/subscriptions")
  public Page<OrganizationSubscriptionDTO> getSubscriptions(@RequestParam("pageNr") Integer pageNr, @RequestParam("limit") Integer recordsPerPageNo,
      @RequestParam("searchText") String searchText) {
    // Page.map keeps the paging metadata and converts each subscription on the page together with
    // its own plan details.
    return subscriptionService.findSubscriptions(pageNr, recordsPerPageNo, searchText)
        .map(sub -> {
          PlanDetails planDets = subscriptionService.getPlanDetails(sub);
          return subscriptionDTOConverter.convertToSubscriptionDTO(sub, planDets);
        });
  }

  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @PutMapping(value = "/api/subscription")
  public OrganizationSubscriptionDTO updateSubscription(@RequestBody UpdatedSubscriptionDTO updatedDTO) {

    // ! First, make sure that the intended update is valid for the organization's history !
    subscriptionRequestValidator.validate(updatedDTO);

    // Only the DTO's identity and fields are used from here on; the validator above has already
    // checked the whole update.
    OrganizationSubscriptionDTO subscriptionDTO = updatedDTO.getSubscriptionDTO();

    // ! Now we can edit the active subscription
    OrganizationSubscription activeSubscription = subscriptionService.getActiveSubscription(subscriptionDTO.getOrganizationId());
    
    // The DTO values are copied onto the active entity loaded by organization id; nothing is
    // persisted until saveSubscription.
    activeSubscription.setEndDate(subscriptionDTO.getEndDate());
    
    // The plan is parsed first because both the Corporate branch and the upgrade check depend on
    // it.
    SubscriptionPlan plan = SubscriptionPlan.valueOf(subscriptionDTO.getPlanId());

    Long filledPageViews = subscriptionDTO.getPageViews();

    // Set the managed pageviews in case we have a Corporate plan.
    if (plan == SubscriptionPlan.CORPORATE_12) {

      // For CORPORATE_12 the custom page-view and site limits are stored in a record keyed by the
      // subscription id, and both sides of the link are set.
      CorporateSubscriptionPageViews cspv = new CorporateSubscriptionPageViews(activeSubscription.getId(),
          filledPageViews, subscriptionDTO.getSitesLimit());
      cspv.setOrganizationSubscription(activeSubscription);

      activeSubscription.setCorporateValues(cspv);

    } else {
      // We must reset it
      activeSubscription.setCorporateValues(null);
      // Set to null so that a non-Corporate plan writes no custom page views to the history record
      // below.
      filledPageViews = null;
    }

    activeSubscription.setStartDate(subscriptionDTO.getStartDate());
    
    SubscriptionPlanStatus subscriptionPlanStatus = SubscriptionPlanStatus.valueOf(subscriptionDTO.getStatus());
    activeSubscription.setStatus(subscriptionPlanStatus);

    // Must be read before setPlan at the line below; reading it afterwards would make the plans
    // compare equal and recordUpgrade would never run. The comparison uses enum declaration order,
    // so any plan declared later counts as an upgrade.
    SubscriptionPlan initialPlan = activeSubscription.getPlan();
    // Check if the new plan is more "expensive" than the previous plan.
    if (plan.ordinal() > initialPlan.ordinal()) {
      subscriptionService.recordUpgrade(activeSubscription);
    }

    activeSubscription.setPlan(plan);

    // The variable is reassigned to the instance returned by the save, and the steps that follow
    // use its id and state.
    activeSubscription = subscriptionService.saveSubscription(activeSubscription);

    // ! Create the appropriate update commit for this modification.
    String commitMessage = updatedDTO.getCommitMessage();
    // The commit is created after the save so that it refers to a persisted subscription id.
    subscriptionService.createUpdateCommit(activeSubscription.getId(), commitMessage);

    PlanDetails planDets = subscriptionService.getPlanDetails(activeSubscription);
    OrganizationSubscriptionDTO result = subscriptionDTOConverter.convertToSubscriptionDTO(activeSubscription,
        planDets);
    
    //Add an entry to the subscription history if the subscription has been activated.
    if (subscriptionPlanStatus == SubscriptionPlanStatus.PAID) {
      // History is written only when the new status is PAID. filledPageViews is non-null only for
      // CORPORATE_12.
      subscriptionHistoryService.recordHistory(activeSubscription.getId(), plan, SubscriptionHistoryAction.ACTIVATE, filledPageViews, commitMessage);
    }
    
    //If the organization's status is not deleted, we set it to Active.
    Organization organization = activeSubscription.getOrganization();
    // The organization's stored state is compared with the DELETED state value; a deleted
    // organization stays deleted, and any other state becomes ACTIVE.
    if (!OrganizationState.DELETED.getState().equals(activeSubscription.getOrganization().getState())) {
      organization.setState(OrganizationState.ACTIVE.getState());
      organization = organizationRepository.save(organization);
    }

    // Finally, send a message about this subscription's pageviews limit update
    SubscriptionLabelEvent event = new SubscriptionLabelEvent(EventType.SUBSCRIPTION_UPDATE,
        organizationLicenseService.getEventSource(), activeSubscription, result.getPageViews(), commitMessage);
    // The event is sent last so that it carries the saved subscription and the page views from the
    // converted DTO.
    subscriptionEventPublisher.dispatch(event);

    return result;
  }

  /**
   * The current subscription status.  
   * 
   * @return The current subscription status.
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/subscription/status")
  public SubscriptionStatusDTO getSubscriptionStatus() {
    Integer orgId = currentUserService.getCurrentUser().getOrganization().getId();
    OrganizationSubscription subscription = subscriptionService.getActiveSubscription(orgId);
    // An organization with no active subscription gets SubscriptionNotFoundException instead of a
    // status.
    if(subscription == null) {
      throw new SubscriptionNotFoundException(ApiErrorMessage.CURRENT_USER_HAS_NO_SUBSCRIPTION_ATTACHED);
    }
    
    // Starts from the time-based percentages, then adds the site counts, which only this endpoint
    // includes.
    SubscriptionStatusDTO ret = buildSubscriptionStatus(subscription);
    
    ret.setAvailableSitesTotal(subscriptionService.getPlanDetails(subscription).getSites());
    // getOrganizationSites is traversed through its spliterator and counted sequentially, giving
    // the number of sites in use.
    ret.setUsedSitesNumber(StreamSupport.stream(siteService.getOrganizationSites(orgId.intValue()).spliterator(), false).count());
    
    return ret;
  }
  
  /**
   * 
   * The current subscription status. 
   * 
   * @return The current subscription status expressed in page views. 
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  @GetMapping(value = "/api/subscription/status/page-views")
  public SubscriptionStatusDTO getSubscriptionStatusPageViews() {
    User user = currentUserService.getCurrentUser();
    // The subscription is resolved from the user, not from the organization id, and no site counts
    // are added.
    OrganizationSubscription subscription = subscriptionService.getUserSubscription(user);
    if(subscription == null) {
      throw new SubscriptionNotFoundException(ApiErrorMessage.CURRENT_USER_HAS_NO_SUBSCRIPTION_ATTACHED);
    }
    
    return buildSubscriptionStatus(subscription);
  }

  /**
   * Return the subscription status expressed as a percent of the
   * subscription period. 
   * 
   * @param subscription The subscription.
   * @return The subscription status.
   */
  private SubscriptionStatusDTO buildSubscriptionStatus(OrganizationSubscription subscription) {
    // Despite the setter names, every value set here is a whole percentage of subscriptionPeriod.
    SubscriptionStatusDTO ret = new SubscriptionStatusDTO();
    
    long subscriptionPeriod = subscriptionService.getSubscriptionPeriod(subscription);
    long usedDuration = subscriptionService.getUsedDuration(subscription);
    long usedDurationEstimated = subscriptionService.getEstimatedUsedDuration(subscription);
 
    
    //Percent of the time consumed. 
    ret.setUsedPageViews((int)((usedDuration * 100) / subscriptionPeriod));
    //Percent in the subscription period that was consumed.
    ret.setEstimatedPageViews((int)((usedDurationEstimated * 100) / subscriptionPeriod));
    //Percent of the period in which the average page views per month was computed. 
    double averageMonthlyPageViewsPeriod = analyticsService.getAverageMonthlyPageViews(subscription.getOrganization().getId(), subscription.getStartDate().longValue());
    
    // The product is computed in double and then truncated by the int cast.
    ret.setPageViewsAverage((int)((averageMonthlyPageViewsPeriod * 100.0) / subscriptionPeriod));

    return ret;
  }

  /**
   * Updates the organization setting regarding the ownerNotified property.
   *
   * @param ownerNotifiedInput A boolean string representing the ownerNotified property.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_OWNER')")
  @PutMapping(value = "/api/subscription/owner-notified")
  public void setOwnerNotified(@RequestParam(value = "ownerNotified") Boolean ownerNotifiedInput) {
    // The update is applied to the caller's own organization; the ownerNotified parameter is
    // required because @RequestParam defaults to required.
    Integer organizationId = currentUserService.getCurrentUser().getOrganization().getId();

    // Update user's subscription
    subscriptionService.updateOwnerNotified(organizationId, ownerNotifiedInput);
  }
  
  /**
   * 
   * @return the status of its subscription related to special notifications regarding the state of owner's subscription or trial subscriptions. 
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_OWNER')")
  @GetMapping(value = "/api/subscription/owner-notified")
  public boolean isOwnerNotified() {
    User user = currentUserService.getCurrentUser();
    OrganizationSubscription subscription = subscriptionService.getUserSubscription(user);

    // Returns the owner-notified flag held on the subscription resolved for the current user.
    return subscription.isOwnerNotified();
  }
}

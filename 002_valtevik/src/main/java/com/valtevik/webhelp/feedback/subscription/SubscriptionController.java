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
import com.valtevik.webhelp.feedback.analytics.AnalyticsService;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.SubscriptionNotFoundException;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.SubscriptionDetails;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.user.notification.NotificationSettingsService;
import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;
import com.valtevik.webhelp.feedback.subscription.plans.SubscriptionPlanDetails;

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

/**
 * REST endpoints for reading and changing organization subscriptions. The bean exists only under
 * the "cloud" Spring profile, so none of these routes are mapped otherwise.
 */
@RestController
@Profile("cloud")
public class SubscriptionController {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(SubscriptionController.class);

  @Autowired
  private OrganizationSubscriptionService subscriptionService;  
  @Autowired
  private CurrentUserProviderImpl userService;
  @Autowired
  private SubscriptionDTOConverter subscriptionDTOConverter;
  @Autowired
  private InputValidator subscriptionValidator;
  @Autowired
  private FeedbackSettings auxiliaryService;
  @Autowired
  private EventHandler eventPublisher;
  @Autowired
  private AnalyticsService pageViewAnalytics;
  @Autowired
  private SiteServiceImpl siteService;
  @Autowired
  private SubscriptionHistoryService subscriptionHistoryService;
  @Autowired
  private NotificationSettingsService releaseNotificationService;
  @Autowired
  private OrganizationService organizationService;
  @Autowired
  private OrganizationRepository organizationRepository;

  /**
   * Return the Avangate subscription of the current user's organization,
   * or an empty one if there is none.
   *
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  @GetMapping(value = "/api/subscription/avangate")
  public AvangateSubscription getAvangateSubscription() {
    User user = userService.getCurrentUser();
    AvangateSubscription subscription = subscriptionService.getAvangateSubscription(user.getOrganization());
    // A missing subscription yields an empty object rather than null, so the response body is
    // always an object.
    if (subscription == null) {
      return new AvangateSubscription();
    }
    return subscription;
  }

  /**
   * Returns details about all the plans available for purchase.
   * 
   * @return a collection of details about all the plans available for purchase
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER"
    + ", ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/subscription/plans")
  public Collection<SubscriptionPlanDetails> getSubscriptionPlans() {
    return subscriptionService.getPurchasablePlans();
  }
  
  /**
   * Check for each plan whether the organization fits within its limits.
   * 
   * @return the map with purchasable plans and state
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER"
    + ", ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/subscription/plans/trial/switch")
  public Map<SubscriptionPlan, Boolean> getTrialSwitchStates() {
    
    // EnumMap keeps the keys in SubscriptionPlan declaration order. A true value means the
    // organization fits within that plan's limits. Only the three AI plans are checked.
    Map<SubscriptionPlan, Boolean> trialStates = new EnumMap<>(SubscriptionPlan.class);
    Organization org = userService.getCurrentUser().getOrganization();
    
    boolean exceedsLimit = subscriptionService.exceedsPlanLimits(org, SubscriptionPlan.STARTER_AI_12);
    trialStates.put(SubscriptionPlan.STARTER_AI_12, !exceedsLimit);
    
    boolean exceedsLimit2 = subscriptionService.exceedsPlanLimits(org, SubscriptionPlan.TEAM_AI_12);
    trialStates.put(SubscriptionPlan.TEAM_AI_12, !exceedsLimit2);
    
    boolean exceedsLimit3 = subscriptionService.exceedsPlanLimits(org, SubscriptionPlan.BUSINESS_AI_12);
    trialStates.put(SubscriptionPlan.BUSINESS_AI_12, !exceedsLimit3);
    return trialStates;
  }
  
  /**
   * Start trial subscription. 
   * 
   * @param startTrialDTO trial request details
   * @return the current license of the organization
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER"
    + ", ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @PostMapping(value = "/api/subscription/trial/start")
  public CurrentLicenseDTO startTrial(@RequestBody StartTrialSubscriptionDTO startTrialDTO) {
    User user = userService.getCurrentUser();
    Organization org = user.getOrganization(); 
    // valueOf needs the exact constant name. An unknown name throws IllegalArgumentException
    // before any trial is created or any notification setting changes.
    OrganizationSubscription trialSubscription = subscriptionService.subscribeOrganization(org,
        SubscriptionPlan.valueOf(startTrialDTO.getSubscriptionPlan()));
    SubscriptionPlanDetails plan = subscriptionService.getPlanDefinition(trialSubscription);
    
    // Runs only after the trial was created, so a failed creation leaves the user's notification
    // settings unchanged.
    releaseNotificationService.updateApplicationNotifications(user.getId(), startTrialDTO.getNotifications());
    CurrentLicenseDTO trialSubDTO = subscriptionDTOConverter.convertFrom(trialSubscription, plan);
    return trialSubDTO;
  }
  
  /**
   * Change trial subscription. 
   * 
   * @param subscriptionPlan to be changed to
   * @return the current license of the organization
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER"
    + ", ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(value = "/api/subscription/trial/change")
  public Object changeTrial(@RequestBody String subscriptionPlan) {
    User user = userService.getCurrentUser();
    Organization org = user.getOrganization(); 
    // The whole request body is taken as the plan name and must match a SubscriptionPlan constant
    // exactly.
    subscriptionService.changePlan(org, SubscriptionPlan.valueOf(subscriptionPlan));
    // Read after changePlan, so the returned license reflects the new plan.
    return subscriptionService.getCurrentLicense(user.getId()); 
  }

  /**
   * Provides a paginated list of all subscriptions.
   *
   * @param pageNr The page number
   * @param pageSize       The page size
   * @param searchText The text used to filter the subscriptions
   * @return the paginated subscriptions filtered by searchText
   */
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping(value = "/api/subscriptions")
  public Page<OrganizationSubscriptionDTO> getSubscriptions
    (@RequestParam("pageNr") Integer pageNr,
     @RequestParam("limit") Integer pageSize,
     @RequestParam("searchText") String searchText) {
    
    Page<OrganizationSubscription> subscriptionPage =
      subscriptionService.findAllSubscriptions(pageNr, pageSize, searchText);
    // Page.map converts each element and keeps the page number, size and total count of the
    // original page.
    Page<OrganizationSubscriptionDTO> dtoPage = subscriptionPage.map(subs -> {
      SubscriptionPlanDetails plan = subscriptionService.getPlanDefinition(subs);
      return subscriptionDTOConverter.convertToSubscriptionDTO(subs, plan);
    });
    return dtoPage;
  }
   /**
   * This method is called when administrator tries to modify an organization subscription
   *
   * @param dto contains the subscription which needs to be modified along with a commit message
   * @return the updated OrganizationSubscriptionDTO 
   */
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @PutMapping(value = "/api/subscription")
  public OrganizationSubscriptionDTO updateSubscription(@RequestBody UpdatedSubscriptionDTO dto) {
    // Validation runs before any field of the request is read or applied.
    subscriptionValidator.validate(dto);
    OrganizationSubscriptionDTO inputDTO = dto.getSubscriptionDTO();
    OrganizationSubscription mySubscription = this.subscriptionService.
        findSubscriptionByIdentifier(inputDTO.getOrganizationId());
    
    mySubscription.setEndDate(inputDTO.getEndDate());
    
    SubscriptionPlan plan = SubscriptionPlan.valueOf(inputDTO.getPlanId());
    Long pageViews = inputDTO.getPageViews();
    // CORP plan is the only one to use these fields
    if (plan == SubscriptionPlan.CORPORATE_12) {
      // The page views record shares the subscription's id and is linked back to it on both sides.
      CorporateSubscriptionPageViews corp = new CorporateSubscriptionPageViews(
          mySubscription.getId(), pageViews, inputDTO.getSitesLimit());
      corp.setOrganizationSubscription(mySubscription);
      mySubscription.setCorporateValues(corp);
    } else {
      // Clearing these drops page view and site limits left over from an earlier CORP plan.
      mySubscription.setCorporateValues(null);
      pageViews = null; // page views are only recorded in the history for CORP plans
    }
    
    mySubscription.setStartDate(inputDTO.getStartDate());
    SubscriptionPlanStatus status = SubscriptionPlanStatus.valueOf(inputDTO.getStatus());
    mySubscription.setStatus(status);
    // Compares against the stored plan, so this must run before setPlan. A higher ordinal counts
    // as an upgrade, so the declaration order of SubscriptionPlan decides which changes notify.
    if (plan.ordinal() > mySubscription.getPlan().ordinal()) { // upgrade
      subscriptionService.updateNotifications(mySubscription);
    }
    mySubscription.setPlan(plan);
    
    // Later steps use the returned instance, so the id and state come from the saved record.
    OrganizationSubscription updatedSubscription = this.subscriptionService.saveSubscription(mySubscription);
    String commitMessage = dto.getCommitMessage();
    subscriptionService.saveEditedMessage(updatedSubscription.getId(), commitMessage);
    SubscriptionPlanDetails updatedPlanDefinition =
          subscriptionService.getPlanDefinition(updatedSubscription);
    OrganizationSubscriptionDTO outputDTO = subscriptionDTOConverter.
        convertToSubscriptionDTO(updatedSubscription, updatedPlanDefinition);
    
    // Only a PAID status adds an ACTIVATE history entry. For non-CORP plans its page views are
    // null.
    if (status == SubscriptionPlanStatus.PAID) {
      subscriptionHistoryService.recordHistory(updatedSubscription.getId(),
          plan, SubscriptionHistoryAction.ACTIVATE, pageViews, commitMessage);
    }

    Organization organization = updatedSubscription.getOrganization();
    // Any edit sets a non-deleted organization to ACTIVE, whatever its earlier state. A deleted
    // organization keeps its state.
    if (!OrganizationState.DELETED.getState().equals(updatedSubscription.getOrganization().getState())) {
      organization.setState(OrganizationState.ACTIVE.getState());
      organization = organizationRepository.save(organization);
    }

    // Published last, after the subscription, message and organization are saved. Page views are
    // taken from the DTO built from the saved subscription.
    SubscriptionDetails subscriptionDetails = new SubscriptionDetails(EventKind.SUBSCRIPTION_UPDATE,
        auxiliaryService.getServerHostUrl(), updatedSubscription, outputDTO.getPageViews(), commitMessage);
    eventPublisher.handle(subscriptionDetails);
    return outputDTO;
  }

  /**
   * Relevant information about the status of the current subscription.
   *
   * @return
   *     Some basic data about the subscription.
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, "
      + "ROLE_ORGANIZATION_OWNER, ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = "/api/subscription/status")
  public SubscriptionStatusDTO getSubscriptionStatus() {
    Organization org = userService.getCurrentUser().getOrganization(); 
    Integer orgId = org.getId();
    OrganizationSubscription subscription = subscriptionService.getSubscriptionByOrganizationId(orgId);
    // An organization without a subscription gets an API error instead of a status.
    if (subscription == null) {
      throw new SubscriptionNotFoundException(ApiErrorMessage.CURRENT_USER_HAS_NO_SUBSCRIPTION_ATTACHED);
    }
    SubscriptionStatusDTO statusDTO = this.buildSubscriptionStatus(subscription);
    statusDTO.setAvailableSitesTotal(subscriptionService.getPlanDefinition(subscription).getSites());
    // getRecentSites returns an Iterable, so its elements are counted through a sequential stream.
    // Only sites it returns count as used.
    statusDTO.setUsedSitesNumber(StreamSupport.stream(siteService.getRecentSites(orgId).spliterator(), false).count());

    return statusDTO;
  }
  
  /**
   * Returns a DTO with the page views count for this subscription
   * 
   * @return page view statistics 
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  @GetMapping(value = "/api/subscription/status/page-views")
  public SubscriptionStatusDTO getSubscriptionPageViewsStatus() {
    User user = userService.getCurrentUser();
    OrganizationSubscription subscription = subscriptionService.findSubscriptionByUser(user);
    if (subscription == null) {
      //in this case the current user has no subscription attached
      throw new SubscriptionNotFoundException(ApiErrorMessage.CURRENT_USER_HAS_NO_SUBSCRIPTION_ATTACHED);
    }
    SubscriptionStatusDTO statusDTO = this.buildSubscriptionStatus(subscription);
    return statusDTO;
  }

  /**
   * Builds Subscription Status DTO
   * @param subscription
   * @return Subscription Status DTO
   */
  private SubscriptionStatusDTO buildSubscriptionStatus(OrganizationSubscription subscription) { 

    SubscriptionStatusDTO statusDTO = new SubscriptionStatusDTO();
    long limit = subscriptionService.getPageViewsLimit(subscription);
    long pvThisMonth = subscriptionService.getPageViewsThisMonth(subscription);
    // Long integer division truncates before the value becomes a double. For example, 1234 views
    // with a 5000 limit gives 123400 / 5000 = 24, not 24.68.
    double usedPageViews = (pvThisMonth * 100) / limit;
    statusDTO.setUsedPageViews((int)usedPageViews);
    
    // Estimated page views as a percentage of the limit
    long prorated = subscriptionService.getProratedPageViews(subscription);
    long estimatedPageViews = prorated; 
    // The same truncation applies here. For example, 7600 prorated views with a 5000 limit gives
    // 152. Values above 100 mean the estimate passes the limit.
    estimatedPageViews = (estimatedPageViews * 100) / limit;
    statusDTO.setEstimatedPageViews((int)estimatedPageViews);
    
    // Average page views since the subscription start date, as a percentage of the limit
    double monthlyPageViews =
        pageViewAnalytics.getAverageMonthlyPageViews(subscription.getOrganization().getId(), 
            subscription.getStartDate().longValue()) * 100.0 / limit;
    
    //every dto will round down to the smallest integer
    statusDTO.setPageViewsAverage((int)monthlyPageViews);
    
    return statusDTO;
  }
  
  /**
   * This method saves information about renewal notification that was sent to the owner.
   *
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_OWNER')")
  @PutMapping(value = "/api/subscription/owner-notified")
  public void setOwnerNotified(@RequestParam("ownerNotified")Boolean ownerNotified) {
    Organization org = userService.getCurrentUser().getOrganization(); 
    Integer orgId = org.getId();    
    // Stored by organization id, so the flag applies to the organization's subscription rather
    // than to one owner.
    subscriptionService.setOwnerNotified(orgId, ownerNotified);
  }
  
  /**
   * Retrieve whether the renewal notification was sent to the owner.
   * 
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_OWNER')")
  @GetMapping(value = "/api/subscription/owner-notified")
  public boolean getOwnerNotified() {
    // Read from the subscription found for the current user, while the setter stores the flag by
    // organization id.
    User user = userService.getCurrentUser();    
    return subscriptionService.findSubscriptionByUser(user).isOwnerNotified(); 
  }
}

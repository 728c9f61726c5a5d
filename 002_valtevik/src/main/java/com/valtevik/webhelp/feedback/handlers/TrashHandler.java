/*
 * Builds subscription lifecycle notifications for an organization: trial and paid expiry
 * reminders, usage-threshold warnings, deletion notices, follow-ups and subscription updates.
 * convert first looks up the organization's owners, plus billing managers except for FOLLOW_UP,
 * through UserServiceImpl, turns them into SubscriptionMember recipients, and builds the
 * organization's subscription page link. An event that implements SubscriptionDetails becomes a
 * SubscriptionUpdateEvent sent to the configured sales address. That event carries formatted start
 * and end dates, the plan name from PlanRegistry, and the owner and billing manager emails. Every
 * other event is matched on its kind to one notification class addressed to the members, and
 * unmatched kinds are logged and give null.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.event.OrganizationSubscriptionEvent;
import com.valtevik.webhelp.feedback.event.SubscriptionDetails;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.FeedbackUrls;
import com.valtevik.webhelp.feedback.events.FollowUpEvent;
import com.valtevik.webhelp.feedback.events.OneMonthBeforePermanentDeletionEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiringEvent;
import com.valtevik.webhelp.feedback.events.PermanentDeletionNoticeEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionFiveDaysPassedEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionMember;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdOneExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdThreeExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdTwoExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionUpdateEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionCloseToExpireEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.subscription.plans.PlanRegistry;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * The bean is created only when the Spring profile named cloud is active.
 */
@Profile("cloud")
@Component
public class TrashHandler implements EventMapper<OrganizationSubscriptionEvent> {
  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(TrashHandler.class);
  
  /**
   * The user service.
   */
  @Autowired
  private UserServiceImpl organizationUserService;
  
  /**
   * Plan service.
   */
  @Autowired
  private PlanRegistry planService;
  
  /**
   * The configuration service.
   */
  @Autowired
  private FeedbackSettings configurationService;
  
  /**
   * Creates an event of the given type based on the read notifications.
   * 
   * @param event the event providing the data for the organization. 
   * 
   * @return an event of the given type.
   */
  @Override
  public FeedbackEvent convert(OrganizationSubscriptionEvent event) {
    OrganizationSubscription subscription = event.getSubscription();
    Organization organization = subscription.getOrganization();
    // These are the roles whose holders receive the notification; owners are always included.
    List filter = new ArrayList<>();
    filter.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
    // FOLLOW_UP goes to owners alone. Every other kind also reaches billing managers, and this
    // holds for the SubscriptionDetails branch too.
    if (event.getType() != EventKind.FOLLOW_UP) {
      filter.add(OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER);
    }
    String organizationId = organization.getOrganizationId();
    List<User> users = organizationUserService.findUsersByOrganizationRoles(organizationId, filter);
    List<SubscriptionMember> members = new ArrayList<>();
    // The id is converted with intValue(), and the organization id comes from each user's own
    // organization.
    for (User user : users) {
      SubscriptionMember member = new SubscriptionMember(user.getId().intValue(),
          user.getName(), user.getEmail(), user.getOrganization().getOrganizationId());
      members.add(member);
    }
    // This is the link to the organization's subscription page, handed to most of the reminder
    // notifications below.
    String subscriptionUrl = FeedbackUrls.buildSubscriptionUrl(event.getUri(), organizationId);
    
    FeedbackEvent feedbackEvent = null;

    // This type check runs before the kind switch, so a SubscriptionDetails event never reaches
    // the switch, whatever its kind.
    if (event instanceof SubscriptionDetails) {
      SubscriptionDetails details = (SubscriptionDetails) event;
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
      // Start and end are epoch milliseconds turned into calendar dates in UTC, so the day shown
      // does not depend on the server's time zone. They are printed as a two-digit day, an
      // abbreviated month and a four-digit year, with month names from the JVM's default locale,
      // since the formatter is given no locale.
      LocalDate subscriptionStartDate = Instant.ofEpochMilli(subscription.getStartDate())
          .atOffset(ZoneOffset.UTC).toLocalDate();
      LocalDate subscriptionEndDate = Instant.ofEpochMilli(subscription.getEndDate())
          .atOffset(ZoneOffset.UTC).toLocalDate();
      String subscriptionStartDateStr = subscriptionStartDate.format(formatter);
      String subscriptionEndDateStr = subscriptionEndDate.format(formatter);
      String ownerEmail = null;
      String billingManagerEmail = null;
      // Scans the looked-up users. When several share a role, the last one's email wins, and a
      // role with no holder leaves its email null.
      for (User user : users) {
        if (user.getOrganizationRole() == OrganizationRoles.ROLE_ORGANIZATION_OWNER) {
          ownerEmail = user.getEmail();
        } else if (user.getOrganizationRole() == OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER) {
          billingManagerEmail = user.getEmail();
        }
      }
      // members.get(0) needs at least one owner or billing manager, or it throws
      // IndexOutOfBoundsException; the role passed is that of the first member in list order. The
      // plan name is upper-cased with the UK locale so the result does not vary with the server
      // locale.
      feedbackEvent = new SubscriptionUpdateEvent(details.getType(), 
          new Recipient(null, configurationService.getSalesAccountEmailAddress()),
          members.get(0).getRole(), ownerEmail, billingManagerEmail, subscription.getId(), 
          planService.findPlan(subscription.getPlan()).getPlanName().toUpperCase(Locale.UK), 
          subscription.getStatus().name(), 
          subscriptionStartDateStr, subscriptionEndDateStr, details.getTimestamp(), details.getLabel(), 
          details.getUri());
    } else {
      // Each recognized kind maps to exactly one notification class, and every one is given the
      // members and the request URI; most also get the subscription link.
      switch (event.getType()) {
        case TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS:
          feedbackEvent = new TrialSubscriptionCloseToExpireEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
          feedbackEvent = new TrialSubscriptionExpiresInOneDayEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS:
          feedbackEvent = new TrialSubscriptionExpiredEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS:
          feedbackEvent = new PaidSubscriptionExpiringEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
          feedbackEvent = new PaidSubscriptionExpiresInOneDayEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS:
          feedbackEvent = new PaidSubscriptionExpiredEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED:
          feedbackEvent = new SubscriptionThresholdOneExceededEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED:
          feedbackEvent = new SubscriptionThresholdTwoExceededEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED:
          feedbackEvent = new SubscriptionThresholdThreeExceededEvent(event.getType(), members, 
              subscriptionUrl, event.getUri());
        break;
        case SUBSCRIPTION_FIVE_DAYS_PASSED:
          feedbackEvent = new SubscriptionFiveDaysPassedEvent(event.getType(), members, 
              subscriptionUrl, event.getUri()
              );
        break;
        // The follow-up is the only notification here built without the subscription link.
        case FOLLOW_UP:
          feedbackEvent = new FollowUpEvent(event.getType(), members, event.getUri()); 
        break;
        case ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT:
          feedbackEvent = new OneMonthBeforePermanentDeletionEvent(event.getType(), members, 
              subscriptionUrl, event.getUri()
              );
        break;
        case ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT:
          feedbackEvent = new PermanentDeletionNoticeEvent(event.getType(), members, 
              subscriptionUrl, event.getUri()
              );
        break;
        // Kinds outside this list, reached only by events that are not SubscriptionDetails, are
        // logged and leave the result null.
        default:
          if (logger.isErrorEnabled()) {
            logger.error("No event matches for the given event source");
          }
        break;
      }
    }
    
    return feedbackEvent;
  }
}

/*
 * Turns organization subscription events into email notifications, active only under the cloud
 * Spring profile. handle looks up the organization's owners, plus billing managers for every type
 * except FOLLOW_UP, and wraps each one as an EventParticipant. Events that are
 * SubscriptionLabelEvent instances become a SubscriptionUpdateEvent addressed to the sales
 * account. It carries the owner and billing-manager emails, plan name, status and start and end
 * dates. Every other event is matched by type to one notification class sent to the participants,
 * and types with no case are logged and yield null.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.event.OrganizationSubscriptionEvent;
import com.valtevik.webhelp.feedback.event.SubscriptionLabelEvent;
import com.valtevik.webhelp.feedback.events.EventParticipant;
import com.valtevik.webhelp.feedback.events.EventType2;
import com.valtevik.webhelp.feedback.events.EventUrlBuilder;
import com.valtevik.webhelp.feedback.events.FollowUpEvent;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.OneMonthBeforePermanentDeletionEvent;
import com.valtevik.webhelp.feedback.events.OneWeekBeforeDeletionEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionCloseToExpireEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.events.Subscription;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdOneExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdThreeExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdTwoExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionUpdateEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionCloseToExpireEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.subscription.plans.PlanRegistry;
import com.valtevik.webhelp.feedback.user.UserService;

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
 * Subscription email events converter.
 */
@Component
@Profile("cloud")
public class SubscriptionEventConverter implements EventHandler<OrganizationSubscriptionEvent> {

  /**
   * Used only for the unmatched-type error in handle.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionEventConverter.class);

  /**
   * User details service.
   */
  @Autowired
  private UserService userService;

  /**
   * Plan registry.
   */
  @Autowired
  private PlanRegistry planRegistry;
  
  /**
   * The server information data.
   */
  @Autowired
  private FeedbackSettings serverInfo;

  @Override
  public Notification handle(OrganizationSubscriptionEvent event) {

    OrganizationSubscription subscription = event.getSubscription();

    Organization organization = subscription.getOrganization();

    List roles = new ArrayList<>();
    roles.add(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
    // Follow-up events go to owners only; every other type, label events included, also reaches
    // billing managers.
    if(event.getType() != EventType2.FOLLOW_UP) {
      roles.add(OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER);
    }
    
    String organizationId = organization.getOrganizationId();
    // The users are fetched once and used both for the participant list and, for label events, for
    // the role-specific emails.
    List users = this.userService.findByOrganizationAndRoles(organizationId, roles);

    List recipients = new ArrayList<>();

    // Each user needs a non-null id, which is narrowed to int, and a non-null organization.
    for (User user: (List<User>) users) {
      EventParticipant parcipant = new EventParticipant(user.getId().intValue(), user.getName(), user.getEmail(), user.getOrganization().getOrganizationId());
      recipients.add(parcipant);
    }

    // This organization URL is built from the event URL and the organization id; the label branch
    // and FOLLOW_UP do not use it.
    String url = EventUrlBuilder.buildOrganizationUrl(event.getUrl(), organizationId);
    
    Notification emailEvent = null;
    // The subclass check runs before the type switch, so a label event takes this branch whatever
    // its type.
    if (event instanceof SubscriptionLabelEvent) {
      
      SubscriptionLabelEvent subscriptionLabelEvent = (SubscriptionLabelEvent) event;
      // The pattern gives a two-digit day, an abbreviated month and a four-digit year; with no
      // locale passed, the month abbreviation follows the JVM default locale.
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy");
      
      // Start and end are epoch milliseconds, converted at UTC so the printed day does not shift
      // with the server's time zone.
      LocalDate startDate = Instant.ofEpochMilli(subscription.getStartDate())
          .atOffset(ZoneOffset.UTC)
          .toLocalDate();
      
      LocalDate endDate = Instant.ofEpochMilli(subscription.getEndDate())
          .atOffset(ZoneOffset.UTC)
          .toLocalDate();
      
      String startDateText = startDate.format(formatter);
      String endDateText = endDate.format(formatter);
      
      String organizationOwnerEmail = null;
      String billingManagerEmail = null;
      
      // If several users share a role, the last one in the list supplies its email; a role with no
      // user leaves its email null.
      for (User user : (List<User>) users) {
        if (user.getOrganizationRole() == OrganizationRoles.ROLE_ORGANIZATION_OWNER) {
          organizationOwnerEmail = user.getEmail();
        } else if (user.getOrganizationRole() == OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER) {
          billingManagerEmail = user.getEmail();
        }
      }
      
      // The update goes to the sales account address, not to the organization's users.
      Recipient recipient = new Recipient((String) null, this.serverInfo.getSalesAccountEmailAddress());
      // recipients.get(0) requires at least one owner or billing manager, and throws
      // IndexOutOfBoundsException when there is none. The plan name is looked up in the registry
      // and upper-cased with a fixed locale.
      emailEvent = new SubscriptionUpdateEvent(subscriptionLabelEvent.getType(), recipient,
          ((EventParticipant)recipients.get(0)).getOrganizationId(), organizationOwnerEmail,
          billingManagerEmail, subscription.getId(),
          this.planRegistry.findPlan(subscription.getPlan()).getPlanName().toUpperCase(Locale.UK),
          subscription.getStatus().name(), 
          startDateText, endDateText, subscriptionLabelEvent.getTimestamp(), subscriptionLabelEvent.getLabel(),
          subscriptionLabelEvent.getUrl());      
    } else {
      // Each type maps to exactly one notification class; every case but FOLLOW_UP receives both
      // the organization URL and the raw event URL.
      switch (event.getType()) {
        case TRIAL_SUBSCRIPTION_EXPIRES_IN_7_DAYS:
          emailEvent = new TrialSubscriptionCloseToExpireEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case TRIAL_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
          emailEvent = new TrialSubscriptionExpiresInOneDayEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case TRIAL_SUBSCRIPTION_EXPIRED_FOR_7_DAYS:
          emailEvent = new TrialSubscriptionExpiredEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case PAID_SUBSCRIPTION_EXPIRES_IN_14_DAYS:
          emailEvent = new PaidSubscriptionCloseToExpireEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case PAID_SUBSCRIPTION_EXPIRES_IN_LESS_THAN_A_DAY:
          emailEvent = new PaidSubscriptionExpiresInOneDayEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case PAID_SUBSCRIPTION_EXPIRED_FOR_14_DAYS:
          emailEvent = new PaidSubscriptionExpiredEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED:
          emailEvent = new SubscriptionThresholdOneExceededEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED:
          emailEvent = new SubscriptionThresholdTwoExceededEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED:
          emailEvent = new SubscriptionThresholdThreeExceededEvent(event.getType(), recipients, url, event.getUrl());
          break;
  
        case SUBSCRIPTION_FIVE_DAYS_PASSED:
          emailEvent = new Subscription(event.getType(), recipients, url, event.getUrl());
          break;
          
        case FOLLOW_UP:
          emailEvent = new FollowUpEvent(event.getType(), recipients, event.getUrl());
           break;
           
        case ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT:
          emailEvent = new OneMonthBeforePermanentDeletionEvent(event.getType(), recipients, url, event.getUrl());
           break;
           
        case ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT:
          emailEvent = new OneWeekBeforeDeletionEvent(event.getType(), recipients, url, event.getUrl());
            break;
          
        // An unmatched type leaves emailEvent null, which handle returns to the caller.
        default:
          if(LOGGER.isErrorEnabled()) {
            LOGGER.error("No event matches for the given event source");
          }
      }
    }
    return emailEvent;
  }
}

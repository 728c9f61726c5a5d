/*
 * Applies LCN license events to an organization's latest subscription, choosing the action from
 * the event status. An active event creates the subscription if none exists, or reactivates or
 * renews it. It copies the license details from the event, records ACTIVATE or RENEW history,
 * activates the organization unless it is deleted, and saves the subscription. A canceled,
 * past-due or expired event changes the stored license entry only when both the plan and the
 * license code match the latest subscription. Cancellation also records INTERRUPTED history.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import com.valtevik.feedback.database.entities.AvangateSubscription;
import com.valtevik.feedback.database.entities.AvangateSubscriptionStatus;
import com.valtevik.feedback.database.entities.CorporateSubscriptionPageViews;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationState;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionHistoryAction;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.subscription.SubscriptionHistoryService;
import com.valtevik.webhelp.feedback.subscription.OrganizationSubscriptionService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Handles LCN webhook events for organization subscriptions.
 *
 */
@Profile("cloud")
@Component
public class SubscriptionEventHandler {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionEventHandler.class);

    /**
     * The Subscription service.
     */
    @Autowired
    private OrganizationSubscriptionService subscriptionService;

    /**
     * The Organization service.
     */
    @Autowired
    private OrganizationService organizationService;

    /**
     *SubscriptionHistoryService
     */
    @Autowired
    private SubscriptionHistoryService historyService;

    /**
     * Organization repository.
     */
    @Autowired
    private OrganizationRepository organizationRepository;

    /**
     * Handle a webhook event -> maybe create/change/update/cancel subscription
     *
     * @param organizationId the organization id
     * @param plan           the webhook product plan
     * @param lcnEvent       the event
     */
    public void handleEvent(Integer organizationId, SubscriptionPlan plan, LcnEvent lcnEvent) throws WebHookEventException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(" -- eventStatus: {}", lcnEvent.getStatus());
        }
        // getStatus is evaluated again here and throws if the STATUS text is not a known constant
        // name.
        switch (lcnEvent.getStatus()) {
            case CANCELED:
                cancelSubscription(organizationId, plan, lcnEvent);
                break;
            // Past-due and expired events are handled the same way, both marking the license entry
            // as expired.
            case PASTDUE:
            case EXPIRED:
                expireSubscription(organizationId, plan, lcnEvent);
                break;
            case ACTIVE:
                activateSubscription(organizationId, plan, lcnEvent);
                break;
            // Any other status is ignored and changes no data.
            default:
                break;
        }
    }

    /**
     * Activate subscription and history record
     *
     * @param organizationId the organization id
     * @param plan           the subscription plan
     * @param lcnEvent       the event
     */
    private void activateSubscription(Integer organizationId, SubscriptionPlan plan, LcnEvent lcnEvent) {
        // If the organization has no subscription, a new one is built but not saved yet. It is
        // saved only by saveSubscription at the end of this method. createSubscription throws
        // EntityNotFoundException when the organization does not exist.
        OrganizationSubscription subscription = subscriptionService.findLatestByOrganizationId(organizationId)
                .orElseGet(() -> createSubscription(organizationId, plan, lcnEvent));
        subscription.setStatus(SubscriptionPlanStatus.PAID);

        // Runs before the debug log, so the logged subscription reference is already the one taken
        // from the event.
        updateAvangateDetails(subscription, lcnEvent);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(" #################################################################################");
            LOGGER.debug(" -- Active sub event -> update sub - current sub ref: {}",
                    (subscription.getAvangateSubscriptionDetails() == null ? null : subscription.getAvangateSubscriptionDetails().getSubscriptionReference()));
            LOGGER.debug(" -- event details: AvCust = {}, Recurring = {}, SubRef = {}, ProdRef = {}",
                    lcnEvent.getCustomerReference(), lcnEvent.isRecurring(), lcnEvent.getLicenseCode(), lcnEvent.getLicenseProduct());
            LOGGER.debug(" -- Current Sub Plan: {}    vs    Event Sub Plan = {}", subscription.getPlan(), plan);
            LOGGER.debug(" -- OrigOrdRef = {}   vs   LastOrdRef = {}", lcnEvent.getOriginalOrderReference(), lcnEvent.getLastOrderReference());
        }

        // Equal original and last order references mean this event comes from the first order. For
        // example, original A and last A counts as original, while original A and last B is a
        // follow-up order.
        boolean isOriginalOrder = lcnEvent.getOriginalOrderReference().equals(lcnEvent.getLastOrderReference());
        // A subscription just built by createSubscription already carries the event plan, so for
        // it this flag is false and only isOriginalOrder can choose the activate branch.
        boolean hasChangedPlan = plan != subscription.getPlan();
        // Read before the save at the end of the method, so both history records receive the id
        // the entity has at this point.
        Integer subscriptionId = subscription.getId();
        // A first order or a plan change counts as an activation: it sets the plan, refreshes
        // notifications and resets the start date. For example, original A, last B and an
        // unchanged plan is recorded as RENEW, while the same orders with a different plan are
        // recorded as ACTIVATE.
        if (isOriginalOrder || hasChangedPlan) {
            subscription.setPlan(plan);
            historyService.recordHistory(subscriptionId, plan, SubscriptionHistoryAction.ACTIVATE, getPageViews(subscription), null);
            subscriptionService.updateNotifications(subscription);
            subscription.setStartDate(lcnEvent.getStartDate());
        } else {
            historyService.recordHistory(subscriptionId, plan, SubscriptionHistoryAction.RENEW, getPageViews(subscription), null);
        }

        // Update organization state
        Organization organization = subscription.getOrganization();
        // A deleted organization keeps its state. Any other state is set to ACTIVE and saved.
        if (!OrganizationState.DELETED.getState().equals(organization.getState())) {
            organization.setState(OrganizationState.ACTIVE.getState());
            organizationRepository.save(organization);
        }
        // Both branches take the end date from the event's expiration.
        subscription.setEndDate(lcnEvent.getExpirationDate());
        subscriptionService.saveSubscription(subscription);
    }

    /**
     * Update avangate details.
     *
     * @param subscription the subscription
     * @param lcnEvent     the event
     */
    private void updateAvangateDetails(OrganizationSubscription subscription, LcnEvent lcnEvent) {
        // Creates the details record on first use and links it in both directions, so the details
        // are saved together with the subscription.
        AvangateSubscription avangateDetails = Optional.ofNullable(subscription.getAvangateSubscriptionDetails()).orElseGet(() -> {
            AvangateSubscription avangate = new AvangateSubscription();
            avangate.setOrganizationSubscription(subscription);
            subscription.setAvangateSubscriptionDetails(avangate);
            return avangate;
        });
        // Each field is overwritten from the event on every active event. The subscription
        // reference is the license code, which cancel and expire later compare against.
        avangateDetails.setCustomerReference(lcnEvent.getCustomerReference());
        avangateDetails.setIsAutoRenewEnabled(lcnEvent.isRecurring());
        avangateDetails.setProductReference(lcnEvent.getLicenseProduct());
        avangateDetails.setSubscriptionReference(lcnEvent.getLicenseCode());
        avangateDetails.setEntryStatus(AvangateSubscriptionStatus.ACTIVE);
        avangateDetails.setOrderReference(lcnEvent.getLastOrderReference());
    }

    /**
     * Create a subscription
     *
     * @param organizationId the organization id
     * @param plan           the subscription plan
     * @param lcnEvent       the event
     * @return new subscription
     */
    private OrganizationSubscription createSubscription(Integer organizationId, SubscriptionPlan plan, LcnEvent lcnEvent) {
        // The plan and dates come from the event. The subscription is returned unsaved, and the
        // caller persists it.
        OrganizationSubscription newSubscription = new OrganizationSubscription();
        newSubscription.setPlan(plan);
        Organization organization = organizationService
                .getOrganizationById(organizationId)
                .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));

        newSubscription.setOrganization(organization);
        newSubscription.setStartDate(lcnEvent.getStartDate());
        newSubscription.setEndDate(lcnEvent.getExpirationDate());
        return newSubscription;
    }

    /**
     * Retrieve the page views from subscription or null if no corporate subscription
     *
     * @param subscription the subscription
     * @return page views count or null
     */
    private Long getPageViews(OrganizationSubscription subscription) {
        // Returns null when the subscription has no corporate values, and the history records then
        // receive null page views.
        return Optional.ofNullable(subscription.getCorporateValues())
                .map(CorporateSubscriptionPageViews::getPageViews)
                .orElse(null);
    }

    /**
     * Cancel a subscription
     *
     * @param organizationId the organization id
     * @param plan           the plan
     * @param lcnEvent       the event
     */
    private void cancelSubscription(Integer organizationId, SubscriptionPlan plan, LcnEvent lcnEvent) {
        // Acts only if the latest subscription has the event's plan and its details hold the
        // event's license code as subscription reference. Otherwise nothing changes and nothing is
        // logged. The history is recorded after the save.
        subscriptionService.findLatestByOrganizationId(organizationId)
                .filter(s -> plan == s.getPlan())
                .ifPresent(subscription -> Optional.ofNullable(subscription.getAvangateSubscriptionDetails())
                        .filter(adet -> lcnEvent.getLicenseCode().equals(adet.getSubscriptionReference()))
                        .ifPresent(adet -> {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(" -- Mark sub cancelled");
                            }
                            adet.setEntryStatus(AvangateSubscriptionStatus.CANCELLED);
                            subscriptionService.saveSubscription(subscription);
                            historyService.recordHistory(
                                    subscription.getId(),
                                    subscription.getPlan(),
                                    SubscriptionHistoryAction.INTERRUPTED,
                                    getPageViews(subscription),
                                    null);
                        }));
    }

    /**
     * Expire a subscription
     *
     * @param organizationId the organization id
     * @param plan           the plan
     * @param lcnEvent       the event
     */
    private void expireSubscription(Integer organizationId, SubscriptionPlan plan, LcnEvent lcnEvent) {
        // Uses the same plan and license-code match as cancellation, but only marks the entry
        // EXPIRED and records no history.
        subscriptionService.findLatestByOrganizationId(organizationId)
                .filter(s -> plan == s.getPlan())
                .ifPresent(subscription -> Optional.ofNullable(subscription.getAvangateSubscriptionDetails())
                        .filter(adet -> lcnEvent.getLicenseCode().equals(adet.getSubscriptionReference()))
                        .ifPresent(adet -> {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(" -- Mark sub expired");
                            }
                            adet.setEntryStatus(AvangateSubscriptionStatus.EXPIRED);
                            subscriptionService.saveSubscription(subscription);
                        }));
    }
}

/*
 * Turns an OrganizationSubscription and its SubscriptionPlanDetails into the DTOs sent to clients.
 * The two-argument convertFrom starts from the one-argument form, which sets only the trial flag
 * and the expiry, and then adds plan data to it. convertToSubscriptionDTO builds a fuller view: it
 * asks SiteService for recent sites and staff counts, and PageViewStatisticsService for page view
 * sums over the previous and the current UTC month. For CORPORATE_12 plans, both methods take page
 * views and site limits from the subscription's own corporate values, not from the plan details.
 */
package com.valtevik.webhelp.feedback.subscription;

import com.valtevik.util.NumberParser;
import com.valtevik.util.UtilityException;
import com.valtevik.feedback.database.entities.AvangateSubscription;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.webhelp.feedback.analytics.PageViewStatisticsService;
import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.subscription.plans.SubscriptionPlanDetails;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubscriptionDTOConverter {
  private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionDTOConverter.class);
  
  @Autowired
  private SiteService siteService;
  
  @Autowired
  private PageViewStatisticsService pageViewsService;
  
  /**
   * Build a {@link CurrentLicenseDTO} starting from an {@link OrganizationSubscription}.
   * 
   * @param sub The subscription.
   * @param planDetails Extra, complementary subscription details.
   * 
   * @return A {@link CurrentLicenseDTO} representing the subscription.
   */
  public CurrentLicenseDTO convertFrom(OrganizationSubscription sub, SubscriptionPlanDetails planDetails) {
    // Trial flag and expiry come from the shared one-argument conversion, so a change there
    // reaches both forms.
    CurrentLicenseDTO currentLicenseDTO = convertFrom(sub);
    currentLicenseDTO.setId(planDetails.getId());
    currentLicenseDTO.setPlanName(planDetails.getPlanName());
    currentLicenseDTO.setPrice(planDetails.getPrice());
    currentLicenseDTO.setModerators(planDetails.getModerators());
    currentLicenseDTO.setDiscontinuedPlan(planDetails.isDiscontinued());
    
    // Copies the upgrade options into a new list, so later changes to the DTO's list do not reach
    // planDetails; a null list stays null.
    List<String> opts = Optional.ofNullable(planDetails.getUpgradeOptions()).map(ArrayList::new).orElse(null);
    currentLicenseDTO.setUpgradeOptions(opts);
    
    // Corporate plans carry their own limits on the subscription, and the numeric page view count
    // is turned into the String the DTO expects. Every other plan uses the figures from
    // planDetails.
    if (sub.getPlan() == SubscriptionPlan.CORPORATE_12) {
      currentLicenseDTO.setPageViews(String.valueOf(sub.getCorporateValues().getPageViews()));
      currentLicenseDTO.setSites(sub.getCorporateValues().getSitesLimit());
    } else {
      currentLicenseDTO.setPageViews(planDetails.getPageViews());
      currentLicenseDTO.setSites(planDetails.getSites());
    }

    return currentLicenseDTO;
  }

  /**
   * Build a {@link CurrentLicenseDTO} starting from an {@link OrganizationSubscription}.
   * 
   * @param sub The subscription.
   * 
   * @return A {@link CurrentLicenseDTO} representing the subscription.
   */
  public CurrentLicenseDTO convertFrom(OrganizationSubscription sub) {
    CurrentLicenseDTO currentLicenseDTO = new CurrentLicenseDTO();
    currentLicenseDTO.setTrial(sub.getStatus() == SubscriptionPlanStatus.TRIAL);
    currentLicenseDTO.setExpirationDate(sub.getEndDate());
    
    return currentLicenseDTO;
  }
  
  /**
   * Build an {@link OrganizationSubscriptionDTO} starting from an {@link OrganizationSubscription}.
   * 
   * @param subscription The subscription.
   * @param planDetails Extra, complementary subscription details.
   * 
   * @return An {@link OrganizationSubscriptionDTO} representing the subscription.
   */
  public OrganizationSubscriptionDTO convertToSubscriptionDTO(OrganizationSubscription subscription, SubscriptionPlanDetails planDetails) {
    OrganizationSubscriptionDTO resp = new OrganizationSubscriptionDTO();
    resp.setPlanId(planDetails.getId());
    resp.setDiscontinuedPlan(planDetails.isDiscontinued());
    resp.setStartDate(subscription.getStartDate());
    resp.setStatus(subscription.getStatus().name());
    resp.setEndDate(subscription.getEndDate());
    resp.setSubscriptionId(subscription.getId());
    
    List<String> opts = Optional.ofNullable(planDetails.getUpgradeOptions()).map(ArrayList::new).orElse(null);
    resp.setUpgradeOptions(opts);

    // Reference and auto-renew fields are set only when billing details exist; otherwise they keep
    // their defaults.
    AvangateSubscription avangate = subscription.getAvangateSubscriptionDetails();
    if (avangate != null) {
      resp.setCustomerReference(avangate.getCustomerReference());
      resp.setOrderReference(avangate.getOrderReference());
      resp.setSubscriptionReference(avangate.getSubscriptionReference());
      resp.setIsAutoRenewEnabled(avangate.getIsAutoRenewEnabled());
    }
    
    if (subscription.getPlan() == SubscriptionPlan.CORPORATE_12) {
      resp.setPageViews(subscription.getCorporateValues().getPageViews());
      resp.setSitesLimit(subscription.getCorporateValues().getSitesLimit());
    } else {
      // planDetails holds page views as text. If NumberParser rejects it, the error is logged and
      // pageViews stays unset rather than failing the whole conversion.
      try {
        resp.setPageViews(NumberParser.valueOfLong(planDetails.getPageViews()));
      } catch (UtilityException e) {
        if (LOGGER.isErrorEnabled()) {
          LOGGER.error("Cannot parse {}", planDetails.getPageViews());
        }
      }
      resp.setSitesLimit(planDetails.getSites());
    }
    
    // The organization is read without a null check, so a subscription must have one.
    Organization organization = subscription.getOrganization();
    resp.setOrganizationId(organization.getOrganizationId());
    resp.setOrganizationName(organization.getName());

    // get most active site
    Iterable<Site> siteIt = siteService.getRecentSites(organization.getId());
    // Counting walks the Iterable once, and the code below walks it again. getRecentSites must
    // therefore return an Iterable that can be traversed more than once.
    long activeSitesCount = StreamSupport.stream(siteIt.spliterator(), false).count();
    resp.setSitesActive(activeSitesCount);
    String mostActiveSiteName = "";
    int maxStaffersCount = 0;
    
    if (activeSitesCount > 0) {
      // Starts with the first site's name, so a name is set even before the loop compares counts.
      mostActiveSiteName = siteIt.iterator().next().getName();

      for (Site site : siteIt) {
        int siteStaffersCount = siteService.countSitesInOrganization(organization, site.getSiteId(), true);
  
        // Because of >=, a tie goes to the later site. For staff counts A=3, B=5, C=5, C is chosen
        // with 5.
        if (siteStaffersCount >= maxStaffersCount) {
          mostActiveSiteName = site.getName();
          maxStaffersCount = siteStaffersCount;
        }
      } 
    } else {
      // With no recent sites, the name stays empty and the staff count comes from a query with
      // site id 0.
      maxStaffersCount = siteService.countSitesInOrganization(organization, 0, true);
    }
    
    resp.setSiteName(mostActiveSiteName);
    resp.setMaxNoOfSiteStaffMembers(maxStaffersCount);

    // Get page views for the last month and the current month.
    long beginingOfLastMonth = LocalDate.now(ZoneOffset.UTC)
        .minus(1, ChronoUnit.MONTHS)
        .withDayOfMonth(1)
        .atStartOfDay()
        .toInstant(ZoneOffset.UTC)
        .toEpochMilli();
    // The dates are taken in UTC and converted as UTC midnights. Each bound is the start of its
    // day, and the two are passed to getPageViewsSum as they stand.
    long endingOfLastMonth = LocalDate.now(ZoneOffset.UTC)
        .withDayOfMonth(1)
        .minus(1, ChronoUnit.DAYS)
        .atStartOfDay()
        .toInstant(ZoneOffset.UTC)
        .toEpochMilli();
    
    // The lower bound steps back one month and then sets day one, so any day-of-month clamping
    // done by minus has no effect. The upper bound is the day before the current month's first
    // day.
    long filteredPageViewsLastMonth = pageViewsService.getPageViewsSum(
        organization.getId(), 
        beginingOfLastMonth, 
        endingOfLastMonth);
    
    resp.setLastMonthPageViews(filteredPageViewsLastMonth);

    // The current month runs from its first day at UTC midnight up to this moment.
    long beginingOfCurrentMonth = LocalDate.now(ZoneOffset.UTC)
        .withDayOfMonth(1)
        .atStartOfDay()
        .toInstant(ZoneOffset.UTC)
        .toEpochMilli();
    long end = Instant.now().toEpochMilli();
    long filteredPageViewsCurrentMonth = pageViewsService.getPageViewsSum(
        organization.getId(), 
        beginingOfCurrentMonth, 
        end);
    
    resp.setCurrentMonthPageViews(filteredPageViewsCurrentMonth);
    
    return resp;
  }
}

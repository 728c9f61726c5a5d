package com.valtevik.webhelp.feedback.license;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.webhelp.feedback.site.SiteRoleDTO;
import com.valtevik.webhelp.feedback.user.notification.ImportantMessageDTO;

import java.util.List;

/**
 * Handles licensing.
 */
public interface LicenseService {
  
  /**
   * Sets a custom moderator limit.
   */
  void setModeratorLimit(Integer moderators);
  
  /**
   * @return Information about the application's hosting plan.
   */
  PlanDetails getPlanDetails(String... planIds);
  
  /**
   * @return the current active plan and the user that bought it.
   */
  CurrentLicenseDTO getCurrentLicense(Integer... userIds);

  /**
   * @return <code>true</code> if a license is set.
   */
  boolean isLicensed();
  
  /**
   * @return true if the given site role is permitted by the license.
   */
  boolean hasSiteRole(SiteRoleDTO role);

  /**
   * @return <code>true</code> if the plan's limits allow the given site.
   */
  boolean isAllowed(String planId, String siteName, List<String> groups);
  
  /**
   * @return a list of important messages that should be shown to all users.
   */
  List<ImportantMessageDTO> getImportantMessages();
  
  /**
   * @return a list of important messages that should be shown to a specific user.
   */
  List<ImportantMessageDTO> getImportantMessagesFor(String associateId);
  
  /**
   * Subscribe the organization on the given plan
   */
  OrganizationSubscription subscribeOrganization(Organization organization, SubscriptionPlan plan);
  
  /**
   * Check feature is enabled for site
   */
  boolean isFeatureEnabled(LicenseFeature feature, String siteId);
}

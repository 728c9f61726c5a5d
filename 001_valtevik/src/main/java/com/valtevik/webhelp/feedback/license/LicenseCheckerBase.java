/*
 * Provides license services with a shared check against a plan's moderator limit. isAllowed looks
 * up the plan's details, parses its moderator limit text into a number and asks the injected site
 * service about moderation rights under that limit.
 */
package com.valtevik.webhelp.feedback.license;

import com.valtevik.util.NumberParser;
import com.valtevik.util.UtilityException;
import com.valtevik.webhelp.feedback.site.SiteService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class LicenseCheckerBase implements LicenseService {
  
  @Autowired
  protected SiteService siteService;
  
  @Override
  public boolean isAllowed(String planId, String siteName, List<String> groups) {
    // Stays true when no plan id is given or the plan id matches no plan details.
    boolean allowed = true;

    if (planId != null) {
      PlanDetails planDetails = getPlanDetails(planId);
      if(planDetails != null) {
        Integer moderatorLimit;
        try {
          moderatorLimit = NumberParser.valueOfInt(planDetails.getModerators());
        } catch(UtilityException e) {
          // A limit that cannot be parsed is treated as unlimited.
          moderatorLimit = Integer.MAX_VALUE;
        }
        // The site service's answer is inverted here, so true from it makes the site not allowed.
        allowed = !siteService.hasModerationRightsInOrganization(planId, siteName, groups, moderatorLimit);
      }
    }
    return allowed;
  }
  
}

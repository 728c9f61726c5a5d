/*
 * Builds the frontend view of an enterprise license by copying trial state, expiry, owner, company
 * and sgn from the license info, and id, name and limits from the plan details.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.licensing.key.LicenseInfo;
import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;
import com.valtevik.webhelp.feedback.license.PlanDetails;

import org.springframework.stereotype.Component;

/**
 * Combines a {@link LicenseInfo} and plan details into a {@link CurrentLicenseDTO}.
 */
@Component
public class EnterpriseLicenseDTOConverter {

  public CurrentLicenseDTO convertFrom(LicenseInfo licenseInfo, PlanDetails planDetails) {
    CurrentLicenseDTO dto = new CurrentLicenseDTO();
    dto.setTrial(licenseInfo.isTrial());
    // getTime turns the expiration date into epoch milliseconds, as the DTO field expects.
    dto.setExpirationDate(licenseInfo.getExpirationDate().getTime());
    dto.setId(planDetails.getId());
    dto.setPlanName(planDetails.getPlanName());
    dto.setModerators(planDetails.getModerators());
    dto.setSites(planDetails.getSites());
    // Enterprise plans carry no page-view limit, so a fixed display text is sent.
    dto.setPageViews("Unlimited");
    dto.setCompany(licenseInfo.getCompany());
    dto.setOwner(licenseInfo.getOwner());
    dto.setSgn(licenseInfo.getSgn());
    // Price and upgrade options are never set, so the DTO's NON_NULL rule leaves them out of the
    // JSON.
    return dto;
  }

}

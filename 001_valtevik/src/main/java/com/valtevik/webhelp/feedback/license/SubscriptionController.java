/*
 * Exposes the logged-in organization member's current license over HTTP. The current user's id is
 * passed to the license service, and the resulting DTO is returned as the response body.
 */
package com.valtevik.webhelp.feedback.license;

import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SubscriptionController {
  
  @Autowired
  private CurrentUserProviderImpl currentUserService;
  
  @Autowired
  private LicenseService licenseService;
  
  /**
   * @return the current license of the logged user, or no content when there is none.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_MEMBER')")
  @GetMapping("/api/subscription")
  public Object getSubscription() {
    User user = currentUserService.getCurrentUser();
    CurrentLicenseDTO dto = licenseService.getCurrentLicense(user.getId());
    // When there is no license, an empty 204 response is sent instead of a null body, so the
    // caller can tell that there is no subscription.
    if(dto == null) {
      return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }
    return dto;
  }
}

/*
 * Lets an application admin apply a license key when the cloud profile is not active. The request
 * body is handed as the key to the enterprise license service, and the license info that results
 * is returned.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.webhelp.feedback.license.CurrentLicenseDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Profile("!cloud")
public class EnterpriseLicenseController {
  
  @Autowired
  private EnterpriseLicenseService licenseService;

  /**
   * Applies a new license key.
   * 
   * @return the current licensing info.
   */
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @PutMapping("/api/enterprise/license")
  public CurrentLicenseDTO updateLicense(@RequestBody String licenseKey) {
    // The body arrives as one plain string and is passed on unchanged as the key.
    return licenseService.applyLicenseKey(licenseKey);
  }
}

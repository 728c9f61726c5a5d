/*
 * Serves the signed-in user's important messages over a GET endpoint. Organization messages take
 * priority, and license messages are returned only when the organization has none, so the two
 * sources are never merged.
 */
package com.valtevik.webhelp.feedback.user.notification;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import com.valtevik.webhelp.feedback.license.LicenseService;
import com.valtevik.webhelp.feedback.organization.OrganizationService;

@RestController
@RequestMapping(path = "/api/user")
public class ImportantMessagesController {
  
  @Autowired
  private LicenseService licenseService;
  
  @Autowired
  private OrganizationService organizationService;

  @GetMapping(path = "/messages")
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  @ResponseBody
  public List<ImportantMessageDTO> getImportantMessages() {
    // When this list is non-empty it is returned as-is, and the license service is never called.
    List<ImportantMessageDTO> licenseMessages = organizationService.getImportantMessages();
    if (!licenseMessages.isEmpty()) {
      return licenseMessages;
    }
    // Reached only when the organization list is empty; whatever the license service returns,
    // possibly also empty, becomes the response.
    List<ImportantMessageDTO> messages = licenseService.getImportantMessages();
    return messages;
  }
}

/*
 * Holds an organization's details, logo and state, and extends FileRequestDTO so that file request
 * data travels with them. Because of callSuper, equals and hashCode also compare the parent's
 * fields. Lombok generates the accessors and both constructors.
 */
package com.valtevik.webhelp.feedback.organization;

import com.valtevik.webhelp.feedback.user.upload.FileRequestDTO;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrganizationDTO extends FileRequestDTO {
  private Integer id;
  private String organizationId;
  private String name;
  private String homeUrl;
  private String contactEmail;
  private String termsAndConditionsURL;
  private String privacyPolicyURL;
  private String logo;
  private boolean updateLogo;
  private String state;
  private Timestamp deletionDate;
    
}

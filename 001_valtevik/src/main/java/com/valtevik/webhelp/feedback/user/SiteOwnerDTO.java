/*
 * Describes a site owner by id, email, name and avatar. The email must be a non-empty, valid
 * address, and equality and hashing cover all four fields.
 */
package com.valtevik.webhelp.feedback.user;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class SiteOwnerDTO {
  private Integer userId;
  
  @NotEmpty
  @Email
  private String email;
  
  private String name;
  
  private UserAvatar avatar;
}

/*
 * Carries one page rating or feedback submission; Lombok supplies accessors, equals, hashCode,
 * toString and both constructors.
 */
package com.valtevik.webhelp.feedback.site;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AddUpdatePageRatingInfoDTO {

  @NotNull
  private String page;

  @NotEmpty
  private String deploymentToken;
  
  private String pageTitle;

  private String whSourceRelpath;

  private Boolean positiveRating;

  private String selectedOptionsContent;
  
  private String feedbackMessage;
  
  private Integer userId;
}

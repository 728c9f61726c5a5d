/*
 * One feedback message left on a page: its relative path, its text, a numeric day value and the
 * sender's email.
 */
package com.valtevik.webhelp.feedback.site;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@ToString
public class PageRatingFeedbackDTO {
  private String pageRelPath;
  private String message;
  private Long day;
  private String userEmail;
}

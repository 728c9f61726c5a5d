/*
 * Detail view of one page's ratings: the title, site, version and URL for display, the positive,
 * negative and message counts, and the individual PageRatingFeedbackDTO entries.
 */
package com.valtevik.webhelp.feedback.site;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Setter
@Getter
public class PageRatingInfoDTO {
  private String pageTitle;
  private String siteName;
  private String versionName;
  private String pageUrl;
  private Integer positiveVotesNumber;
  private Integer negativeVotesNumber;
  private Integer feedbackMessagesNumber;
  private List<PageRatingFeedbackDTO> pageRatingFeedbackInfoList;
}

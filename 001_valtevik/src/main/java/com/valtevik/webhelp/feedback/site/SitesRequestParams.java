/*
 * Options for a site listing request, where each boolean asks for one optional part of every site
 * item. As primitives, all the flags default to false.
 */
package com.valtevik.webhelp.feedback.site;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class SitesRequestParams {

  private boolean communityUsers;
  private boolean currentOwner;
  private boolean organization;
  private boolean logo;
  private boolean commentsModerationPolicy;
  private boolean description;
  private boolean siteRole;
  private boolean pendingComments;
  private boolean openComments;
  private boolean reopenedComments;
  private boolean resolvedComments;
  /**
   * Unlike the other flags, this one removes sites rather than adding a field.
   */
  private boolean excludeDisabled;
  private boolean aiThreads;
  /**
   * A boxed Integer, so it stays null when the caller does not supply it.
   */
  private Integer limit;

}

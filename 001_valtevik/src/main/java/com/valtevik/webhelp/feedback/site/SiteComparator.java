package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;
import com.valtevik.feedback.database.entities.custom.SiteLastCommentCreationDate;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * Comparator for sorting sites on the dashboard. Enabled sites come before disabled ones, and
 * disabled sites are ordered alphabetically. Among enabled sites, those with unhandled comments
 * appear at the top of the list, followed by the others. The sites within each group are ordered
 * in descending order by the date of the latest comment they have received.
 */
public class SiteComparator implements Comparator<Site>, Serializable {

  /**
   * Serial version uid.
   */
  private static final long serialVersionUID = -3923405289710050685L;

  /**
   * Map of each {@link SiteCommentsCount} indexed by site id.
   */
  private Map<Integer, SiteCommentsCount> commentsCountBySiteId;

  /**
   * Map of each {@link SiteLastCommentCreationDate} indexed by site id.
   */
  private Map<Integer, SiteLastCommentCreationDate> lastCommentDateBySiteId;

  /**
   * Constructor.
   * 
   * @param commentsCountBySiteId Map structure of all sites counts of comments.
   * @param lastCommentDateBySiteId Map structure of all sites latest dates of comments.
   */
  public SiteComparator(Map<Integer, SiteCommentsCount> commentsCountBySiteId,
      Map<Integer, SiteLastCommentCreationDate> lastCommentDateBySiteId) {
    this.commentsCountBySiteId = commentsCountBySiteId;
    this.lastCommentDateBySiteId = lastCommentDateBySiteId;
  }

  @Override
  public int compare(Site s1, Site s2) {
    int compareValue;
    // Ordering is by disabled flag first, then open comments, then last comment date. Only
    // disabled sites are ordered by name, ignoring case.
    if (s1.getIsDisabled() && s2.getIsDisabled()) {
      // If both sites are disabled, perform alphabetical ordering.
      compareValue = s1.getName().compareToIgnoreCase(s2.getName());
    } else if (!s1.getIsDisabled() && s2.getIsDisabled()) {
      // An enabled site sorts before a disabled one.
      compareValue = -1;
    } else if (s1.getIsDisabled() && !s2.getIsDisabled()) {
      compareValue = 1;
    } else {
      // A site with pending or open comments sorts before one with neither.
      if (hasOpenComments(s1) && !hasOpenComments(s2)) {
        compareValue = -1;
      } else if (!hasOpenComments(s1) && hasOpenComments(s2)) {
        compareValue = 1;
      } else {
        // Descending order by created date.
        Long s1LastDate = getLastCommentDate(s1);
        Long s2LastDate = getLastCommentDate(s2);
        // The arguments are swapped to give newest first. For example, dates 2000 and 1000 put the
        // site with 2000 first.
        compareValue = Long.compare(s2LastDate, s1LastDate);
      }
    }
    return compareValue;
  }

  private boolean hasOpenComments(Site s1) {
    SiteCommentsCount commentsCount = getCommentsCount(s1);
    return commentsCount.getPendingComments() > 0 || commentsCount.getOpenComments() > 0;
  }

  private SiteCommentsCount getCommentsCount(Site s1) {
    SiteCommentsCount commentsCount = null;
    // A site with no entry in the map is treated as having empty counts. Such a site never counts
    // as having open comments.
    commentsCount = commentsCountBySiteId.get(s1.getSiteId());
    if (commentsCount == null) {
      commentsCount = SiteCommentsCount.empty();
    }
    return commentsCount;
  }

  private Long getLastCommentDate(Site site) {
    // A site with no entry, or one with a null date, gets 0. That places it after every site with
    // a real date.
    Long lastCommentDate = 0L;
    SiteLastCommentCreationDate lastComment = lastCommentDateBySiteId.get(site.getSiteId());
    if (lastComment != null) {
      lastCommentDate = lastComment.getLastCommentCreationDate() != null ? lastComment.getLastCommentCreationDate() : 0L;
    }
    return lastCommentDate;
  }

}

package com.valtevik.webhelp.feedback.analytics.page;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.CommentsCountBySitePage;
import com.valtevik.feedback.database.entities.custom.CounterByPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The most viewed pages, with their comments count when comments are counted.
 */
public class DetailedPageAnalytics extends PageAnalytics {

  private final List<CounterByPage> mostViewedPages;

  /**
   * Comments count by page id; <code>null</code> when comments are not counted.
   */
  private final Map<Long, Long> commentsByPage;

  /**
   * @param mostViewedPages The most viewed pages, the page views count first.
   * @param commentStats    The comments count of these pages, or <code>null</code> when comments are not counted.
   */
  public DetailedPageAnalytics(List<CounterByPage> mostViewedPages, List<CommentsCountBySitePage> commentStats) {
    this.mostViewedPages = mostViewedPages;
    this.commentsByPage = commentStats == null ? null
        : commentStats.stream().collect(Collectors.toMap(CommentsCountBySitePage::getSitePageId,
            CommentsCountBySitePage::getCommentsCount, Long::sum));
  }

  @Override
  public List<PopularPageDTO> withVersions(Map<Integer, Version> versionsById) {
    return mostViewedPages.stream()
        .map(page -> new PopularPageDTO(page.getSitePageId(), page.getPageTitle(), page.getRelPath(),
            page.getVersionId(), versionLabel(page, versionsById), page.getCountValue(),
            commentsByPage == null ? null : commentsByPage.getOrDefault(page.getSitePageId(), 0L)))
        .collect(Collectors.toList());
  }
}

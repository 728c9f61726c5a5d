package com.valtevik.webhelp.feedback.analytics.page;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.CounterByPage;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The most commented pages, when page views are not counted.
 */
public class BasicPageAnalytics extends PageAnalytics {

  private final List<CounterByPage> mostCommentedPages;

  /**
   * @param mostCommentedPages The most commented pages, the comments count first.
   */
  public BasicPageAnalytics(List<CounterByPage> mostCommentedPages) {
    this.mostCommentedPages = mostCommentedPages;
  }

  @Override
  public List<PopularPageDTO> withVersions(Map<Integer, Version> versionsById) {
    return mostCommentedPages.stream()
        .map(page -> new PopularPageDTO(page.getSitePageId(), page.getPageTitle(), page.getRelPath(),
            page.getVersionId(), versionLabel(page, versionsById), null, page.getCountValue()))
        .collect(Collectors.toList());
  }
}

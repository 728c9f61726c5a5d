package com.valtevik.webhelp.feedback.analytics.page;

import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.CounterByPage;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The ranking of a site's pages in a period.
 */
public abstract class PageAnalytics {

  /**
   * @param versionsById The versions of the ranked pages, by id.
   * 
   * @return The ranked pages, with the label of their version.
   */
  public abstract List<PopularPageDTO> withVersions(Map<Integer, Version> versionsById);

  /**
   * @return The label of the page's version, or <code>null</code> if it is not among the given ones.
   */
  protected static String versionLabel(CounterByPage page, Map<Integer, Version> versionsById) {
    return Optional.ofNullable(versionsById.get(page.getVersionId())).map(Version::getVersion).orElse(null);
  }
}

package com.valtevik.feedback.database.entities.custom;

/**
 * Base projection for page rating counters; PositiveNegativeRatingsByPage adds the option ids.
 */
public interface RatingsCounterByPage {
  public Long getSitePageId();
  public Integer getVersionId();
  public String getPageTitle();
  public String getRelPath();
  
  /**
   * @return The code designating the rating option.
   */
  public Long getRatingValue();
  
  /**
   * @return The code designating the opposite of the rating option.
   */
  public Long getOppositeRatingValue();
}

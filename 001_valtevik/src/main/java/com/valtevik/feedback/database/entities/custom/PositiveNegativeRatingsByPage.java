package com.valtevik.feedback.database.entities.custom;

/**
 * This interface represents a ratings counter for a page, like
 * {@link RatingsCounterByPage} but also containing positive and negative options IDs.
 */
public interface PositiveNegativeRatingsByPage extends RatingsCounterByPage {
  /**
   * @return ID of the positive option.
   */
  public Integer getPositiveOption();
  
  /**
   * @return ID of the negative option.
   */
  public Integer getNegativeOption();
}

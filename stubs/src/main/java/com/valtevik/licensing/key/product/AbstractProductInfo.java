// Stand-in for the maker's licensing library (no registry serves it). The base of a ProductInfo;
// the release date is not known.
package com.valtevik.licensing.key.product;

import java.util.Date;

/** The base of a ProductInfo. */
public abstract class AbstractProductInfo implements ProductInfo {
  private Date releaseDate;

  @Override
  public synchronized Date getReleaseDate() {
    return releaseDate;
  }
}

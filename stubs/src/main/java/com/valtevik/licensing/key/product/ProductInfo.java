// Stand-in for the maker's licensing library (no registry serves it). The facts of a product.
package com.valtevik.licensing.key.product;

import java.util.Date;

/** The facts of a product. */
public interface ProductInfo {
  String getName();

  String getVersion();

  String[] getProductIds();

  int getBuildNumber();

  String getDescription();

  String getVendor();

  boolean isSupported(ProductComponent component);

  Date getReleaseDate();
}

// Stand-in for the maker's licensing library (no registry serves it). What the licence check
// needs to know of the product.
package com.valtevik.licensing.key;

import java.util.Date;
import java.util.List;

/** What the licence check needs to know of the product. */
public interface ProductDescriptor {
  Date getProductReleaseDate();

  String getProductLabel(List<String> productList);

  String getOtherProductMessage();

  String getNotSuitableMessage();

  String getWrongCategoryMessage();
}

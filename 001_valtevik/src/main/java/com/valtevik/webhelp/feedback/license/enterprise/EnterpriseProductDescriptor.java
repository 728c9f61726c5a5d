/*
 * Supplies the licensing validator with product-specific data: the "Feedback" product id, a
 * release date, a display label and the message templates it formats. The inner product info
 * carries data only in its product ids and release date; its name, version, description and vendor
 * return null, its build number is 0 and no component is supported. The class is not a Spring
 * component; the license service registers it as a bean.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import com.valtevik.licensing.key.ProductDescriptor;
import com.valtevik.licensing.key.product.AbstractProductInfo;
import com.valtevik.licensing.key.product.ProductComponent;
import com.valtevik.licensing.key.product.ProductInfo;

import java.util.Date;
import java.util.List;

/**
 * Validator configuration
 */
public class EnterpriseProductDescriptor implements ProductDescriptor {
  
  /**
   * Anonymous subclass of AbstractProductInfo; the release date comes from the base class through
   * the override below.
   */
  private ProductInfo license = new AbstractProductInfo() {
    @Override
    public String getName() {
      return null;
    }

    @Override
    public String getVersion() {
      return null;
    }

    
    @Override
    public String[] getProductIds() {
      return new String[] {"Feedback"};
    }

    @Override
    public int getBuildNumber() {
      return 0;
    }

    @Override
    public String getDescription() {
      return null;
    }

    @Override
    public String getVendor() {
      return null;
    }

    @Override
    public boolean isSupported(ProductComponent component) {
      return false;
    }

    // Delegates to the base class under this instance's lock.
    @Override
    public synchronized Date getReleaseDate() {
      return super.getReleaseDate();
    }
  };
  
  @Override
  public Date getProductReleaseDate() {
    return license.getReleaseDate();
  }

  @Override
  public String getProductLabel(List<String> productList) {
    // Defaults to the list's string form, e.g. [Editor] gives "[Editor]"; any list containing
    // "Feedback" gets the product display name.
    String label = String.valueOf(productList);
    if (productList.contains("Feedback")) {
      label = "Oxygen Feedback";
    }
    return label;
  }

  @Override
  public String getOtherProductMessage() {
    // {0} and {1} are MessageFormat-style placeholders.
    return "The current license applies for {0} and is not suitable for {1}.";
  }

  @Override
  public String getNotSuitableMessage() {
    return "The current license is not suitable for {0}.";
  }

  @Override
  public String getWrongCategoryMessage() {
    return "A license is required with one of the following categories: {0}. The current license category is: {1}";
  }
}

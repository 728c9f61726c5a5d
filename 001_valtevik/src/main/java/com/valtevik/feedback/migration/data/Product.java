/*
 * Plain mutable record for one product row, with four fields set through the setters or the
 * four-argument constructor. It also holds the products table name and the productId column name
 * as constants, so queries can name them without repeating the literals.
 */
package com.valtevik.feedback.migration.data;

public class Product {
  /**
   * The products table name.
   */
  public static final String PRODUCTS_TABLE = "products";
  
  /**
   * The product id column.
   */
  public static final String PRODUCT_ID_COLUMN = "productId";
  
  /**
   * A boxed Integer, so an id that was never set stays null instead of reading as zero.
   */
  private Integer productId;
  
  private String product;
  
  private String name;
  
  private String description;


  /**
   * The text ends with a newline, so several products concatenated or logged one after another
   * each begin on a new line.
   */
  @Override
  public String toString() {
    return "Product [productId=" + productId + ", product=" + product + ", name=" + name
        + ", description=" + description + "]\n";
  }
  
  public Integer getProductId() {
    return productId;
  }
  
  public String getProduct() {
    return product;
  }
  
  public String getName() {
    return name;
  }
  
  public String getDescription() {
    return description;
  }
  
  public void setProductId(Integer productId) {
    this.productId = productId;
  }
  
  public void setProduct(String product) {
    this.product = product;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public Product() {
  }
  
  public Product(Integer productId, String product, String name, String description) {
    this.productId = productId;
    this.product = product;
    this.name = name;
    this.description = description;
  }
}

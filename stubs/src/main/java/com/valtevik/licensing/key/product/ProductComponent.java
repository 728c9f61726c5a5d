// Stand-in for the maker's licensing library (no registry serves it). A component of a product.
package com.valtevik.licensing.key.product;

/** A component of a product. */
public interface ProductComponent {
}

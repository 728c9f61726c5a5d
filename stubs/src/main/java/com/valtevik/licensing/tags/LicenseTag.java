// Stand-in for the maker's licensing library (no registry serves it): a tag added to the
// registration name of a licence; its text is its toString.
package com.valtevik.licensing.tags;

/** A tag of a licence. */
public interface LicenseTag {
}

// Stand-in for the maker's annotation library (no registry serves it): the values the files use.
package ro.sync.annotations.api;

/** How an API type may be used. */
public enum APIType {
  INTERNAL, NOT_EXTENDABLE
}

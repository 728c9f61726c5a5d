// Stand-in for the maker's annotation library (no registry serves it): the values the files use.
package ro.sync.annotations.api;

/** Whether the source of an API type is published. */
public enum SourceType {
  PRIVATE, PUBLIC
}

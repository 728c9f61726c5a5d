// Stand-in for the maker's annotation library (no registry serves it): the values the files use.
package ro.sync.annotations.obfuscate;

/** Which members a SkipObfuscate annotation covers. */
public enum SkipLevel {
  NOT_SPECIFIED, PRIVATE, PUBLIC
}

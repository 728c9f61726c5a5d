package com.valtevik.util;

import java.net.URL;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * Maps URLs to paths. Implementations do not need to be a catalog or
 * administrator driven:
 * <li>{@link #getFallbackPath(URL)} -</b> Try a last resort fallback to
 * something other than resolving the URL as is. <b>
 * <li>{@link #resolveRelative(URL, URL)} -</b> Resolve as relative against the
 * base, the given system ID.
 */
@SkipObfuscate(classes = SkipLevel.PUBLIC, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public interface UrlMapper {

  /**
   * Resolve as relative against the base, the given system ID.
   *
   * @param base
   *          The base. Cannot be <code>null</code>.
   * @param url
   *          The relative URL to be resolved against the base. Cannot be
   *          <code>null</code>.
   *
   * @return A resolved path as mapped in a catalog or <code>null</code>.
   */
  String resolveRelative(URL base, URL url);
  

  /**
   * Try a last resort fallback to something other than resolving the URL as
   * is.
   *
   * @param url
   *          URL to resolve.
   * @return The resolved path, or <code>null</code> if not found.
   */
  default String getFallbackPath(URL url) {
    // We do nothing.
    return null;
  }

}

package com.valtevik.util;

import java.net.URL;

/**
 * Implementations of this interface are typically services which map URLs to
 * local resources and can indicate whether such a mapping is available at the
 * moment.
 */
public interface UrlResolver {


  /**
   * Indicates if the given URL is a local URL.
   * 
   * @param url
   *          The URL.
   * 
   * @return <code>true</code> if the given URL is resolvable locally.
   */
  boolean isLocal(URL url);

  
  /**
   * Indicates whether the service can map the
   * <code>url</code> to local path at the moment. <b>NOTE:</b> In some cases
   * the service could have been implemented, but not accessible (for example
   * internet not accessible may result in a schema service may be
   * non-functional).
   *
   * @param url The URL.
   * @return <code>true</code> if the URL can be mapped at the moment.
   */
  boolean isCached(URL url);


  /**
   * The key of the item to be retrieved, when it is provided from the cache.
   *
   * @param url
   *          The given URL.
   *
   * @return The cache key value.
   */
  String getCacheKey(URL url);

  /**
   * Resolve as relative against the base, the given system ID.
   *
   * @param systemIDBase
   *          The base. Cannot be <code>null</code>.
   * @param systemID
   *          The system ID. Cannot be <code>null</code>.
   *
   * @return A resolved path as mapped in a catalog or <code>null</code>.
   */
  URL resolve(URL systemIDBase, String systemID);

}

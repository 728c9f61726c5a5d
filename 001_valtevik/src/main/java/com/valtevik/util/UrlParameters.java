package com.valtevik.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Util class to keep parameters of a URL. The parameters are separated from the
 * rest of the URL and can be added back when the URL is built.
 */
public class UrlParameters {

  /**
   * The default prefix of the parameters.
   */
  private static final String DEFAULT_PREFIX = "oxy";

  /** The index of the key of a parameter. */
  private static final int KEY_INDEX = 0;

  /** The index of the value for a parameter. */
  private static final int VALUE_INDEX = 1;

  /**
   * A list containing the parameters as an array with key and value.<br/>
   * 
   */
  private List<String[]> parameters;

  /**
   * The fragment for the URL.
   */
  private String fragment;
  
  /**
   * The URL without the any parameter (query or fragment).
   */
  private String baseUrl;

  /**
   * The aditional query (the query that is not identified as 'parameter').
   */
  private String remainingQuery;

  /**
   * The parameters prefix.
   */
  private String prefix;

  /**
   * 
   * @param url
   *          The URL.
   * @throws MalformedURLException
   */
  public UrlParameters(URL url) throws MalformedURLException {
    this(url, DEFAULT_PREFIX);
  }

  /**
   * 
   * @param url
   *          The URL.
   * 
   * @param prefix
   *          Prefix for the parameters. If 'oxy' is used, then 'oxy1', 'oxyA',
   *          'oxy_param_name' are considered parameters.
   * 
   * @throws MalformedURLException
   */
  public UrlParameters(URL url, String prefix) throws MalformedURLException {
    this.prefix = prefix;

    fragment = url.getRef();

    String query = url.getQuery();
    String additionalQuery = null;
    StringBuilder additionalQueryToAppend = new StringBuilder();
    List<String[]> parameters = new ArrayList<String[]>();
    if (query != null) {
      if (query.contains(prefix)) {
        StringTokenizer st = new StringTokenizer(query, "&", false);
        while (st.hasMoreTokens()) {
          String entry = st.nextToken();
          boolean startsWithPrefix = entry.startsWith(prefix);
          if (startsWithPrefix) {
            int eqIdx = entry.indexOf("=");
            if (eqIdx != -1) {
              String key = entry.substring(prefix.length(), eqIdx);
              String value = entry.substring(eqIdx + 1, entry.length());
              parameters.add(new String[] {URLUtil.decodePercent(key), URLUtil.decodePercent(value)});
            } 
          } else {
            if (additionalQueryToAppend.length() > 0) {
              additionalQueryToAppend.append("&");
            }
            additionalQueryToAppend.append(entry);
          }
        }
      } else {
        additionalQueryToAppend.append(query);
      }
    }
    if (additionalQueryToAppend.length() > 0) {
      additionalQuery = additionalQueryToAppend.toString();
    }

    baseUrl = stripFragmentAndQuery(url.toString());
    
    this.parameters = parameters.isEmpty() ? null : parameters;
    remainingQuery = additionalQuery;
  }

  /**
   * @param urlString
   *          The given URL.
   * @return the given url without it's parameters (query and fragment).
   * @throws MalformedURLException
   */
  private static String stripFragmentAndQuery(String urlString) throws MalformedURLException {
    String result = urlString;
    
    // Remove the query and the fragment
    int hashPos = result.indexOf("#");
    int questPos = result.indexOf("?");
    int queryIndex = -1;
    if (hashPos != -1 && questPos != -1) {
      queryIndex = Math.min(hashPos, questPos);
    } else {
      queryIndex = Math.max(hashPos, questPos);
    }
    if (queryIndex >= 0) {
      result = result.substring(0, queryIndex);
    }
    
    return result;
  }

  /**
   * Builds an URL.
   * 
   * @param withFragment
   *          If the fragment should be included in the URL.
   * @param withParameters
   *          If the parameters should be included in the URL.
   * @param withAdditionalQuery
   *          If the additional query (the query without the parameters) should be included in the URL.
   * 
   * @return Returns the URL with or without fragment, query and/or parameters.
   * 
   * @throws MalformedURLException
   */
  public URL buildUrl(boolean withFragment, boolean withParameters, boolean withAdditionalQuery)
      throws MalformedURLException {
    StringBuilder urlWithParameters = new StringBuilder(baseUrl);

    boolean putQueryStart = true;
    if(withAdditionalQuery && remainingQuery != null) {
      urlWithParameters.append("?").append(remainingQuery);
      putQueryStart = false;
    }
    if (withParameters && parameters != null) {
      boolean firstParameter = true;
      for (int i = 0; i < parameters.size(); i++) {
        String[] parameter = parameters.get(i);
        String key = parameter[KEY_INDEX];

        if (acceptsParameter(key)) {
          if (firstParameter) {
            if (putQueryStart) {
              urlWithParameters.append("?");
            } else {
              urlWithParameters.append("&");
            }
          } else {
            urlWithParameters.append("&");
          }
          firstParameter = false;
          
          urlWithParameters.append(prefix)
              .append(URLUtil.encodeForUrl(key))
              .append("=")
              .append(URLUtil.encodeForUrl(parameter[VALUE_INDEX]));
        }
      }
    }

    if (withFragment && fragment != null) {
      urlWithParameters.append("#").append(fragment);
    }

    return new URL(urlWithParameters.toString());
  }

  /**
   * Hook for subclasses to validate parameters.
   * 
   * @param key
   *          Parameter key
   * @return <code>true</code> if the parameter is included in the built URL.
   */
  protected boolean acceptsParameter(String key) {
    return true;
  }

  /**
   * @return A list of key and value arrays. At position 0 is the key, at
   *         position 1 is the value.
   */
  public List<String[]> getParameters() {
    return parameters;
  }

  /**
   * Obtain this parameter as a map.
   * 
   * @return See description.
   */
  public LinkedHashMap<String, String> getParameterMap() {
    LinkedHashMap<String, String> parametersMap = null;
    if (this.parameters != null) {
      parametersMap = new LinkedHashMap<String, String>();
      
      for (int i = 0; i < parameters.size(); i++) {
        String[] parameter = parameters.get(i);
        parametersMap.put(parameter[KEY_INDEX], parameter[VALUE_INDEX]);
      }
    }
    
    return parametersMap;
  }
  
  /**
   * Add a parameter.
   * 
   * @param key
   *          The key.
   * @param value
   *          The value.
   */
  public void addParameter(String key, String value) {
    if (parameters == null) {
      parameters = new ArrayList<String[]>();
    }
    parameters.add(new String[] {key, value});
  }
  
  /**
   * Remove a parameter
   * 
   * @param paramToRemove
   *          parameter name to remove.
   */
  public void removeParameter(String paramToRemove) {
    if (paramToRemove != null && !paramToRemove.isEmpty()) {
      if (this.parameters != null) {
        Iterator<String[]> paramsIter = parameters.iterator();
        while (paramsIter.hasNext()) {
          String[] param = paramsIter.next();
          if (paramToRemove.equals(param[KEY_INDEX])) {
            paramsIter.remove();
          }
        }
      }
    }
    
    if (parameters != null && parameters.isEmpty()) {
      parameters = null;
    }
  }
  
  /**
   * @return The fragment part of the URL.
   */
  public String getFragment() {
    return fragment;
  }
}

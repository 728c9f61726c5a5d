/*
 * Keys of the JVM system properties for the host, port and related settings of HTTP, HTTPS and
 * SOCKS proxies. getValue returns each key exactly as the property is named.
 */
package com.valtevik.webhelp.feedback.configuration;

/**
 * System properties that customize the proxy connection.
 */
public enum ProxyProperty {
  
  HTTP_HOST("http.proxyHost"),
  HTTP_PORT("http.proxyPort"),
  HTTP_SET("http.proxySet"),
  HTTP_NON_PROXY_HOSTS("http.nonProxyHosts"),
  HTTPS_HOST("https.proxyHost"),
  HTTPS_PORT("https.proxyPort"),
  HTTPS_SET("https.proxySet"),
  SOCKS_HOST("socksProxyHost"),
  SOCKS_PORT("socksProxyPort");
  
  private String value;
  
  ProxyProperty(String value) {
    this.value = value;
  }
  
  public String getValue() {
    return value;
  }
}

package com.valtevik.security.permission;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

@SkipObfuscate(classes=SkipLevel.PRIVATE,fields=SkipLevel.PRIVATE,methods=SkipLevel.PRIVATE)
public final class OxygenPermission extends Permission {

  private static final long serialVersionUID = -2702463814894478682L;

  private transient String scheme;
  private transient String host;
  private transient String path;
  private transient List<String> methods;
  private transient List<String> headers;
  private transient UrlHostSpec hostSpec;
  private String actionsString;
  private boolean legacyMode;

  public OxygenPermission(String url, String actions) {
    super(url);
    parseActions(actions);
  }

  private void parseActions(String actions) {
    parseUrl(getName());
    int colon = actions.indexOf(':');
    if (actions.lastIndexOf(':')!=colon)
        throw new IllegalArgumentException("invalid actions string");
    String methodsString, headersString;
    if (colon == -1) {
        methodsString = actions;
        headersString = "";
    } else {
        methodsString = actions.substring(0, colon);
        headersString = actions.substring(colon+1);
    }
    List<String> l = parseMethods(methodsString);
    Collections.sort(l);
    methods = Collections.unmodifiableList(l);
    l = parseHeaders(headersString);
    Collections.sort(l);
    headers = Collections.unmodifiableList(l);
    actionsString = actions();
  }

  public OxygenPermission(String url) {
    this(url,"*:*");
  }

  @Override
  public String getActions() {
    return actionsString;
  }

  @Override
  public boolean implies(java.security.Permission p) {
    if (legacyMode && "java.net.URLPermissions".equals(p.getClass().getName())) {
    }
    if (!(p instanceof OxygenPermission))
        return false;
    OxygenPermission that = (OxygenPermission)p;

    // check methods contained within this methods
    if (methods.isEmpty() || !methods.get(0).equals("*")) {
        if (Collections.indexOfSubList (methods, that.methods) == -1) {
            return false;
        }
    }

    // if no headers in this, that must also have no headers
    if (headers.isEmpty() && !that.headers.isEmpty()) {
        return false;
    }

    // check headers contained within this headers
    if (!headers.isEmpty() && !headers.get(0).equals("*")) {
        if (Collections.indexOfSubList (headers, that.headers) == -1) {
            return false;
        }
    }
    if (!this.scheme.equals(that.scheme)) {
        return false;
    }
    if (host.equals("*")) {
        return true;
    }
    if (!this.hostSpec.implies2 (that.hostSpec)) {
        return false;
    }
    if (path == null) {
        return that.path == null;
    }
    if (that.path == null) {
        return false;
    }
    if (path.endsWith("/-")) {
        String thisprefix = path.substring(0, path.length()-1);
        return that.path.startsWith(thisprefix);
    }
    if (path.endsWith("/*")) {
        String thisprefix = path.substring(0, path.length()-1);
        if (!that.path.startsWith(thisprefix)) {
            return false;
        }
        String thatsuffix = that.path.substring(thisprefix.length());

        // suffix must not contain '/' chars
        if (thatsuffix.indexOf('/') != -1) {
            return false;
        }
        if (thatsuffix.equals("-")) {
            return false;
        }
        return true;
    }
    return this.path.equals(that.path);
  }

  @Override
  public boolean equals(Object p) {
    if (!(p instanceof OxygenPermission)) {
        return false;
    }
    OxygenPermission that = (OxygenPermission)p;
    if (!this.scheme.equals(that.scheme)) {
        return false;
    }
    if (!getActions().equals(that.getActions())) {
        return false;
    }
    if (!this.hostSpec.sameAs (that.hostSpec)) {
        return false;
    }
    if (this.path != null) {
        return this.path.equals(that.path);
    } else {
        return that.path == null;
    }
  }    

  @Override
  public int hashCode() {
    return this.getActions().hashCode() +
         this.scheme.hashCode() +
        hostSpec.hashCode() +
        (this.path==null?0:this.path.hashCode());
  }

  private List<String> parseMethods(String actions) {
    int length = actions.length();
    List<String> l = new ArrayList<String>();
    StringBuilder b = new StringBuilder();
    char c;
    for (int i = 0; i < length; i++) {
        c = actions.charAt(i);
        if (c == ',') {
            String s = b.toString();
            if (s.length() > 0)
                l.add (s);
            b = new StringBuilder();
        } else if (c == ' ' || c == '\t') {
            throw new IllegalArgumentException("white space not allowed");
        } else {
            if (c >= 'a' && c <= 'z') {
                c += 'A' - 'a';
            }
            b.append(c);
        }
    }
    String s = b.toString();
    if (s.length() > 0)
        l.add(s);
    return l;
  }

  private List<String> parseHeaders(String actions) {
    int length = actions.length();
    List<String> l = new ArrayList<String>();
    StringBuilder b = new StringBuilder();
    char c;
    boolean upper = true;
    for (int i = 0; i < length; i++) {
        c = actions.charAt(i);
        if (c >= 'a' && c <= 'z') {
           if (upper) {
               c += 'A' - 'a';
               upper = false;
           }
           b.append(c);
        } else if (c == ' ' || c == '\t') {
            throw new IllegalArgumentException("white space not allowed");
        } else if (c == '-') {
            upper = true;
            b.append(c);
        } else if (c == ',') {
            String s = b.toString();
            if (s.length() > 0)
                l.add (s);
            b = new StringBuilder();
            upper = true;
        } else {
            upper = false;
            b.append(c);
        }
    }
    String s = b.toString();
    if (s.length() > 0)
        l.add (s);
    return l;
  }
  private void parseUrl(String url) {
    int len = url.length();
    int n = url.indexOf(':');
    if (n == -1 || n+1 == len)
        throw new IllegalArgumentException("invalid URL string");

    scheme = url.substring(0, n).toLowerCase();
    // Everything after the scheme, kept unchanged.
    host = url.substring(n+1);

    if (!host.startsWith("//")) {
        if (!host.equals("*"))
            throw new IllegalArgumentException("invalid URL string");
        hostSpec = new UrlHostSpec (scheme, "*");
        return;
    }

    String authority = host.substring(2);
    n = authority.indexOf('/');
    String hostPart;
    if (n == -1 ) {
        path = "";
        hostPart = authority;
    } else {
        hostPart = authority.substring(0,n);
        path = authority.substring(n);
    }
    hostSpec = new UrlHostSpec (scheme, hostPart.toLowerCase());
  }

  private String actions() {
    StringBuilder b = new StringBuilder();
    for (String s : methods) {
        b.append(s);
    }
    b.append(":");
    for (String s: headers) {
        b.append(s);
    }
    return b.toString();
  }  

  private void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
      readActions(s);
  }

  private void readActions(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
      
      ObjectInputStream.GetField fields = s.readFields();
      String actions = (String)fields.get("actionsString", null);
      legacyMode = fields.get("legacyMode", false);
      parseActions(actions);
  }

  static class UrlHostSpec {
      HostSpec host;

      UrlHostSpec(String scheme, String host) {
          int at;
          if ((at=host.indexOf('@')) == -1) {
              this.host = new HostSpec(scheme, host);
          } else {
              this.host = new HostSpec(scheme, host.substring(at+1));
          }
      }

      boolean implies2(UrlHostSpec that) {
          return hostMatches (that) && portMatches(that);
      }

      private boolean hostMatches(UrlHostSpec that) {
          String thisHost = this.host.getHost();
          String thatHost = that.host.getHost();

          if (this.host.isWildcard() && thisHost.equals("")) {
              // this "*" matches alls hosts
              return true;
          }

          if (that.host.isWildcard() && thatHost.equals("")) {
              // that "*" can't be implied by anything except this "*"
              return false;
          }

          if (thisHost.equals(thatHost)) {
              return true;
          } else if (this.host.isWildcard()) {
              return thatHost.endsWith(thisHost);
          }

          return false;
      }

      private boolean portMatches(UrlHostSpec that) {
          int[] thisRange = this.host.getPortRange();
          int[] thatRange = that.host.getPortRange();

          if (thisRange[0] == -1) {
              return true;
          }

          return thisRange[0] <= thatRange[0] && thisRange[1] >= thatRange[1];
      }

      boolean sameAs(UrlHostSpec that) {
          return this.host.sameHostAs(that.host);
      }

      @Override
      public int hashCode() {
        return this.host.hashCode();
      }
  }

  private static class HostSpec {
      String scheme;
      String host;
      int[] portRange;
      boolean wildcardHost;
      boolean ipLiteral;
      boolean ipv6;
      boolean ipv4;
      static final int MIN_PORT = 0;
      static final int MAX_PORT = 0xFFFF;
      static final int PORT_CASE_OFFSET = 'A' - 'a';
      static final int[] HTTP_PORTS = new int[] {80, 80};
      static final int[] HTTPS_PORTS = new int[] {443, 443};
      static final int[] NO_PORTS = new int[] {-1, -1};

      boolean sameHostAs(HostSpec that) {
          return this.host.equals(that.host) &&
                 this.portRange[0] == that.portRange[0] &&
                 this.portRange[1] == that.portRange[1] &&
                 this.wildcardHost == that.wildcardHost &&
                 this.ipLiteral == that.ipLiteral;
      }

      @Override
      public int hashCode() {
        return this.host.hashCode() +
               portRange[0] + portRange[1];
      }


      HostSpec(String scheme, String hoststr) {
          String portstr = null;

          this.scheme = scheme;

          /* check for ipV6 literal */
          if (hoststr.charAt(0) == '[') {
              this.ipLiteral = true;
              this.ipv6 = true;

              int rb = hoststr.indexOf(']');
              if (rb == -1)
                  throw new IllegalArgumentException("invalid IPv6 address: "+hoststr);

              String hostv6 = hoststr.substring(1, rb);

              /* check if port specified */
              int colon = hoststr.indexOf(':', rb+1);
              if (colon != -1 && hoststr.length() > colon) {
                  portstr = hoststr.substring(colon+1);
              }
              byte[] ip = IpAddressParser.parseIpv6(hostv6);

              if (ip == null)
                throw new IllegalArgumentException("illegal IPv6 address");

              StringBuilder sb = new StringBuilder();
              Formatter f = new Formatter(sb, Locale.US);
              // ipv6 host name assumed to be lower case.
              f.format("%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x",
                  ip[0], ip[1], ip[2], ip[3],ip[4], ip[5], ip[6], ip[7],
                  ip[8], ip[9], ip[10], ip[11],ip[12], ip[13], ip[14], ip[15]);
              this.host = sb.toString();
              f.close();

          } else {
              // not an IPV6 literal
              // need to check for *

              int colon = hoststr.indexOf(':');
              if (colon != -1 && hoststr.length() > colon) {
                  host = hoststr.substring(0,colon);
                  portstr = hoststr.substring(colon+1);
              } else  {
                  host = colon == -1 ? hoststr : hoststr.substring(0, colon);
              }
              if (host.startsWith("*")) {
                  // wildcard
                  this.wildcardHost = true;
                  if (host.equals("*")) {
                      host = "";
                  } else if (host.startsWith("*.")) {
                      host = toLowerHost(host.substring(1));
                  } else {
                      throw new IllegalArgumentException("invalid host wildcard specification");
                  }
              } else {
                  // check if ipv4 or hostname
                  int last = host.lastIndexOf('.');
                  if (last == -1 || host.length() == 1) {
                      // hostname with no '.', kept as it is
                      this.host = host;
                  } else {
                    boolean digit = true;
                    int len = host.length();
                    for (int i=last+1; i<len; i++) {
                        char c = host.charAt(i);
                        if (c < '0' || c > '9') {
                            digit = false;
                            break;
                        }
                    }
                    this.ipLiteral = digit;
                    this.ipv4 = digit;
                    if (digit) {
                        byte[] ip = IpAddressParser.parseIpv4(host);
                        if (ip == null)
                          throw new IllegalArgumentException("illegal IPv4 address");

                        StringBuilder sb = new StringBuilder();
                        Formatter f = new Formatter(sb, Locale.US);
                        f.format("%d.%d.%d.%d", ip[0], ip[1], ip[2], ip[3]);
                        this.host = sb.toString();
                        f.close();
                    } else {
                        this.host = toLowerHost(host);
                    }
                  }
              }

          }

          try {
            portRange = parsePorts(portstr);
          } catch (Exception e) {
            throw new IllegalArgumentException("invalid port range: "+portstr);
          }
      }

      private static String toLowerHost(String hoststr) {
          return (hoststr.toLowerCase ());
      }

      public boolean isIpLiteral() {
          return ipLiteral;
      }

      public boolean isIpv4() {
          return ipv4;
      }

      public boolean isIpv6() {
          return ipv6;
      }

      public String getHost() {
          return host;
      }

      public int[] getPortRange() {
          return portRange;
      }

      public boolean isWildcard() {
          return wildcardHost;
      }

      private int[] defaultPorts() {
          if (scheme.equals("http")) {
              return HTTP_PORTS;
          } else if (scheme.equals("https")) {
              return HTTPS_PORTS;
          } else {
              return NO_PORTS;
          }
      }

      private int[] parsePorts(String ports) {
          if (ports == null || ports.equals("")) {
              return defaultPorts();
          }

          if (ports.equals("*")) {
              return new int[] {MIN_PORT, MAX_PORT};
          }

          try {
              int dash = ports.indexOf('-');
              if (dash == -1) {
                  int port = Integer.parseInt(ports);
                  return new int[] {port, port};
              } else {
                  String first = ports.substring(0, dash);
                  String last = ports.substring(dash+1);

                  int f, l;
                  if (first.equals("")) {
                      f = MIN_PORT;
                  } else {
                      f = Integer.parseInt(first);
                  }
                  if (last.equals("")) {
                      l = MAX_PORT;
                  } else {
                      l = Integer.parseInt(last);
                  }
                  if (f < 0 || l < 0 || l < f) {
                      throw new IllegalArgumentException("invalid port range");
                  }
                  return new int[] {f, l};
              }
          } catch (IllegalArgumentException e) {
              throw e;
          }
      }


  }
}

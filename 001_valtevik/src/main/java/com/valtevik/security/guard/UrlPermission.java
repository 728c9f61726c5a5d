package com.valtevik.security.guard;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * A permission representing access to a target URL via a set of HTTP
 * methods and request headers.
 *
 * Significant URL attributes, such as protocol, host and path are studied to
 * imply the permission.
 */
@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public final class UrlPermission extends java.security.Permission {

  private static final long serialVersionUID = -2702463814894478682L;

  transient private String scheme;
  transient private String url;
  transient private String path;
  transient private List<String> methods;
  transient private List<String> urlActions;
  transient private HostPattern hostPattern;

  /**
   * Only this field and the permission name are non-transient; every other field is derived from
   * them by parseActions.
   */
  private String actions;

  /*
   * Only tested in implies, where it has no effect.
   */
  private boolean strict;

  /**
   * Constructs a permission with a URL and HTTP request methods and headers.
   *
   * @param url A URL string of the form scheme://authority/path or scheme:{@code *}.
   * @param actions A string of the form {@literal method-list}[:{@literal headers-list}].
   * The method list is a comma separated set of HTTP request method names. The
   * headers-list is a comma separated set of HTTP request header field names.
   * An entry of {@code "*"} means any method or header.
   */
  public UrlPermission(String url, String actions) {
    super(url);
    parseActions(actions);
  }

  private void parseActions(String actions) {
    // Runs first, so a malformed URL throws before the actions string is examined.
    parseTarget(getName());  // sets scheme, url, path and host pattern
    int c1 = actions.indexOf(':');
    String a1, a2;
    // More than one colon is rejected, so "GET:a:b" throws. One colon separates methods from
    // headers, and no colon means an empty header list.
    if (actions.lastIndexOf(':') != c1) {
      throw new IllegalArgumentException("invalid actions string");
    }

    if (c1 == -1) {
      a1 = actions;
      a2 = "";
    } else {
      a1 = actions.substring(0, c1);
      a2 = actions.substring(c1 + 1);
    }

    List<String> l1 = parseMethodList(a1);
    // Sorting gives one canonical order: "post,get" and "GET,POST" both become [GET, POST]. "*"
    // sorts before names made of letters and digits, so in such lists a wildcard entry sits at
    // index 0, where implies looks for it.
    Collections.sort(l1);
    methods = Collections.unmodifiableList(l1);

    List<String> l2 = parseUrlList(a2);
    Collections.sort(l2);
    urlActions = Collections.unmodifiableList(l2);
    // getActions, equals and hashCode all use this canonical string, so lists that differ only in
    // order or method letter case compare equal.
    this.actions = buildActions();
  }

  /**
   * Constructs a permission with a URL only. The HTTP method and headers are
   * assumed to be wildcards.
   *
   * @param url A URL string in the form: scheme://authority/path
   */
  public UrlPermission(String url) {
    this(url, "*:*");
  }

  /**
   * Returns the permitted request methods and headers: the sorted, comma
   * separated methods, a colon, and the sorted, comma separated headers.
   */
  @Override
  public String getActions() {
    return actions;
  }

  /**
   * Returns true if this object is "implied" by {@code p}, false otherwise.
   *
   * <p> {@code this.implies(p)} is {@code true} if the methods of
   * {@code p} are a subset of the methods of this object, the request headers
   * of {@code p} are a subset of the request headers of this object, the scheme
   * of {@code p} equals the scheme of this object, and the host and path of
   * {@code p} are "implied" by the host and path of this object.
   *
   * Host matching takes into account any port number included in the host
   * specification. If no port number is specified and the scheme is http, then
   * port 80 is assumed. If no port number is specified and the scheme is https
   * port 443 is assumed.
   *
   * @param permission the {@code Permission} object to check.
   * @return {@code true} if {@code permission} is "implied" by this object,
   * {@code false} otherwise.
   */
  @Override
  public boolean implies(Permission permission) {
    if (strict) {
      if ("java.net.URLPermissions".equals(permission.getClass().getName())) {
        // no special handling
      }
    }
    // Only another UrlPermission can be implied; any other Permission type yields false.
    if (!(permission instanceof UrlPermission)) {
      return false;
    }
    UrlPermission that = (UrlPermission) permission;
    // check methods
    if (methods.isEmpty() || !methods.get(0).equals("*")) {
      // Reached only when this permission's first method is not "*"; the other's sorted methods
      // must then appear as a contiguous run within this sorted list.
      if (Collections.indexOfSubList(methods, that.methods) == -1) {
        return false;
      }
    }
    // check URLs
    if (urlActions.isEmpty() && !that.urlActions.isEmpty()) {
      // An empty header list implies only permissions that also have an empty header list.
      return false;
    }
    // check urlActions
    if (!urlActions.isEmpty()) {
      if (!urlActions.get(0).equals("*")) {
        if (Collections.indexOfSubList(urlActions, that.urlActions) == -1) {
          return false;
        }
      }
    }
    if (!scheme.equals(that.scheme)) {
      return false;
    }
    if (url.equals("*")) {
      // A scheme:* target implies every permission of the same scheme, whatever its host or path.
      return true; //we know that.scheme == this.scheme
    }
    // Host and port are checked before the path; see HostPattern.matches.
    if (!hostPattern.matches(that.hostPattern)) {
      return false;
    }
    // check paths
    if (this.path == null) {
      // A null path comes only from a scheme:* target, so it matches only another scheme:* target.
      return that.path == null;
    }

    if (that.path == null) {
      return false;
    }

    if (this.path.endsWith("/-")) {
      // Drop only the '-' and keep the slash: "/a/-" gives prefix "/a/", which implies "/a/b" and
      // "/a/b/c" but not "/a" itself.
      String prefix = path.substring(0, path.length() - 1);
      return that.path.startsWith(prefix);
    }
    if (this.path.endsWith("/*")) {
      String prefix = this.path.substring(0,
          this.path.length() - 1);
      if (!that.path.startsWith(prefix)) {
        return false;
      }
      String suffix = that.path.substring(prefix.length());
      if (suffix.indexOf('/') != -1) {
        return false;
      }
      if (suffix.equals("-")) {
        return false;
      }
      return true;
    }
    // Without a trailing wildcard the paths must be exactly equal, case included; "" (no path) and
    // "/" differ.
    return this.path.equals(that.path);
  }

  /**
   * Checks two UrlPermission objects for equality. Checks that {@code that}
   * object is an instance of UrlPermission, and has the same scheme, host, port,
   * methods, request headers, and path as this object.
   *
   * @param o the object to test equality with.
   * @return true if {@code that} is a UrlPermission, and has the same scheme,
   * host, port, methods, headers, and path as this object.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UrlPermission)) {
      return false;
    }
    UrlPermission that = (UrlPermission) o;
    if (!this.scheme.equals(that.scheme)) {
      return false;
    }
    // Compares the canonical actions string, so method and header order does not matter. The URL
    // text itself is never compared, only scheme, actions, host pattern and path.
    if (!this.getActions().equals(that.getActions())) {
      return false;
    }
    if (!this.hostPattern.sameAs(that.hostPattern)) {
      return false;
    }
    if (this.path != null) {
      return this.path.equals(that.path);
    } else {
      return that.path == null;
    }
  }

  /**
   * Returns a hashcode calculated from the hashcodes of the actions, scheme,
   * host pattern and path of this object.
   *
   * @return a hashcode for this permission.
   */
  @Override
  public int hashCode() {
    // Every value hashed here is one that equals compares, so equal permissions hash alike.
    return this.getActions().hashCode()
            + scheme.hashCode()
            + hostPattern.hashCode()
            + (path == null ? 0 : path.hashCode());
  }

  // +++++++++++++ private/std methods +++++++++++++++++++++++++++++++++++++++++
  private List<String> parseMethodList(String list) {
    // Splits on commas and upper-cases ASCII letters: "get,,post" gives [GET, POST]. Empty entries
    // are dropped, and a space or tab anywhere throws.
    List<String> l = new ArrayList<>();
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < list.length(); i++) {
      char c = list.charAt(i);
      if (c == ',') {
        String s = b.toString();
        if (s.length() > 0) {
          l.add(s);
        }
        b = new StringBuilder();
      } else if (c == ' ' || c == '\t') {
        throw new java.lang.IllegalArgumentException("white space not allowed");
      } else if (c >= 'a' && c <= 'z') {
        c += 'A' - 'a';
        b.append(c);
      } else {
        b.append(c);
      }
    }
    if (b.length() > 0) {
      l.add(b.toString());
    }
    return l;
  }

  private List<String> parseUrlList(String list) {
    // Splits on commas and capitalizes each hyphen-separated word: "content-type,accept" gives
    // [Content-Type, Accept]. Only a lowercase letter at the start of a word changes; other
    // letters keep their case.
    List<String> l = new ArrayList<>();
    StringBuilder b = new StringBuilder();
    boolean inHeader = true; // start inHeader - uppercase normal case
    for (int i = 0; i < list.length(); i++) {
      char c = list.charAt(i);
      if (c >= 'a' && c <= 'z') {
        if (inHeader) {
          c += 'A' - 'a';
          inHeader = false;
        }
        b.append(c);
      } else if (c == ' ' || c == '\t') {
        throw new java.lang.IllegalArgumentException("white space not allowed");
      } else if (c == '-') {
        inHeader = true;
        b.append(c);
      } else if (c == ',') {
        String s = b.toString();
        if (s.length() > 0) {
          l.add(s);
        }
        b = new StringBuilder();
        inHeader = true;
      } else {
        b.append(c);
        // A digit or other character at the start of a word stops the following letter from being
        // capitalized: "x-1abc" gives "X-1abc".
        inHeader = false;
      }
    }
    if (b.length() > 0) {
      l.add(b.toString());
    }
    return l;
  }

  private void parseTarget(String url) {
    int ulen = url.length();
    int c1 = url.indexOf(':');

    // A name with no colon, or with nothing after its first colon, throws.
    if (c1 == -1 || c1 + 1 == ulen) {
      throw new java.lang.IllegalArgumentException("invalid URL string");
    }

    this.scheme = url.substring(0, c1).toLowerCase();
    this.url = url.substring(c1 + 1);
    // this.url does not contain the scheme

    if (!this.url.startsWith("//")) {
      // Without "//" the only accepted form is scheme:*, which leaves path null and uses host
      // pattern "*".
      if (!this.url.equals("*")) {
        throw new java.lang.IllegalArgumentException("invalid URL string");
      } else {
        this.hostPattern = new HostPattern(this.scheme, "*");
        return;
      }
    }
    String authpath = this.url.substring(2);
    int c2 = authpath.indexOf('/');
    String auth;
    // An authority with no slash after it gets path "", which is distinct from "/".
    if (c2 == -1) {
      this.path = "";
      auth = authpath;
    } else {
      auth = authpath.substring(0, c2);
      this.path = authpath.substring(c2);
    }
    this.hostPattern = new HostPattern(this.scheme, auth.toLowerCase());
  }

  /**
   * Always emits the colon, even with no headers: methods [GET] and no headers give "GET:".
   */
  private String buildActions() {
    StringBuilder b = new StringBuilder();
    Iterator<String> it = methods.iterator();
    while (it.hasNext()) {
      String s = it.next();
      b.append(s);
      if (it.hasNext()) {
        b.append(',');
      }
    }
    b.append(":");
    it = urlActions.iterator();
    while (it.hasNext()) {
      String s = it.next();
      b.append(s);
      if (it.hasNext()) {
        b.append(',');
      }
    }
    return b.toString();
  }

  private void readObject(ObjectInputStream s)
          throws IOException, ClassNotFoundException {
    restoreFromStream(s);
  }

  /**
   * Rebuilds the transient state from the serialized actions field and restores strict.
   */
  private void restoreFromStream(ObjectInputStream s)
          throws IOException, ClassNotFoundException {
    ObjectInputStream.GetField gf = s.readFields();
    String actions = (String) gf.get("actions", null);
    strict = gf.get("strict", false);
    parseActions(actions);
  }

  /**
   * Parsed host, port range and address kind of a URL authority.
   */
  private static class HostSpec {

    String host;
    String scheme;
    int[] ports;
    boolean wildcard;
    boolean ipAddress;
    boolean ipv6;
    boolean ipv4;

    /**
     * Scheme and the IPv4/IPv6 flags are not compared.
     */
    boolean sameHost(HostSpec that) {
      return this.host.equals(that.host)
              && this.ports[0] == that.ports[0]
              && this.ports[1] == that.ports[1]
              && this.wildcard == that.wildcard
              && this.ipAddress == that.ipAddress;
    }

    @Override
    public int hashCode() {
      return this.host.hashCode()
              + this.ports[0]
              + this.ports[1];
    }

    static final int MIN_PORT = 0;
    static final int MAX_PORT = 65535;

    static final int DEFAULT_PORT_MARK = -32;

    /**
     * Ports used when none is given: http means 80 only, https 443 only. Any other scheme gets
     * {-1, -1}, which matchesPorts treats as any port.
     */
    static final int[] HTTP_PORTS = {80, 80};
    static final int[] HTTPS_PORTS = {443, 443};
    static final int[] NO_PORTS = {-1, -1};

    HostSpec(String scheme, String hostport) {
      String host;
      String portstr = null;

      this.scheme = scheme;
      if (hostport.charAt(0) == '[') {
        this.ipAddress = true;
        this.ipv6 = true;
        // ipv6 literal
        int rb = hostport.indexOf(']');
        if (rb == -1) {
          throw new java.lang.IllegalArgumentException(
                  "invalid IPv6 address: " + hostport);
        }
        // The text between the brackets; a port is taken from after the first colon past ']'.
        host = hostport.substring(1, rb);
        int sep = hostport.indexOf(':', rb + 1);
        if (sep != -1 && hostport.length() > sep) {
          portstr = hostport.substring(sep + 1);
        }

        byte[] ip = IpAddresses.parseIpv6Address(host);
        if (ip == null) {
          throw new java.lang.IllegalArgumentException(
                  "illegal IPv6 address");
        }
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb, Locale.US);
        // Writing every byte as two hex digits gives one spelling per address, so "[::1]" and
        // "[0:0::1]" both become "0000:0000:0000:0000:0000:0000:0000:0001".
        f.format("%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x:%02x%02x",
                ip[0], ip[1], ip[2], ip[3], ip[4], ip[5], ip[6], ip[7],
                ip[8], ip[9], ip[10], ip[11], ip[12], ip[13], ip[14], ip[15]);
        this.host = sb.toString();
        f.close();
      } else {
        int sep = hostport.indexOf(':');
        // A trailing colon gives an empty port string, which parsePortRange treats like no port.
        if (sep != -1 && hostport.length() > sep) {
          host = hostport.substring(0, sep);
          portstr = hostport.substring(sep + 1);
        } else if (sep == -1) {
          host = hostport;
        } else {
          host = hostport.substring(0, sep);
        }
        // "*" matches any host. "*.foo.test" keeps its leading dot, so it matches "a.foo.test" but
        // not "xfoo.test" or "foo.test" itself. Any other use of '*' throws.
        if (host.startsWith("*")) {
          wildcard = true;
          if (host.equals("*")) {
            host = "";
          } else if (host.startsWith("*.")) {
            host = toLowerCaseHost(host.substring(1));
          } else {
            throw new java.lang.IllegalArgumentException(
                    "invalid host wildcard specification");
          }
        } else {
          // A name whose last dot-separated label is all digits is taken as IPv4 and must parse as
          // one, so "host.1" throws rather than being kept as a name.
          int last = host.lastIndexOf('.');
          if (last == -1 || host.length() <= 1) {
            ipAddress = false;
            ipv4 = false;
          } else {
            boolean digit = true;
            int len = host.length();
            for (int i = last + 1; i < len; i++) {
              char c = host.charAt(i);
              if (c < 0x30 || c > 0x39) {
                digit = false;
                break;
              }
            }
            // if ends with a digit then assume IPv4 literal
            ipAddress = digit;
            ipv4 = digit;
            if (digit) {
              byte[] ip = IpAddresses.parseIpv4Address(host);
              if (ip == null) {
                throw new java.lang.IllegalArgumentException("illegal IPv4 address");
              }
              // convert back to string, to normalize
              StringBuilder sb = new StringBuilder();
              Formatter f = new Formatter(sb, Locale.US);
              f.format("%d.%d.%d.%d", ip[0], ip[1], ip[2], ip[3]);
              host = sb.toString();
              f.close();
            } else {
              host = toLowerCaseHost(host);
            }
          }
        }
        this.host = host;
      }
      // parsePortRange throws for a malformed or reversed range; this catch turns any failure into
      // an IllegalArgumentException naming the port text.
      try {
        this.ports = parsePortRange(portstr);
      } catch (Exception e) {
        throw new java.lang.IllegalArgumentException("invalid port range: " + portstr);
      }
    }

    private static String toLowerCaseHost(String host) {
      return host.toLowerCase();
    }

    public boolean isIpAddress() {
      return this.ipAddress;
    }

    public boolean isIpv4() {
      return this.ipv4;
    }

    public boolean isIpv6() {
      return this.ipv6;
    }

    public String getHost() {
      return this.host;
    }

    public int[] getPorts() {
      return this.ports;
    }

    public boolean isWildcard() {
      return this.wildcard;
    }

    private int[] defaultPorts() {

      if (scheme.equals("http")) {
        return HTTP_PORTS;
      } else if (scheme.equals("https")) {
        return HTTPS_PORTS;
      }
      return NO_PORTS;
    }

    // This returns an array with two elements. The first indicates the
    // "low" end of the range. The second indicates the "high" end.
    // If the port string is of the form n-m then low=n and high=m.
    // If the form is n then low=n, high=n
    // If the form is n- then low=n, high=MAX_PORT
    // If the form is -m then low=0, high=m
    // If the form is - then low=0, high=MAX_PORT
    // Invalid ranges throw an IllegalArgumentException.
    private int[] parsePortRange(String ports) {
      if (ports == null || ports.equals("")) {
        // no ports specified. Use default for scheme
        return defaultPorts();
      } else if (ports.equals("*")) {
        // all ports specified
        int[] v = {MIN_PORT, MAX_PORT};
        return v;
      }

      try {
        int n = ports.indexOf('-');
        if (n == -1) {
          int p = Integer.parseInt(ports);
          int[] v = {p, p};
          return v;
        }
        String low = ports.substring(0, n);
        String high = ports.substring(n + 1);
        int l, h;
        if (low.equals("")) {
          l = MIN_PORT;
        } else {
          l = Integer.parseInt(low);
        }
        if (high.equals("")) {
          h = MAX_PORT;
        } else {
          h = Integer.parseInt(high);
        }
        // A negative end or a reversed range such as "90-80" is rejected.
        if (l < 0 || h < 0 || h < l) {
          throw new IllegalArgumentException("invalid port range");
        }
        int[] v = {l, h};
        return v;

      } catch (IllegalArgumentException e) {
        // NumberFormatException is an IllegalArgumentException, so a port like "8x" is rejected
        // too.
        throw e;
      }
    }
  } // end HostSpec

  static class HostPattern {

    HostSpec hostSpec;

    HostPattern(String scheme, String host) {
      // Any user info before the first '@' is dropped; only host and port take part in matching.
      int at = host.indexOf('@');
      if (at == -1) {
        hostSpec = new HostSpec(scheme, host);
      } else {
        hostSpec = new HostSpec(scheme, host.substring(at + 1));
      }
    }

    boolean matches(HostPattern that) {

      if (this.matchesHost(that)) {
        if (this.matchesPorts(that)) {
          return true;
        }
      }
      return false;
    }

    private boolean matchesHost(HostPattern that) {
      String thishost = hostSpec.getHost();
      String thathost = that.hostSpec.getHost();
      // An empty wildcard host ("*") implies every host, and a specific pattern never implies "*".
      if (hostSpec.isWildcard() && thishost.equals("")) {
        return true;
      } else if (that.hostSpec.isWildcard() && thathost.equals("")) {
        return false;
      } else if (thishost.equals(thathost)) {
        return true;
      } else if (hostSpec.isWildcard()) {
        // Suffix match against the stored ".foo.test" form.
        return thathost.endsWith(thishost);
      }
      return false;
    }

    private boolean matchesPorts(HostPattern that) {
      int[] thisports = hostSpec.getPorts();
      int[] thatports = that.hostSpec.getPorts();
      if (thisports[0] == -1) {
        return true;
      } else if (thisports[0] <= thatports[0]
              && thisports[1] >= thatports[1]) {
        return true;
      }
      return false;
    }

    boolean sameAs(HostPattern p) {
      return this.hostSpec.sameHost(p.hostSpec);
    }

    @Override
    public int hashCode() {
      return this.hostSpec.hashCode();
    }
  } // end HostPattern

}//class

package com.valtevik.util;

import com.valtevik.fileio.StreamUtils;
import com.valtevik.fileio.UrlCodec;
import com.valtevik.core.registry.ComponentRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownServiceException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * URL utility class.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED,
    methods = SkipLevel.PUBLIC)
public class URLUtil {

  /**
   * Constant used to put the URL customizers provider in the component registry.
   */
  private final static String customizerProviderKey = "RELATIVE_REFERENCE_CUSTOMIZERS_PROVIDER";

  /**
   * Url resolver.
   */
  private static UrlResolver urlHandler;

  /**
   * List of URL scheme prefixes that are treated as known schemes.
   */
  public static final String[] opaqueSchemePrefixes = new String[] {

  "aaa://", "aaas://", "acap://", "cap://", "cid:", "crid://", "data:", "dav:", "dict://", "dns://",
      "fax:", "go://", "gopher://", "h323:", "icap://", "im:", "imap://", "info:", "ipp://",
      "iris:", "iris.beep:", "iris.xpc:", "iris.xpcs:", "iris.lwz:", "javascript:", "ldap://",
      "mailto:", "mid:", "modem:", "msrp://", "msrps://", "mtqp://" };

  /**
   * Shared by every caller. When set, it is asked first for connections. A null result from it
   * falls back to URL.openConnection().
   */
  private static UrlConnectionFactory connectionFactory;

  private static final int DEFAULT_HTTP_PORT = 80;

  private static final int DEFAULT_HTTPS_PORT = 443;

  /**
   * Gets the last segment of the given URL.
   * 
   * @param url The given URL
   * @return the last segment of <code>url</code>
   */
  public static String getLastSegment(URL url) {
    String[] pathAndLastSegment = splitUrl(url);
    if (pathAndLastSegment != null) {
      return pathAndLastSegment[1];
    } else {
      return "";
    }
  }

  /**
   * Splits a URL into path and last segment.
   * 
   * @param url The URL to split
   * @return The path (<code>i=0</code>) and the last segment (<code>i=1</code>).
   */
  public static String[] splitUrl(URL url) {
    if (url == null) {
      return null;
    }

    String urlString = url.toString();
    String[] ret = null;
    int lastSlashPos = urlString.lastIndexOf('/');
    if ("".equals(url.getPath()) || lastSlashPos + 1 == urlString.length()) {
      // we have to create default /index.html
      try {
        url = new URL(url, "index.html");
        urlString = url.toString();
        lastSlashPos = urlString.lastIndexOf('/');
      } catch (MalformedURLException e) {
      }
    }
    // Only the last segment has query and fragment removed. The first part keeps everything up to
    // and including the last '/'.
    if (lastSlashPos != -1) {
      ret = new String[2];
      ret[0] = urlString.substring(0, lastSlashPos + 1);
      ret[1] = urlString.substring(lastSlashPos + 1);
      ret[1] = stripQueryAndFragment(ret[1]);
    } else {
      // With no '/' in the string, the whole path becomes the last segment and the first part is
      // "". If the path is empty too, the result is null.
      String urlPath = url.getPath();
      if(urlPath != null && !urlPath.isEmpty()) {
        ret = new String[2];
        ret[0] = "";
        ret[1] = stripQueryAndFragment(urlPath);
      }
    }
    return ret;
  }

  /**
   * Splits a path similar to {@link #splitUrl(URL)} but in pure text mode (it does not transform
   * in URLs).
   * 
   * @param s Path to split.
   * @return The split path.
   */
  public static String[] splitPath(String s) {
    if (s == null) {
      return null;
    }
    s = stripQueryAndFragment(s);
    int indx = s.lastIndexOf('/');
    // '\' is used only when the string has no '/' at all.
    if (indx == -1) {
      indx = s.lastIndexOf('\\');
    }
    String[] r = new String[2];
    if (indx != -1) {
      r[0] = s.substring(0, indx + 1);
      r[1] = s.substring(indx + 1);
    } else {
      // Without a separator the whole text goes in the first element and the second is "". This is
      // the opposite of splitUrl. "a/b.xml" gives "a/" and "b.xml".
      r[0] = s;
      r[1] = "";
    }
    return r;
  }

  /**
   * Removes the password from the URL.
   * 
   * @param url The url to strip.
   * @return The URl without the password.
   */
  public static URL stripPassword(URL url) {
    String userName = getUserName(url.getUserInfo());
    try {
      return withCredentials(url, userName, null, false);
    } catch (MalformedURLException e) {
    }
    return null;
  }

  /**
   * Creates a String that is safe to be displayed to the user. The password from the User info part
   * of the URL (if any) will be stripped out.
   * 
   * @param url The url to display
   * @return The String representation of the url, where the password has been removed.
   */
  public static String toDisplayString(URL url) {
    String result = null;

    if (url != null) {
      String protocol = url.getProtocol();
      if (protocol.equals("file")) {
        // File URLs are shown as local paths with query and fragment removed. Data URLs are cut to
        // 100 characters plus "...".
        result = toLocalFileSafe(url, true, true, true).toString();
      } else if (protocol.equals("data")) {
        result = url.toExternalForm();
        // Cut off the data content.
        if (result.length() > 100) {
          result = result.substring(0, 100) + "...";
        }
      } else {
        // Other URLs keep the user name but lose the password, and are shown percent-decoded. The
        // result is null if the URL cannot be rebuilt.
        URL urlWithoutPassUrl = stripPassword(url);
        if (urlWithoutPassUrl != null) {
          result = decodePercent(urlWithoutPassUrl.toString());
        }
      }
    }
    return result;
  }

  /**
   * Convert the URL text to a readable string.
   * 
   * @param text The URL text.
   * @return The readable string.
   */
  public static String toDisplayStringFromText(String text) {
    String result = text;

    if (text != null) {
      try {
        result = toDisplayString(new URL(text));
      } catch (MalformedURLException e) {
        // The text was not an URL
      }
    }

    return result;
  }

  /**
   * Gets the name of the file.
   * 
   * @param url The tile URL.
   * @return The file name.
   */
  public static String getFileNameOf(String url) {
    return getFileName(url, true);
  }
  
  /**
   * Gets the file name from the URL.
   * 
   * @param url The URL to process.
   * @param stripQuery <code>true</code> if the query and the fragment must be removed,
   * <code>false</code> to keep the fragment.
   * @return The file name.
   */
  public static String getFileName(String url, boolean stripQuery) {
    String name = null;
    if (url == null) {
      return "";
    }
    if (stripQuery) {
      name = stripQueryAndFragment(url);
      name = lastPathSegment(name);
    } else {
      String anchorPart = "";
      name = url;
      // The fragment is cut off before the last segment is taken, so a '/' inside it is ignored.
      // "a/b.xml#x/y" gives "b.xml#x/y". The query is not removed in this branch.
      int anchorIndex = url.lastIndexOf('#');
      if (anchorIndex != -1) {
        // Cut off the anchor
        name = url.substring(0, anchorIndex);
        anchorPart = url.substring(anchorIndex);
      }
      name = lastPathSegment(name) + anchorPart;
    }
    return name == null ? "" : name;
  }

  /**
   * Get the text after the last '/' or '\'.
   * 
   * @param url The url text
   * @return The part after the last '/' or '\'.
   */
  private static String lastPathSegment(String url) {
    int indx = url.lastIndexOf('/');
    int indx2 = url.lastIndexOf('\\');
    indx = indx > indx2 ? indx : indx2;
    if (indx != -1) {
      return url.substring(indx + 1);
    } else {
      return url;
    }
  }

  /**
   * Append extension to the last segment.
   * 
   * @param url The URL.
   * @param extension The extension.
   * @return The modified URL.
   */
  public static URL appendExtension(URL url, String extension) {
    String u = url.toString();

    
    int indx = u.lastIndexOf('/');
    if(indx == -1) {
      indx = 0;
    }
    // The extension is appended only when no '.' comes after the last '/'. An empty extension or
    // an unparsable result returns the URL unchanged.
    int dotIndex = u.lastIndexOf('.');
    // test if a dot exist after last slash
    if (dotIndex < indx) {

      if (!"".equals(extension)) {
        u += "." + extension;
      }
    }
    
    try {
      url = new URL(u);
    } catch (MalformedURLException e) {

    }
    return url;
  }

  /**
   * Returns a copy of the given file where we append the extension only if the file doesn't have an
   * extension yet.
   * 
   * @param f The file.
   * @param extension The extension which will be appended to the given file if the file doesn't
   * have an extension yet.
   * @return The processed file.
   */
  public static File withExtension(File f, String extension) {
    String path = f.getAbsolutePath();
    // Only the file name is checked, so dots in parent folders do not count.
    if (!f.getName().contains(".")) {
      path = path + "." + extension;
    }
    return new File(path);
  }

  /**
   * Strip the file extension from an URL.
   * 
   * @param url The URL.
   * @return The modified URL.
   */
  public static String stripExtension(String url) {
    if (url != null) {
      
      int indx = url.lastIndexOf('.');
      if (indx != -1) {
        url = url.substring(0, indx);
      }
    }
    return url;
  }

  /**
   * Test if url is an UNC URL
   * 
   * @param url The URL to test.
   * @return <code>true</code> if the url is an UNC url.
   */
  public static boolean isUncUrl(URL url) {
    return url != null && url.toString().startsWith("file:////");
  }

  /**
   * Test if the file is local.
   * 
   * @param uri The file name.
   * @return <code>true</code> if a local file.
   */
  public static boolean isLocalFileName(String uri) {
    URL u = null;
    try {
      u = normalizeUrl(new URL(uri));

    } catch (MalformedURLException e) {

    }
    boolean hostEmpty = u == null || u.getHost() == null || u.getHost().isEmpty();
    return u != null && "file".equals(u.getProtocol()) && hostEmpty && !isUncUrl(u);
  }

  /**
   * Test if the URL is a local file URL.
   * 
   * @param url The file name.
   * @return <code>true</code> if a local file.
   */
  public static boolean isLocalFileUrl(URL url) {
    return url != null && "file".equals(url.getProtocol()) && !isUncUrl(url);
  }
  
  /**
   * Converts a local file URL back and forth so that the file path is canonicalized.
   * @param url The URL.
   * 
   * @return The result URL.
   */
  public static URL toCanonicalFileUrl(URL url) {
    URL result = url;
    
    try {
      if (isLocalFileUrl(url)) {
        String queryStr = url.getQuery();
        String ref = url.getRef();
        File refFile = toLocalFile(url);
        if (refFile != null) {
          StringBuilder resultingUrl = new StringBuilder();
          resultingUrl.append(fileToUrl(refFile).toExternalForm());
          // toLocalFile drops the query and the fragment, so they are appended again after the
          // canonical file URL, encoded with the flag false.
          if (queryStr != null && !queryStr.isEmpty()) {
            resultingUrl.append(normalizeUrlString (
                  "?" + queryStr, 
                  false
                ));
          }
          if (ref != null && !ref.isEmpty()) {
            resultingUrl.append(normalizeUrlString ("#" + ref, false));
          }
          
          result = new URL(resultingUrl.toString());
        }
      }
    } catch (MalformedURLException e) {
    }
    
    return result;
  }
  
  /**
   * Resolves a file name against the folder of a file URL.
   * 
   * @param url The path of URL that should be taken into account.
   * @param fileName The file name.
   * @return The canonical resolved file.
   * @throws IOException 
   */
  public static File resolveLocalFile(URL url, String fileName) throws IOException {
    // The reference might be a local file so make the absolute path.
    File file = new File(fileName);

    boolean fileurl = url == null ? false : ("file".equals(url.getProtocol()));
    // Only relative names are resolved against the folder of a file URL. Absolute names and
    // non-file URLs are resolved against the working directory.
    if (fileurl && !file.equals(file.getAbsoluteFile())) {
      String filePath = null;
      if (url != null) {
        String p = url.getPath();
        // Except on Mac and isOtherOs systems, the leading '/' of "/C:/dir/a.xml" is removed so
        // File sees "C:/dir/a.xml".
        if(p.startsWith("/") && !OperatingSystem.isMac() && !OperatingSystem.isOtherOs()) {
          p = p.substring(1);
        }
        filePath = decodePercent(new File(p).getParentFile().toString());
      }
      file = new File(filePath, fileName).getCanonicalFile();
    } else {
      file = file.getCanonicalFile();
    }
    return file;
  }
  
  /**
   * Strip the question query string or the fragment string from the given URL.
   * 
   * @param url The URL.
   * @return The modified URL.
   */
  public static String stripQueryAndFragment(String url) {
    if (url != null) {
      // Cutting at the first '?' removes the fragment too. "a.xml?x=1#f" gives "a.xml". '#' is
      // looked for only when there is no '?'.
      int indx = url.indexOf("?");
      if (indx != -1) {
        url = url.substring(0, indx);
      } else {
        indx = url.indexOf("#");
        if (indx != -1) {
          url = url.substring(0, indx);

        }
      }
    }
    return url;
  }

  /**
   * Removes the reference part of a <code>URL</code>.
   * 
   * @param url The given <code>URL</code>
   * @return The <code>URL</code> without the reference part.
   */
  public static URL stripFragment(URL url) {
    if (url != null && url.getRef() != null) {
      String urlStr = url.toString();
      int indx = urlStr.indexOf("#");
      if (indx != -1) {
        try {
          url = new URL(urlStr.substring(0, indx));
        } catch (MalformedURLException e) {
        }
      }
    }
    return url;
  }

  /**
   * Removes the query string from the URL.
   * 
   * @param url The given <code>URL</code>
   * @return The <code>URL</code> without the query part.
   */
  public static URL stripQuery(URL url) {
    if (url != null) {
      String urlStr = url.toString();
      int indx = urlStr.indexOf("?");
      if (indx != -1) {
        try {
          url = new URL(urlStr.substring(0, indx));
        } catch (MalformedURLException e) {
        }
      }
    }
    return url;
  }

  /**
   * @param spec The relative URL.
   * @return Normalize the URL specification.
   */
  public static String normalizeUrlChars(String spec) {
    return UrlCodec.normalize(spec);
  }

  /**
   * Obtain a string representation of a list of URLs. The URLs will be separated by ",". The user
   * info of the each URL will be removed.
   * 
   * @param urls The URLs.
   * @return The string representation.
   */
  public static String toUrlListString(List<URL> urls) {
    String result = null;

    if (urls != null) {
      StringBuilder buff = new StringBuilder("[");

      for (Iterator<URL> iter = urls.iterator(); iter.hasNext();) {
        URL url = iter.next();
        buff.append(clearUserInfo(url));
        if (iter.hasNext()) {
          buff.append(", ");
        }
      }

      buff.append("]");

      result = buff.toString();
    }

    return result;
  }

  /**
   * Convert the input string in to an url ot file.
   * 
   * @param name The name of the file of the url
   * @return The url of file.
   */
  public static URL toUrlOrFile(String name) {
    URL result = null;
    try {
      if (name != null) {
        result = new URL(normalizeUrlString(name, false));
      }
    } catch (MalformedURLException e) {
      // The name could be a relative file path.
      try {
        result = fileToUrl(new File(name));
      } catch (MalformedURLException e1) {
        // Could not convert the name in a file URL.
      }
    }
    return result;
  }

  /**
   * Convert the input string in to an url ot file.
   * 
   * @param fileWithStars the name of the file to convert to an url. Could contain '*' wildcards.
   * @return The url of file.
   */
  public static URL toUrlWithWildcards(String fileWithStars) {
    // '*' is escaped so the URL conversion never sees it, and it is restored in the resulting
    // external form. Returns null if the restored text no longer parses.
    if (fileWithStars.contains("*")) {
      URL resultTmpUrl = toUrlOrFile(escapeWildcard(fileWithStars));
      URL resultUrl = null;
      if (resultTmpUrl != null) {
        String unescapeWildCard = unescapeWildcard(resultTmpUrl.toExternalForm());
        try {
          resultUrl = new URL(unescapeWildCard);
        } catch (MalformedURLException e) {
        }
      }

      return resultUrl;
    }

    return toUrlOrFile(fileWithStars);
  }

  /**
   * <p>
   * Removes Wildcard escape character.
   * </p>
   * Can be used when all '*' where escaped.
   * 
   * @param url The URL to convert.
   * @return The converted URL.
   */
  static String unescapeWildcard(String url) {

    // Runs the replacements in reverse order from escapeWildcard. "_0" goes first, so an escaped
    // "_1" followed by a literal '0' is not read as '*'.
    String res = url.replace("_0", "*");
    res = res.replace("_1", "_");
    return res;
  }

  /**
   * Escape the '*' wildcard.
   * 
   * @param url The URL to convert.
   * @return The converted URL.
   */
  static String escapeWildcard(String url) {
    // '_' must be escaped before '*', so an escaped '*' ("_0") cannot be confused with a literal
    // "_0". "a_0*" becomes "a_10_0", and unescapeWildcard turns it back into "a_0*".
    String res = url.replace("_", "_1");

    res = res.replace("*", "_0");
    return res;
  }

  /**
   * Checks to see if a char is valid to be included in a path. Basically, any char except the ':',
   * '@', '/', '?' or '#'.
   * 
   * @param c The character to test.
   * @return <code>true</code> if the character can be included in a path, <code>false</code>
   * otherwise.
   */
  public static boolean isPathChar(char c) {
    switch (c) {
    case ':':
    case '@':
    case '/':
    case '?':
    case '#':
      return false;
    }
    return true;
  }

  /**
   * Methods for working with the URL arguments.
   * 
   * @param url The URL to parse.
   * @return The URL parameters.
   * @throws MalformedURLException
   */
  public static UrlParameters parseParams(URL url) throws MalformedURLException {
    return new UrlParameters(url);
  }

  /**
   * Gets the value of the required parameter, or null if no such parameter exists.
   * 
   * @param url The URL to get the parameter from.
   * @param parameter Parameter to query for.
   * @return String value or null if no such parameter exists.
   */
  public static String getUrlParameter(URL url, String parameter) {
    try {
      UrlParameters params = parseParams(url);
      if (params == null) {
        return null;
      }
      LinkedHashMap<String, String> parameterMap = params.getParameterMap();
      if (parameterMap == null) {
        return null;
      }
      // URLDecoder also turns '+' into a space. A missing parameter gives null.
      return decodeUrl(parameterMap.get(parameter));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Get the archive file of a ZIP URL if it exists.
   * 
   * @param u The URL to process.
   * @return The archive file, or <code>null</code> if the URL was not a ZIP URL of a local file.
   */
  public static File getZipArchiveFile(URL u) {
    File archive = null;
    if ("zip".equals(u.getProtocol())) {
      String path = u.getPath();
      URL zipFileUrl;
      try {
        // The path of a zip URL holds the inner archive URL in percent-encoded form. Only inner
        // file URLs yield a local archive.
        zipFileUrl = new URL(decodePercent(path));
        if ("file".equals(zipFileUrl.getProtocol())) {
          // file name can contains '!' or ':'
          archive = findArchiveFile(zipFileUrl.getFile());
        }
      } catch (MalformedURLException e) {
      }
    }
    return archive;
  }

  /**
   * Find archive file: the first existing ancestor, or the entry below it if its name ends with '!'.
   * 
   * @param fn The file name.
   * @return The archive.
   */
  public static File findArchiveFile(String fn) {
    File archive = null;
    File file = new File(fn);
    File parent = file.getParentFile();
    // Climbs to the first ancestor that exists. For "/d/a.zip!/x/y" with "/d" existing, file ends
    // as "/d/a.zip!".
    while (parent != null && !parent.exists()) {
      file = parent;
      parent = parent.getParentFile();
    }
    if (parent != null) {
      String name = file.getName();

      // A trailing '!' marks the archive entry, so "/d/a.zip!" gives "/d/a.zip". Otherwise the
      // existing ancestor itself is returned.
      if (file.getName().endsWith("!")) {
        String fileName = name.substring(0, name.length() - 1);
        archive = new File(parent, fileName);
      } else {
        archive = parent;
      }
    }
    return archive;
  }

  /**
   * If url has the same host as zipFileUrl and no user info, then copy the user info from zipFileUrl.
   * 
   * @param zipFileUrl The URL to copy user info from.
   * @param url The URL.
   * @return The url with user info applied.
   */
  public static URL applyUserInfo(URL zipFileUrl, URL url) {
    if (EqualityUtil.isEqual(url.getHost(), zipFileUrl.getHost())
        && (getUserInfo(url.toString()) == null)) {
      String userinfo = getUserInfo(zipFileUrl.toString());
      if (userinfo != null) {
        String userName = getUserName(userinfo);
        // getPassword returns "" and not null for non-null user info, so toCharArray cannot fail
        // here.
        String password = getPassword(userinfo);
        try {
          url = withCredentials(url, userName, password.toCharArray(), false);
        } catch (MalformedURLException e) {
        }
      }
    }
    return url;
  }

  /**
   * If <code>srcUrl</code> has a reference part and <code>urlWithoutRef</code> hasn't then copy
   * reference part.
   * 
   * @param srcUrl The source URL.
   * @param urlWithoutRef The URL without the reference.
   * @return The URL with the reference.
   */
  public static URL copyFragment(URL srcUrl, URL urlWithoutRef) {
    if ((srcUrl.getRef() != null) && (urlWithoutRef.getRef() == null)) {
      String ref = srcUrl.getRef();
      try {
        urlWithoutRef = new URL(urlWithoutRef.toExternalForm() + "#" + ref);
      } catch (MalformedURLException e) {
      }
    }
    return urlWithoutRef;
  }

  /**
   * Converts the given list of URLs into a single String containing relative paths to the given
   * URL. The relative paths will be delimited using a space character.
   * 
   * @param urls The URLs to relativize.
   * @param base The base URL that will be used to make the urls relative.
   * @return The String representation of the relative URL.
   */
  public static String relativizeAll(List<URL> urls, URL base) {
    URL b = base;
    StringBuilder buff = new StringBuilder();
    for (int i = 0; i < urls.size(); i++) {
      URL url2 = (URL) urls.get(i);
      URL url = clearUserInfo(url2);
      if (url != null) {
        url2 = url;
      }
      String relativeReference = getRelativeReference(b, url2);
      if (relativeReference != null) {
        buff.append(relativeReference);
      }

      // A separator is added after every entry but the last, even when that entry's reference was
      // null.
      if (i < urls.size() - 1) {
        buff.append(" ");
      }
    }
    return buff.toString();
  }

  /**
   * Open an OutputStream for the given URL.
   * 
   * @param url URL
   * @return An OutputStream for the given URL.
   * @throws IOException
   */
  public static OutputStream openOutputStream(URL url) throws IOException {
    URLConnection connection = null;
    if (connectionFactory != null) {
      connection = connectionFactory.openConnection(url);
    }
    if (connection == null) {
      connection = url.openConnection();
    }

    return openPutStream(connection);
  }

  /**
   * Open an <code>OutputStream</code> for the url connection. This is used instead of
   * {@link #openOutputStream(URL)} in order to be able to set in advance request properties to the
   * URL connection.
   * 
   * @param connection The URLConnection.
   * @return The output stream to the given connection.
   * @throws IOException
   */
  public static OutputStream openPutStream(URLConnection connection) throws IOException {
    return openPutStreamWithHeaders(connection, Collections.emptyMap());
  }

  /**
   * Open an OutputStream with additional HTTP headers to be added.
   * @param connection The URLConnection.
   * @param headers Additional HTTP headers to be added.
   * @return The output stream to the given connection.
   * @throws IOException
   */
  public static OutputStream openPutStreamWithHeaders(URLConnection connection, Map<String, String> headers) throws IOException {
    // Must be set before getting the OutputStream.
    connection.setDoOutput(true);

    // setDoOutput above must come before connect(). The request method and the headers must also
    // be set before connecting.
    if (connection instanceof HttpURLConnection) {
      ((HttpURLConnection) connection).setRequestMethod("PUT");
    }
    
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      connection.setRequestProperty(entry.getKey(), entry.getValue());
    }
    

    OutputStream outputStream = null;
    try {
      // A FileNotFoundException from connect() is not rethrown here, except when
      // isWebAuthorComponent() is true or creating the missing local file fails.
      connection.connect();
    } catch(FileNotFoundException e) {
      if(isWebAuthorComponent()) {
        throw e;
      }
      String protocol = connection.getURL().getProtocol();
      if ("file".equals(protocol)) {
        boolean fileExists = false;
        
        File file = toLocalFile(connection.getURL());
        fileExists = file.exists();
        
        // A missing local file is created directly. getOutputStream is then skipped, because
        // outputStream is no longer null.
        if(!fileExists) {
          // Create the missing local file.
          try {
            outputStream = new FileOutputStream(toLocalFile(connection.getURL()));
          } catch(IOException ex) {
            throw e;
          }
        }
      }
    }
    
    
    if(outputStream == null) {
      try {
        // Connections for file URLs throw UnknownServiceException on getOutputStream(), so local
        // files fall back to a FileOutputStream. Other protocols rethrow.
        outputStream = connection.getOutputStream();
      } catch(UnknownServiceException e) {
        if(isWebAuthorComponent()) {
          throw e;
        }
        // Local files are written directly.
        String protocol = connection.getURL().getProtocol();
        if ("file".equals(protocol)) {
          outputStream = new FileOutputStream(toLocalFile(connection.getURL()));
        } else {
          throw e;
        }
      }
    }
    final OutputStream wrapped = outputStream;
    
    return new FilterOutputStream(outputStream) {
      // FilterOutputStream writes an array one byte at a time through write(int). This override
      // passes the whole block to the underlying stream.
      @Override
      public void write(byte b[], int off, int len) throws IOException {
        wrapped.write(b, off, len);
      }
      @Override
      public void close() throws IOException {
        try {
          // Closing the stream comes first and flushes the body. For HTTP, reading the response
          // code afterwards completes the request, and any non-2xx code is raised as an
          // IOException.
          super.close();
          // If the connection is an instance of HttpURLConnection check for 
          // the response code. The code is 2xx in case of success.
          if(connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection)connection).getResponseCode();
            if (code < 200 || code >= 300) {
              throw new IOException(code + " " + ((HttpURLConnection) connection).getResponseMessage());
            }
          }
        } finally {
          // The connection is released even when closing or the status check throws.
          disconnect(connection);
        }
      }
    };
  }

  /**
   * An URL is directory if it's a file URL and {@link File#isDirectory()} returns true.
   * 
   * @param url The URL.
   * @return <code>true</code> if the URL corresponds to the local disk directory.
   */
  public static boolean isDirectory(URL url) {
    File file = URLUtil.toLocalFile(url);
    return file != null && file.isDirectory();
  }
  
  /**
   * Close the connection if it's instance of HttpURLConnection.
   * 
   * @param connection The connection.
   */
  public static void disconnect(URLConnection connection) {
    if (connection instanceof HttpURLConnection) {
      ((HttpURLConnection) connection).disconnect();
    }
  }

  /**
   * Test if an URL is a remote URL.
   * 
   * @param url The URL to test.
   * @return <code>true</code> if the URL is remote.
   */
  public static boolean isRemoteUrl(URL url) {
    return url != null && ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol())
        || "ftp".equals(url.getProtocol()) || "sftp".equals(url.getProtocol()));
  }

  /**
   * Return a human readable string.
   * 
   * @param url The URL.
   * @param noQuery <code>true</code> to trim the query and fragment.
   * @return The String.
   */
  public static String toReadableString(URL url, boolean noQuery) {
    String result = null;
    try {
      // A customizer's fallback path, if any, is returned as it is, without the user-info or query
      // handling below.
      EntryLookup provider = (EntryLookup) ComponentRegistry.get(customizerProviderKey);
      if (provider != null) {
        List customizers = provider.lookup(url.getProtocol());
        if (customizers != null) {
          int customizerCount = customizers.size();
          for (int j = 0; j < customizerCount; j++) {
            UrlMapper customizer = (UrlMapper) customizers.get(j);
            result = customizer.getFallbackPath(url);
            if (result != null) {
              return result;
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    result = url.toString();
    try {
      url = normalizeUrl(url);
      URL url2 = clearUserInfo(url);
      if (url2 != null) {
        result = url2.toString();
      } else {
        System.err.println("Could not clear user info for:" + maskPassword(url.toString()));
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    if (noQuery) {
      result = stripQueryAndFragment(result);
    } else if (url.getRef() != null) {
      int i = result.lastIndexOf("#");
      if (i != -1) {
        result = result.substring(0, i);
      }
    }
    return result;
  }

  /**
   * Creates a list of URLs from a list of strings. Files existing on the file system are also
   * converted.
   * 
   * @param list The URLs list.
   * @return The list of URLs.
   */
  public static List<URL> toUrls(List<String> list) {
    List<URL> newList = new ArrayList<URL>();
    for (String path : list) {
      // Look if it is URL.
      try {
        newList.add(normalizeUrl(new URL(path)));
      } catch (MalformedURLException e1) {
        // Convert to URL only if they physically exist on the FS
        try {
          File f = new File(path);
          // Text that is not a URL is kept only if a file exists at that path. Everything else is
          // silently skipped.
          if (f.exists()) {
            URL url = fileToUrl(f);
            if (url != null) {
              newList.add(url);
            }
          }
        } catch (MalformedURLException e) {

        }
      }
    }
    return newList;
  }

  /**
   * Check if an URL have a supported protocol.
   * 
   * @param url The URL to check.
   * @return <code>true</code> if the URL have a supported protocol.
   */
  public static boolean isSupportedProtocol(URL url) {
    boolean ret = false;
    if (url != null) {
      String protocol = url.getProtocol();
      ret = "file".equals(protocol) || "ftp".equals(protocol) || "sftp".equals(protocol)
          || "http".equals(protocol) || "https".equals(protocol);

    }
    return ret;
  }

  /**
   * Open and connect.
   * 
   * @param url The URL.
   * @return The connection.
   * @throws IOException
   */
  public static URLConnection openConnection(URL url) throws IOException {
    return openConnectionAndConnect(url, true);
  }

  /**
   * Open a connection and optionally make the {@link URLConnection#connect()} call. 
   * 
   * @param url The url to open the connection to.
   * @param makeConnection <code>true</code> if we want to make the {@link URLConnection#connect()} call.
   * 
   * @return The URL connection.
   * @throws IOException
   */
  public static URLConnection openConnectionAndConnect(URL url, boolean makeConnection) throws IOException {
    if(isLocalFileUrl(url)) {
      // The query is not taken into account for local files.
      url = stripQuery(url);
    }
    
    URLConnection connection = null;
    if (connectionFactory != null) {
      connection = connectionFactory.openConnection(url);
    }
    if (connection == null) {
      connection = url.openConnection();
    }
    // setUseCaches throws IllegalStateException on a connection that is already connected, which a
    // factory may return. The exception is only printed.
    try {
      connection.setUseCaches(false);
    } catch(Exception e) {
      e.printStackTrace();
    }
    if (makeConnection) {
      connection.connect();
    }

    return connection;
  }

  /**
   * Check if path protocol is an relative path.
   * 
   * @param id URL specification
   * @return <code>false</code> if path protocol is not relative.
   */
  public static boolean isRelativePath(String id) {
    // Unlike isRelativeReference, any ':' makes this false. "foo:bar" is a relative reference but
    // not a relative path.
    boolean relative = isRelativeReference(id);
    if (relative) {
      // A relative reference containing ':' is not treated as a relative path.
      if (id != null && id.contains(":")) {
        return false;
      }
    }
    return relative;
  }

  /**
   * Check if URL is a relative reference.
   * 
   * @param id URL specification
   * @return <code>false</code> if <code>id</code> is a known scheme, <code>true</code> if it is
   * relative reference.
   */
  public static boolean isRelativeReference(String id) {
    boolean relative = true;
    if (id != null) {
      // Known prefixes and "urn:" are never relative. Text without ":/" counts as relative even
      // with a scheme-like prefix, so "foo:bar" gives true.
      if (id.startsWith("urn:") || isKnownScheme(id)) {
        relative = false;
      } else {
        if (id.contains(":/")) {
          try {
            URI uri = new URI(id);
            // Text that fails URI parsing falls through and is treated as relative.
            return uri.getScheme() == null;
          } catch (URISyntaxException e) {
          }
        }
      }
    }

    return relative;
  }

  /**
   * Obtain parent <code>URL</code>.
   * 
   * @param url URL
   * @return The parent of the given URL or current URL if no parent URL exist.
   * @throws MalformedURLException
   */
  public static URL getParentUrl(URL url) throws MalformedURLException {
    String protocol = url.getProtocol();
    String path = url.getPath();
    URL result = url;

    String parentDir;
    String parentPath;
    // File URLs are decoded, resolved with File, and rebuilt through fileToUrl. The result always
    // ends with '/'.
    if ("file".equals(protocol)) {
      parentDir = new File(decodePercent(path)).getParent();
      if (parentDir != null) {
        result = fileToUrl(new File(parentDir));
        String urlString = result.toExternalForm();
        if (!urlString.endsWith("/")) {
          urlString += "/";
          result = new URL(urlString);
        }
      }
    } else {
      parentDir = new File(path).getParent();
      if (parentDir != null) {
        parentPath = parentDir.replace('\\', '/');
        // Puts back a leading '/' that was lost from a path on a URL with an empty host.
        if (path.startsWith("/") && !parentPath.startsWith("/")
            && "".equals(url.getHost())) {
          parentPath = "/" + parentPath;
        }

        // Append tailing slash if needed.
        if (!parentPath.endsWith("/")) {
          parentPath += "/";
        }
        // The rebuilt URL keeps only the protocol, host, port and parent path. User info, query
        // and fragment are dropped.
        result = new URL(url.getProtocol(), url.getHost(), url
            .getPort(), parentPath);
      }
    }

    return result;
  }

  /**
   * Find URL which contains another URL (same path prefix)
   * 
   * @param url1 URL to search
   * @param url2 URL to find
   * @return The minimal-length containing URL, if found, else <code>null</code>.
   * @throws MalformedURLException
   */
  public static URL findContainingUrl(URL url1, URL url2) throws MalformedURLException {
    URL parentUrl = null;
    if (url1.getHost().equals(url2.getHost())) {
      URL currentUrl1 = url1;
      if (url1.toExternalForm().equals(url2.toExternalForm())) {
        parentUrl = url1;
      } else if (url2 != getParentUrl(url2)) {
        URL currentUrl2 = getParentUrl(url2);
        while (currentUrl1 != null) {
          String url2Str = currentUrl2.toExternalForm();
          if (!url2Str.endsWith("/")) {
            url2Str += "/";
          }
          String url1Str = currentUrl1.toExternalForm();
          if (!url1Str.endsWith("/")) {
            url1Str += "/";
          }
          // Both strings get a trailing '/', so "/ab" is not taken as containing "/abc".
          if (url2Str.startsWith(url1Str)) {
            parentUrl = currentUrl1;
            break;
          } else {
            URL parentUrl1 = getParentUrl(currentUrl1);
            // The walk stops when the parent equals the current URL, which happens at the root.
            if (!parentUrl1.equals(currentUrl1)) {
              currentUrl1 = getParentUrl(currentUrl1);
            } else {
              currentUrl1 = null;
            }
          }
        }
      }
    }

    return parentUrl;
  }

  /**
   * Converts <code>systemId</code> to valid URL specification, even if <code>systemId</code> is a
   * relative path to <code>base</code>.
   * 
   * @param base The base URL.
   * @param systemId System id that can be a relative path.
   * @return The resolved system id or <code>null</code> if the passed systemId parameter is invalid
   * and the base parameter is not properly formed.
   */
  public static String resolveRelativeUrl(String base, String systemId) {
    String ret = null;
    if (isRelativeReference(systemId)) {
      if (base != null) {
        try {
          URL baseUrl = new URL(base);
          ret = new URL(baseUrl, systemId).toString();
        } catch (MalformedURLException e) {
        }
      } else {
        // Nothing to do - file cannot be converted.
      }
    } else {
      ret = systemId;
    }

    return ret;
  }

  /**
   * Tests if the URI has a scheme that is unknown.
   * 
   * @param text The text to check.
   * @return <code>true</code> if the text is a URI with a scheme that is not known by the Java
   * runtime, <code>false</code> otherwise.
   */
  public static boolean hasUnknownScheme(String text) {
    try {
      URI uri = new URI(text);
      String scheme = uri.getScheme();

      if (scheme != null) {
        try {
          // True when URI parsing finds a scheme but no URL protocol handler accepts it, as for
          // "foo:bar".
          new URL(text);
        } catch (MalformedURLException e) {

          return true;
        }
      }
    } catch (Exception e) {
      // Not an URI
    }

    return false;
  }

  /**
   * Extracts position from text.
   * 
   * @param text Text with position.
   * @return An array with the 3 position components: line, column, char position.
   */
  public static int[] parsePosition(String text) {
    int line = -1;
    int column = -1;
    int charPos = -1;
    if (text != null) {
      try {
        text = decodePercent(text);
        // Lazy prefixes with lookingAt find the first "line=" after percent-decoding.
        // "#line=3;column=5" gives {3, 5, -1}.
        Pattern pattern = Pattern.compile("(.*?)line=(\\d*)(.*?)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.lookingAt()) {
          String lineStr = matcher.group(2);

          line = NumberParser.parseInt(lineStr);

          // A column is looked for only when a line was found. The char position is searched
          // independently.
          pattern = Pattern.compile("(.*?)column=(\\d*)(.*?)");
          matcher = pattern.matcher(text);
          if (matcher.lookingAt()) {
            String columnStr = matcher.group(2);
            column = NumberParser.parseInt(columnStr);
          }
        }
        // If NumberParser throws, the values not yet parsed stay -1.
        pattern = Pattern.compile("(.*?)char=(\\d*)(.*?)");
        matcher = pattern.matcher(text);
        if (matcher.lookingAt()) {
          String charStr = matcher.group(2);
          charPos = NumberParser.parseInt(charStr);
        }
      } catch (UtilityException e) {

      }
    }

    return new int[] {line, column, charPos };
  }

  /**
   * Does the URL exist and is a file.
   * 
   * @param asString The URL.
   * @return <code>true</code> if the URL refers to an existing file.
   */
  public static boolean isExistingFile(String asString) {

    boolean exist = false;
    if (asString.startsWith("file:")) {
      try {
        exist = toLocalFile(new URL(asString)).isFile();
      } catch (MalformedURLException e) {

      }
    } else if (asString.startsWith("jar:")) {
      // A jar entry counts as existing when it can be opened and one byte read. Any failure gives
      // false. Strings other than "file:" and "jar:" give false.
      InputStream is = null;
      try {
        is = new URL(asString).openConnection().getInputStream();
        is.read();
        exist = true;
      } catch (Exception e) {
        return false;
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            exist = false;
          }
        }
      }
    }
    return exist;
  }

  /**
   * URL-encodes a string using UTF-8.
   * 
   * @param s The string to encode.
   * @return The encoded string.
   */
  public static String encodeForUrl(String s) {
    String encoded = null;
    try {
      // URLEncoder writes spaces as '+' and a literal '+' as "%2B", so only spaces become "%20"
      // here. "a b(c)" ends as "a%20b(c)".
      encoded = URLEncoder.encode(s, "UTF-8");
      // Spaces should be encoded as %20 instead of +:
      encoded = encoded.replace("+", "%20");

      // Keep these characters unencoded.
      encoded = encoded.replace("%21", "!");
      encoded = encoded.replace("%27", "'");
      encoded = encoded.replace("%28", "(");
      encoded = encoded.replace("%29", ")");
      encoded = encoded.replace("%7E", "~");
    } catch (UnsupportedEncodingException e) {
    }
    return encoded;
  }
  
  /**
   * Decode a url string from UTF-8.
   * 
   * @param s The string to decode.
   * @return The decoded string.
   */
  public static String decodeUrl(String s) {
    if (s == null) {
      return null;
    }
    String result = null;
    try {
      result = URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
    }
    return result;
  }

  /**
   * Compares the two URLs from their ends and returns the part of the first URL that follows the
   * first '/' after the position where they start to differ.
   * 
   * @param url1 The first URL.
   * @param url2 The second URL.
   * @return The different path segment if any.
   */
  public static String getRelativePathSuffix(URL url1, URL url2) {
    // Walks both external forms backwards from their ends until the characters differ. For url1
    // "file:/a/b/c.xml" and url2 "file:/x/b/c.xml" they differ at 'a'. That gives "a/b/c.xml",
    // trimmed to "b/c.xml" after the first '/'. Returns null when the whole suffix matches or no
    // '/' follows the mismatch.
    String result = null;
    if (url1 != null && url2 != null) {
      String urlStr1 = url1.toExternalForm();
      String urlStr2 = url2.toExternalForm();
      if (!urlStr1.isEmpty() && !urlStr2.isEmpty()) {
        int startOfPathOfUrl2 = 0;
        int charIndex1 = urlStr1.length() - 1;
        int charIndex2 = urlStr2.length() - 1;
        while (charIndex1 > 0 && charIndex2 > 0) {
          int codePoint1 = Character.codePointAt(urlStr1, charIndex1);
          int codePoint2 = Character.codePointAt(urlStr2, charIndex2);
          // Characters are compared ignoring case, except when OperatingSystem.isOtherOs() is
          // true.
          if (!OperatingSystem.isOtherOs()) {
            codePoint1 = Character.toLowerCase(codePoint1);
            codePoint2 = Character.toLowerCase(codePoint2);
          }
          if (codePoint1 != codePoint2) {
            startOfPathOfUrl2 = charIndex1;
            break;
          }
          charIndex1--;
          charIndex2--;
        }
        result = urlStr1.substring(startOfPathOfUrl2);
        if (result.isEmpty()) {
          // Designator for same file.
          result = null;
        } else {
          String protocol = url1.getProtocol();
          boolean isFileUrl = protocol.equals("file");
          // When no difference was found before index 0, startOfPathOfUrl2 stays 0 and the whole
          // of url1 remains.
          if (startOfPathOfUrl2 != 0) {
            // Skip the remaining part of current segment of Url1 path (up to the next '/')
            int nextSlash = result.indexOf('/');
            if (nextSlash != -1) {
              result = result.substring(nextSlash + 1);
            } else {
              return null;
            }
          } else {
            // Skip prefix if any.
            if (result.startsWith(protocol + ":")) {
              // Skips "protocol:" plus the slashes after it. A file URL's external form is
              // "file:/...", so 2 characters are skipped. Other protocols use "://", so 3 are
              // skipped.
              int startPos = protocol.length() + (isFileUrl ? 2 : 3);
              result = result.substring(startPos);
            }
          }
          if (OperatingSystem.isWindowsXpOrLater() && isFileUrl) {
            // Translate to the system file separator.
            result = result.replace('/', File.separatorChar);
          }
        }
      }
    }
    return result;
  }

  /**
   * Get the key used in urls cache maps.
   * 
   * @param url The URL
   * @return The generated key.
   */
  public static String getCacheKey(URL url) {
    // The decimal hash of the URL text is followed by the last segment. Equal hashes of different
    // URLs then still differ when their last segments differ.
    return url.toString().hashCode() + getLastSegment(url);
  }

  /**
   * Add default scheme if no scheme present.
   * 
   * @param text The URL.
   * @return The URL with a default scheme if needed.
   */
  public static String addDefaultScheme(String text) {
    if (text == null) {
      return null;
    }
    String uri = text;
    if (isKnownScheme(text)) {
      return uri;
    }
    StringBuilder s = new StringBuilder();
    s.append("^[a-z+0-9.]+:\\/");
    s.append("|^[/.]");
    // One part of url witout any dot.
    s.append("|^[^./]+(/|\\z)");
    // Example: net/index.html
    s.append("|^[^./]+(.html|.htm)");
    Pattern pattern = Pattern.compile(s.toString());
    Matcher matcher = pattern.matcher(text);
    // The pattern is case-sensitive, so an upper-case scheme does not match the first alternative.
    if (!matcher.find()) {
      uri = "http://" + text;
    }
    return uri;
  }

  /**
   * Check if path is one Windows drive.
   * 
   * @param path The Path to check.
   * @return <code>true</code> if path is one Windows drive.
   */
  public static boolean isWindowsDrivePath(String path) {
    if (path.startsWith("file://") && !path.startsWith("file:///")) {
      // file://c:/
      URL drivePathUrl;
      try {
        drivePathUrl = new URL(path);
      } catch (MalformedURLException e) {
        return false;
      }
      String host = drivePathUrl.getHost();
      if (host.length() == 1) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Conversion from file to URL.
   * 
   * @param file The file to convert
   * @return The file URL
   */
  public static URL fileToUrl(File file) throws MalformedURLException {
    if (file == null) {
      throw new MalformedURLException("The url is null");
    }
    // File.toURL does not escape illegal characters. The flag forces full encoding even when the
    // path holds a literal '%'.
    return new URL(normalizeUrlString(file.toURL().toString(), true));
  }

  /**
   * Normalize the given URL.
   * 
   * @param url The URL.
   * @return The normalized URL.
   */
  public static URL normalizeUrl(URL url) throws MalformedURLException {
    if (url == null) {
      throw new MalformedURLException("The url is null");
    }
    
    // With the flag false, a URL string that already contains '%' is kept in its current encoding.
    return new URL(normalizeUrlString(url.toString(), false));
  }

  /**
   * Get the user name from the user info.
   * 
   * @param userInfo The user info string, value after "://"
   * @return The user name.
   */
  public static String getUserName(String userInfo) {
    if (userInfo == null) {
      return null;
    }
    // Splits at the last ':', so "a:b:c" gives user "a:b" and password "c".
    int index = userInfo.lastIndexOf(':');
    // no password
    if (index == -1) {
      return userInfo;
    }
    return userInfo.substring(0, index);
  }

  /**
   * Get the password from the user info.
   * 
   * @param userInfo The user info.
   * @return The password.
   */
  public static String getPassword(String userInfo) {
    if (userInfo == null) {
      return null;
    }
    // Default response is empty password and not null.
    String password = "";
    // "user" and "user:" both give an empty password. The result is null only for null input.
    int index = userInfo.lastIndexOf(':');
    // no password
    if (index != -1 && index < userInfo.length() - 1) {
      password = userInfo.substring(index + 1);
    }
    return password;
  }

  /**
   * Inserts a user name and password into the URL.
   * 
   * @param userName new user name
   * @param password new password
   * @param url URL to insert the credentials into
   * @return URL containing the user credentials
   * @throws MalformedURLException if anything bad happen
   * @deprecated Use {@link #withCredentials(URL, String, char[], boolean)}.
   */
  @Deprecated
  public static URL withCredentials(URL url, String userName, char password[])
      throws MalformedURLException {
    return withCredentials(url, userName, password, false);
  }

  /**
   * Set the user info on the URL.
   * 
   * @param url The URL.
   * @param userName The user name.
   * @param password The password.
   * @param shouldAssumePasswordIsEncoded <code>true</code> if it is known that the password is
   * already encoded.
   * @return The new URL.
   * @throws MalformedURLException
   */
  public static URL withCredentials(
    URL url, String userName, char password[], boolean shouldAssumePasswordIsEncoded)
      throws MalformedURLException {
    return rebuildWithCredentials(url, userName, password, shouldAssumePasswordIsEncoded, true);
  } 

  /**
   * Inserts a user name, password and rebuild URL to be fully encoded.
   * 
   * @param userName new user name
   * @param password new password
   * @param url URL to be rebuild
   * @param shouldAssumePasswordIsEncoded If <code>true</code> then the password is already
   * encoded for any special characters.
   * @param rebuild Also encode the user name and the password
   * @return URL containing the user credentials fully encoded
   * @throws MalformedURLException if anything bad happen
   */
  public static URL rebuildWithCredentials(URL url, String userName, char password[],
      boolean shouldAssumePasswordIsEncoded, boolean rebuild)
          throws MalformedURLException {
    // Only URLs that have an authority, or jar URLs, are rebuilt.
    if (url == null || ((url.getAuthority() == null || "".equals(url.getAuthority())) && !"jar".equals(url.getProtocol()))) {
      // URLs without an authority are returned as they are, except jar URLs. This covers null
      // input too.
      return url;
    }

    StringBuilder buf = new StringBuilder();

    String protocol = url.getProtocol();
    
    // A jar URL carries its credentials on the inner URL, which is getPath() of the jar URL, so
    // the credentials are applied there recursively.
    if (protocol.equals("jar")) {
      URL insideUrl = withCredentials(new URL(url.getPath()), userName, password, shouldAssumePasswordIsEncoded);
      buf.append("jar:");
      buf.append(insideUrl.toString());
    } else {
      // Passing a null user name drops the user info entirely. clearUserInfo and toCleanUrl rely
      // on this.
      if (rebuild) {
        password = encodePassword(password, shouldAssumePasswordIsEncoded);
      }
      if (rebuild) {
        userName = encodeUserName(userName, shouldAssumePasswordIsEncoded);
      }
      buf.append(protocol).append("://");
  
      // File URLs never get user info, even when a name is given.
      if (!"file".equals(protocol)) {
        if (userName != null && userName.trim().length() > 0) {
          buf.append(userName);
          if (password != null && password.length > 0) {
            buf.append(":").append(password);
          }
          buf.append("@");
        }
      }
      buf.append(url.getHost());
      // getPort() is -1 when the URL has no explicit port, so the default port is not written out.
      if (url.getPort() > 0) {
        buf.append(":").append(url.getPort());
      }
      buf.append(url.getPath());
      String query = url.getQuery();
      if (query != null && query.trim().length() > 0) {
        buf.append("?").append(query);
      }
      String ref = url.getRef();
      if (ref != null && ref.trim().length() > 0) {
        buf.append("#").append(ref);
      }
    }

    return new URL(buf.toString());
  }

  /**
   * Encode user name.
   * 
   * @param userName The user name to encode.
   * @param shouldAssumePasswordIsEncoded If <code>true</code> then the user name is already
   * encoded for any special characters.
   * @return Encoded user name.
   */
  public static String encodeUserName(String userName, boolean shouldAssumePasswordIsEncoded) {
    /*
     * A possible pitfall of the logic used to determine if the password is already encoded
     * is that credentials such as Name "D%question" - encoded to "D%25question" will be treated as encoded
     * and an attempt to decode will result in "D%question" which could be wrong.
     */
    if (userName != null && userName.trim().length() > 0 &&
        (shouldAssumePasswordIsEncoded || userName.indexOf('%') == -1)) {
      // Same '%' rule as encodePassword. Blank or null names are returned unchanged.
      userName = UrlCodec.normalize(userName);

      // If we let ':' or '@' or '/' then we are unable to parse back later
      // the resulted URL
      StringBuilder buf = new StringBuilder();
      for (int cp = 0; cp < userName.length(); cp++) {
        char c = userName.charAt(cp);
        // ':' is escaped too, because getUserName splits user info at the last ':'.
        if (c == '@' || c == '/' || c == ':') {
          buf.append('%').append(Integer.toHexString(c).toUpperCase(Locale.ENGLISH));
        } else {
          buf.append(c);
        }
      }
      userName = buf.toString();
    }

    return userName;
  }

  /**
   * Encode password.
   * 
   * @param password The password.
   * @param shouldAssumePasswordIsEncoded If <code>true</code> then the password is already
   * encoded for any special characters.
   * @return The encoded password.
   */
  public static char[] encodePassword(char[] password, boolean shouldAssumePasswordIsEncoded) {
    /*
     * A possible pitfall of the logic used to determine if the password is already encoded
     * is that credentials such as Password "Sam%question" - when encoded to "Sam%25question" will be treated
     * as encoded and an attempt to decode will result in "Sam%question" which could be wrong.
     */
    if (password != null && (shouldAssumePasswordIsEncoded || new String(password).indexOf('%') == -1)) {
      // Encoding is applied only when the caller says so, or when the password contains no '%'. A
      // value that already contains '%' is left as it is.
      String pass = UrlCodec.normalize(new String(password));

      // If we let ':' or '@' or '/' then we are unable to parse back later
      // the resulted URL
      StringBuilder buf = new StringBuilder();
      for (int cp = 0; cp < pass.length(); cp++) {
        char c = pass.charAt(cp);
        // Percent-encodes the characters that would end the password inside user info: '@' becomes
        // "%40", '/' becomes "%2F" and ':' becomes "%3A". '!' becomes "%21" here but not in user
        // names.
        if (c == '@' || c == '/' || c == ':' || c == '!') {
          buf.append('%').append(Integer.toHexString(c).toUpperCase(Locale.ENGLISH));
        } else {
          buf.append(c);
        }
      }
      pass = buf.toString();
      password = pass.toCharArray();
    }

    return password;

  }

  /**
   * Clear the user info from the given URL.
   * 
   * @param url The URL to change.
   * @return The new URL without the user info.
   */
  public static URL clearUserInfo(URL url) {
    URL result = null;
    if(url != null) {
      try {
        if("file".equals(url.getProtocol())) {
          // Shortcut..
          result = url;
        } else {
          // Strip user info.
          result = withCredentials(url, null, null, false);
        }
      } catch (MalformedURLException e) {
        result = null;
      }
    }
    return result;
  }

  /**
   * Parses the given text as URL and clears its user info.
   * 
   * @param url The URL text.
   * @return The URL without the user info or <code>null</code> if the text is not a valid URL.
   */
  public static URL toCleanUrl(String url) {
    try {
      URL parsed = new URL(url);
      if ("file".equals(parsed.getProtocol())) {
        return parsed;
      }
      return withCredentials(parsed, null, null, false);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * This method handles the conversion from file:/ to file:// url and encodes the URL.
   * 
   * @param urlStr The string representing the url
   * @param shouldAssumePasswordIsEncoded <code>true</code> to encode the whole URL even if it
   * already contains '%' characters.
   * @return The normalized url (if the case)
   */
  public static String normalizeUrlString (String urlStr, boolean shouldAssumePasswordIsEncoded) {
      // The order matters. The Windows drive form is fixed first, credentials are removed before
      // encoding, and they are re-added at the end through withCredentials, which encodes the user
      // name and password by their own rules.
      if (urlStr == null) {
        return null;
      }

      if (urlStr.startsWith("file://")) {
        // Exclude the UNC path
        if (!urlStr.startsWith("file:///")) {
          if (OperatingSystem.isWindows()) {
            // We're looking for the windows drive name: file://c:\
            // We have to make it to be file:////c:\
            urlStr = "file:////" + urlStr.substring("file://".length());
          }
        }
      }
      
      String userInfo = getUserInfo(urlStr);
      String userName = getUserName(userInfo);
      String password = getPassword(userInfo);
      String urlWithoutCredentials = urlStr;
      // Credentials are taken out here so the URL encoding below never sees the user info.
      // getPassword returns "" rather than null when user info exists.
      if (userName != null || password != null) {
        URL clearedUrl = toCleanUrl(urlWithoutCredentials);
        if (clearedUrl != null) {
          urlWithoutCredentials = clearedUrl.toString();
        }
      }
      // If the percent-decoded form contains non-ASCII letters, use the decoded form.
      if (UrlCodec.isIriSupportEnabled() && urlWithoutCredentials.contains("%")) {
        String percentageDecoded = URLUtil.decodePercent(urlWithoutCredentials);
        if (URLUtil.hasNonAsciiLetter(percentageDecoded)) {
          urlWithoutCredentials = percentageDecoded;
        }
      }
      // A string that already contains '%' is taken as already encoded and is returned without the
      // steps below, unless the flag forces encoding. With the flag false, the Windows prefix
      // change above is still applied.
      if (shouldAssumePasswordIsEncoded || urlWithoutCredentials.indexOf("%") == -1) {
        // Normalize the given URL.
        StringBuilder fragment = null;
        // The fragment and the query are encoded separately and cut off before the main part is
        // encoded, so the '#' and '?' that delimit them stay literal. With the flag true, the
        // whole string goes to encodePercent in one piece.
        if (!shouldAssumePasswordIsEncoded) {
          int fragmentStart = urlWithoutCredentials.indexOf('#');
          if (fragmentStart != -1) {
            String encodedFragmentPart =
                UrlCodec.encodePercent(urlWithoutCredentials.substring(fragmentStart + 1));
            fragment = new StringBuilder(encodedFragmentPart);
            urlWithoutCredentials = urlWithoutCredentials.substring(0, fragmentStart);
          }
        }

        // StringTokenizer skips empty tokens, so "a&&b" is rebuilt as "a&b".
        StringBuilder queryStr = null;
        if (!shouldAssumePasswordIsEncoded) {
          int queryBegin = urlWithoutCredentials.indexOf('?');
          if (queryBegin != -1) {
            String size = urlWithoutCredentials.substring(queryBegin + 1);
            urlWithoutCredentials = urlWithoutCredentials.substring(0, queryBegin);

            queryStr = new StringBuilder(size.length());

            // Each query parameter is encoded separately, keeping the '&' separators.
            StringTokenizer tokenizer = new StringTokenizer(size, "&");

            while (tokenizer.hasMoreElements()) {
              queryStr.append(UrlCodec.encodePercent(tokenizer.nextToken()));

              if (tokenizer.hasMoreElements()) {
                queryStr.append("&");
              }
            }
          }
        }

        String str = UrlCodec.encodePercent(urlWithoutCredentials);

        // Append the query string
        if (queryStr != null) {
          str += "?" + queryStr.toString();
        }

        // Append the fragment
        if (fragment != null) {
          str += "#" + fragment.toString();
        }
        
        // Both missing parts become "", so a URL that had only a user name gets it back with an
        // empty password.
        if(userName != null || password != null) {
          // Rebuild the URL encoding the user info part together with the rest of the URL.
          try {
            String userNameToUse = userName != null ? userName : "";
            String passwordToUse = password != null ? password : "";
            str = withCredentials(
                new URL(str),
                userNameToUse,
                passwordToUse.toCharArray(),
                shouldAssumePasswordIsEncoded).toString();
          } catch (MalformedURLException e) {
          }
        }
        urlStr = str;
      }
    return urlStr;
  }
  
  /**
   * Checks if the given text contains encoded non ASCII letters.
   * 
   * @param text The text to analyze.
   * @return <code>true</code> if the text contains encoded characters.
   */
    public static boolean hasNonAsciiEncoding (String text) {
      return  !UrlCodec.isIriSupportEnabled() && URLUtil.hasNonAsciiLetter (decodePercent (text));
    }

  /**
   * Tests if a given string contains non ASCII alphabetic characters.
   * 
   * @param asciiStr The text.
   * @return <code>true</code> if the text contains non ASCII alphabetic characters.
   */
  private static boolean hasNonAsciiLetter(String asciiStr) {
    boolean hasNonAscii = false;
    int len = asciiStr.length();

    for (int i = 0; i < len; i++) {
      int value = asciiStr.charAt(i);

      if (value >= 128 && Character.isAlphabetic(value)) {
        hasNonAscii = true;
        break;
      }
    }

    return hasNonAscii;
  }

  /**
   * Returns the user info part of an url.
   * 
   * @param url The URL URL.
   * @return The info.
   */
  public static String getUserInfo(String url) {
    int start = Integer.MIN_VALUE;
    int nextSlash = Integer.MIN_VALUE;
    int end = Integer.MIN_VALUE;
    String userInfo = null;
    try {
      start = url.indexOf("//");
      if (start != -1) {
        // Skip "//"
        start += 2;
        nextSlash = url.indexOf('/', start);
        if (nextSlash == -1) {
          // No slashes, userpass can only be the rest of the string
          nextSlash = url.length();
        }
        String subString = url.substring(start, nextSlash);
        end = subString.lastIndexOf('@');
  
        if (end != -1) {
          userInfo = url.substring(start, start + end);
        }
      }
    } catch (StringIndexOutOfBoundsException ex) {
      System.err.println("String index out of bounds for:|" + maskPassword(url) + "|");
      System.err.println("Start index: " + start);
      System.err.println("Next slash index " + nextSlash);
      System.err.println("End index :" + end);
      System.err.println("User info :|" + getUserName(userInfo) + "|");
      ex.printStackTrace();
    }
    return userInfo;
  }

  /**
   * Changes all the '\' from the URL to '/' after the user info part.
   * 
   * @param url The URL.
   * @return The converted URL.
   */
  public static String normalizeSeparators(String url) {
    int authorityPos = url.indexOf("//");
    if (authorityPos != -1) {
      // Backslashes before '@' are kept, so a '\' inside the user info is not changed.
      int atPos = url.indexOf("@", authorityPos + 2);
      if (atPos != -1) {
        String after = url.substring(atPos + 1).replace('\\', '/');
        url = url.substring(0, atPos + 1) + after;
      } else {

        url = url.replace('\\', '/');
      }
    } else {
      url = url.replace('\\', '/');
    }
    return url;
  }
  
  
  /**
   * Converts an URL to a file.
   * 
   * @param url The URL to convert.
   * @return The corresponding file.
   */
  public static File toLocalFile(URL url) {
    return toLocalFileSafe(url, true, true, false);
  }
  
  /**
   * Converts an URL to a file.
   * @param url The URL to convert.
   * @param normalize On systems other than Windows, <code>true</code> to resolve '.' and '..'
   * without computing the canonical file.
   * @return The corresponding file.
   */
  public static File toLocalFileWithCanonical(URL url, boolean normalize) {
    return toLocalFileSafe(url, true, normalize, false);
  }
  
  /**
   * Converts an URL to a file.
   * 
   * @param url The URL to convert.
   * @return The corresponding file.
   */
  public static File toLocalFileNoCanonical(URL url) {
    return toLocalFileSafe(
        url, 
        false, 
        true, 
        false
      );
  }
  
  /**
   * Converts an URL to a file.
   * 
   * @param url The URL to convert.
   * @param ignoreUNC <code>true</code> to normalize the resulting path.
   * @param unixTreating On systems other than Windows, <code>true</code> to resolve '.' and '..'
   * without computing the canonical file.
   * @param forVSCode On Windows, <code>true</code> to resolve '.' and '..' without computing the
   * canonical file.
   * @return The corresponding file.
   */
  public static File toLocalFileSafe(URL url, boolean ignoreUNC, boolean unixTreating, boolean forVSCode) {
    File result = null;
    try {
      result = toLocalFileCore(url, ignoreUNC, unixTreating, forVSCode);
    } catch(AccessControlException e) {
    }
    return result;
  }
  
  /**
   * Converts an URL to a file.
   * 
   * @param url The URL to convert.
   * @param ignoreUNC <code>true</code> to normalize the resulting path.
   * @param unixTreating On systems other than Windows, <code>true</code> to resolve '.' and '..'
   * without computing the canonical file.
   * @param forVSCode On Windows, <code>true</code> to resolve '.' and '..' without computing the
   * canonical file.
   * @return The corresponding file.
   */
  public static File toLocalFileCore(URL url, boolean ignoreUNC, boolean unixTreating, boolean forVSCode) {
    File result = null;
    // Non-file URLs give null. A null URL throws.
    if (url == null) {
      throw new NullPointerException("The URL cannot be null.");
    }

    if ("file".equals(url.getProtocol())) {
      String host = url.getHost();
      String path = url.getFile();

      // A file URL with a host is a UNC share. On Windows the host is put back in front of the
      // path as "//host/path".
      boolean uncPath = host != null && host.length() > 0;
      if (OperatingSystem.isWindows() && uncPath) {
        path = "//" + host + path;
      }
      // Query and fragment are cut before percent-decoding, so an encoded '?' or '#' in a file
      // name survives as part of the name.
      path = decodePercent(stripQueryAndFragment(path));
      result = new File(path);
      if (!path.startsWith("\\\\") && !path.startsWith("//")) { // not UNC
        if (ignoreUNC) {
          // Canonical form is used on Windows unless the last flag is set, and elsewhere unless
          // unixTreating is set. When getCanonicalFile fails, the code falls back to resolving
          // dots in the absolute path.
          boolean canonical = (OperatingSystem.isWindows()
              ? !forVSCode
              : !unixTreating);
          if (canonical) {
            try {
              result = result.getCanonicalFile();
            } catch (IOException e) {
              canonical = false;
            }
          }
          String absolutePath = result.getAbsolutePath();
  
          if (!canonical) {
            String canonicalizeDots = canonicalizeDots(absolutePath);
            result = new File(canonicalizeDots);
          }
          
        } else {
          // With ignoreUNC false, the path is only made absolute. Dots are not resolved and links
          // are not followed.
          result = result.getAbsoluteFile();
        }
      } else {
        // UNC path: only resolve the '.' and '..' segments.
        if(ignoreUNC) {
          // UNC paths are never canonicalized. Only their dot segments are resolved, and only when
          // ignoreUNC is true.
          result = new File(canonicalizeDots(result.getAbsolutePath()));
        } 
      }
    }

    return result;
  }

  /**
   * Resolves the '.' and '..' segments of a file path.
   * 
   * @param path The path to process.
   * @return The processed path, or the given path if processing failed.
   */
  private static String canonicalizeDots(String path) {
    // Removes "." and ".." segments using File.separatorChar. "/a/./b" becomes "/a/b", and
    // "/a/b/../c" becomes "/a/c". If any exception is thrown, the input path is returned
    // unchanged.
    try {
      StringBuilder newPath = new StringBuilder(path.length());

      int pathLen = path.length();
      for (int i = 0; i < pathLen; i++) {
        char c = path.charAt(i);
        if ('.' != c) {
          newPath.append(c);
          continue;
        }

        int cb = -1;
        if (i > 0) {
          cb = path.charAt(i - 1);
        }

        int ca = -1;
        if (i + 1 < pathLen) {
          ca = path.charAt(i + 1);
        }

        int cc = -1;
        if (i + 2 < pathLen) {
          cc = path.charAt(i + 2);
        }

        // A '.' that is the last character is dropped, so "/a/." becomes "/a/".
        if (ca == -1) {
          // Single . at the end
          continue;
        }

        // "./" between separators: the '.' and the following separator are both skipped.
        if (File.separatorChar == ca && File.separatorChar == cb) {
          // Skip these chars
          i = i + 1;
        } else if (ca == '.' && File.separatorChar == cb) {
          if (cc == -1) {
            // one . at the end
            newPath.append(c);
            continue;
          }

          cc = path.charAt(i + 2);

          if (cc == File.separatorChar || cc == -1) {
            i = i + 2;
            // For "../", removes the last segment already written. The search starts before the
            // trailing separator of newPath.
            int index2Delete = newPath.lastIndexOf(File.separator, newPath.length() - 2);
            if (index2Delete != -1) {
              newPath.delete(index2Delete + 1, newPath.length());
            }
          } else {
            newPath.append(c);
          }
        } else if (ca != -1) {
          newPath.append(c);
        }
      }

      path = newPath.toString();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return path;
  }

  /**
   * Decodes the percent-encoded UTF-8 sequences from the given text.
   * 
   * @param url The text with percent-encoded sequences.
   * @return The decoded text.
   */
  public static String decodePercent(String url) {
    // Decodes %XX escapes as UTF-8 byte sequences. Text without '%' is returned unchanged, and
    // null gives null. Lead bytes only start a sequence; the character is appended once its last
    // continuation byte arrives.
    if (url == null) {
      return null;
    }

    if (url.indexOf('%') == -1) {
      return url;
    }

    StringBuilder buf = new StringBuilder();

    int length = url.length();

    // The value of the current byte.
    int value = 0;
    // The character being assembled from a multi-byte UTF-8 sequence.
    int codePoint = 0;
    // True if the current value was read from a '%' escape sequence.
    boolean decoded = false;
    // The number of octets still to read from the current sequence.
    int remainingOctets = -1;
    for (int i = 0; i < length; i++) {
      char c = url.charAt(i);
      switch (c) {
      case '%':
        decoded = false;
        if (i + 2 < url.length()) {
          // next high %
          char x = url.charAt(++i);
          // Turns one hex digit into its value. Digits subtract '0' (48). Letters are lowercased
          // and mapped from 'a' (97) to 10. The "& 0xF" keeps any other character inside 0..15.
          int high = (Character.isDigit(x) ? x - 48 : 10 + Character.toLowerCase(x) - 97) & 0xF;

          // then low %
          char y = url.charAt(++i);
          value = high << 4
              | (Character.isDigit(y) ? y - 48 : 10 + Character.toLowerCase(y) - 97) & 0xF;
          decoded = true;
        }
        break;
      default:
        value = c;
        decoded = false;
        break;
      }

      if (decoded) {
        // A byte starting with bits 10 continues a multi-byte UTF-8 sequence and adds 6 bits to
        // codePoint. For "%C3%A9", C3 sets codePoint 0x03 with one byte remaining, and A9 gives
        // (0x03 << 6) | 0x29 = 0xE9, which is 'é'.
        if ((value & 0xC0) == 0x80) {
          // 10 at the beginning of byte
          codePoint = (codePoint << 6) | (value & 0x3F);

          // Reduce the number of bytes we still have to read
          remainingOctets = remainingOctets - 1;

          if (remainingOctets == 0) {
            if (Character.isValidCodePoint(codePoint)) {
              buf.appendCodePoint(codePoint);
            } else {
              buf.append((char) codePoint);
            }
          }
        } else if ((value & 0x80) == 0) {
          // the same value
          buf.append((char) value);
        } else if ((value & 0xE0) == 0xC0) {
          // 110 at the beginning of byte
          codePoint = value & 0x1F;
          remainingOctets = 1;
        } else if ((value & 0xF0) == 0xE0) {
          // 1110 at the beginning of byte
          codePoint = value & 0xF;
          remainingOctets = 2;
        } else if ((value & 0xF8) == 0xF0) {
          // 11110 at the beginning of byte
          codePoint = value & 0x7;
          remainingOctets = 3;
        } else if ((value & 0xFC) == 0xF8) {
          // 111110 at the beginning of byte
          codePoint = value & 0x3;
          remainingOctets = 4;
        } else {
          // 1111110 at the beginning of byte
          codePoint = value & 0x1;
          remainingOctets = 5;
        }
      } else {
        // Plain character
        buf.append(c);
        // A literal character breaks any pending multi-byte sequence, so the next continuation
        // byte cannot complete it.
        remainingOctets = -1;
      }
    }

    return buf.toString();
  }

  /**
   * Separates the given text in two parts based on the first Windows path delimiter, or else on
   * the first UNIX path delimiter. The part before the delimiter is returned as second element in
   * the resulting array, and the part after it as first element.
   * 
   * @param text The text to split.
   * @return The splitted text.
   */
  public static String[] splitFirstSegment(String text) {
    String[] result = new String[2];
    result[0] = text;
    result[1] = "";

    // A '\' anywhere wins over an earlier '/'. The part after the delimiter goes first: "a/b\c"
    // gives {"c", "a/b"}. With no delimiter the result is {text, ""}.
    int index = text.indexOf('\\');
    if (index == -1) {
      index = text.indexOf('/');
    }

    if (index != -1) {
      result[1] = text.substring(0, index);

      if (index < text.length() - 1) {
        result[0] = text.substring(index + 1);
      } else {
        result[0] = "";
      }
    }

    return result;
  }
  
  /**
   * Mask the password to not be viewed as plain text with the usage of some custom characters.
   * 
   * @param location The string in which the pasword needs to be masked.
   * 
   * @return The location string with masked password.
   */
  public static String maskPassword(String location) {
    if (location == null) {
      return null;
    }
    if (location.indexOf("@") != -1) {
      location = location.replaceAll("://([^\\:\\/\\@\\s]*?):([^\\:\\/\\s]*?)@", "://$1:******@");
    }

    return location;
  }


  /**
   * Test if schema is in list of known schema.
   * 
   * @param location The URI to test.
   * @return <code>true</code> if the location starts with a known scheme prefix.
   */
  public static boolean isKnownScheme(String location) {
    boolean known = false;
    if (location != null) {
      for (int i = 0; i < opaqueSchemePrefixes.length; i++) {
        if (location.startsWith(opaqueSchemePrefixes[i])) {
          known = true;
          break;
        }
      }
    }
    return known;
  }

  /**
   * Convert a file to one canonical file or to absolute if issues in conversion.
   * 
   * @param file The file to convert.
   * @return The canonical or absolute file.
   */
  public static File toCanonicalOrAbsolute(File file) {
    boolean canonical = OperatingSystem.isWindows();
    if (canonical) {
      try {
        file = file.getCanonicalFile();
      } catch (IOException e) {
        canonical = false;
      }
    }
    if (!canonical) {
      String canonicalizeDots = canonicalizeDots(file.getAbsolutePath());
      file = new File(canonicalizeDots);
    }
    return file;
  }

  /**
   * Copy a resource from a url to another.
   * 
   * @param srcUrl The source URL.
   * @param dstUrl The destination URL.
   * @return the normalized destination URL.
   */
  public static URL copyResource(URL srcUrl, URL dstUrl) throws MalformedURLException, IOException {
    URLConnection copyFromConn = null;
    URLConnection copyToConn = null;
    InputStream srcStream = null;
    try {
      copyFromConn = normalizeUrl(srcUrl).openConnection();
      srcStream = copyFromConn.getInputStream();

      dstUrl = normalizeUrl(dstUrl);
      
      // Missing parent folders are created only for local destinations, before the output stream
      // is opened.
      File dstLocalFile = toLocalFile(dstUrl);
      if (dstLocalFile != null) {
        File parentFolder = dstLocalFile.getParentFile();
        if (parentFolder != null && !parentFolder.exists()) {
          parentFolder.mkdirs();
        }
      }
      
      copyToConn = dstUrl.openConnection();
      OutputStream dstStream = null;
      try {
        dstStream = openPutStream(copyToConn);
      } catch(UnknownServiceException e) {
        if(isWebAuthorComponent()) {
          throw e;
        }
        // Local destinations whose connection cannot write fall back to a FileOutputStream, unless
        // isWebAuthorComponent() is true.
        if ("file".equals(dstUrl.getProtocol())) {
          dstStream = new FileOutputStream(dstLocalFile);
        } else {
          throw e;
        }
      }
      // Copy the resources..
      StreamUtils.copy(srcStream, dstStream, true);
    } finally {
      if (srcStream != null) {
        try {
          srcStream.close();
        } catch (IOException e) {
        }
      }
      disconnect(copyFromConn);
      disconnect(copyToConn);
    }
    return dstUrl;
  }
  
  /**
   * Download one remote file to a local file.
   * 
   * @param srcUrl The source URL.
   * @param dstFile The destination file.
   */
  public static void download(URL srcUrl, File dstFile) throws MalformedURLException, IOException {
    URLConnection copyFromConn = null;
    InputStream srcStream = null;

    try {
      copyFromConn = openConnection(normalizeUrl(srcUrl));
      srcStream = copyFromConn.getInputStream();
      File parentFolder = dstFile.getParentFile();
      if (parentFolder != null && !parentFolder.exists()) {
        parentFolder.mkdirs();
      }

      OutputStream dstStream = new FileOutputStream(dstFile);

      // Copy the resources..
      StreamUtils.copy(srcStream, dstStream, true);
    } finally {
      if (srcStream != null) {
        try {
          srcStream.close();
        } catch (IOException e) {
        }
      }
      disconnect(copyFromConn);
    }
  }

  /**
   * Read the text content from an arbitrary URL.
   * 
   * @param url The url.
   * @return The url content.
   */
  public static String readContent(String url) {
    return StreamUtils.readUrlContent(URLUtil.stripQueryAndFragment(url));
  }

  /**
   * Relativizes the path of a system ID against the path of a base URL.
   * 
   * @param base Base path to relativize
   * @param systemId The system ID to relativize.
   * @return The relative path, or the system ID if the values are not valid URLs.
   */
  public static String relativizeStrings(String base, String systemId) {
    String result = null;
    try {
      result = relativizeUrlPaths(new URL(base), new URL(systemId));
    } catch (Exception ex) {
      result = systemId;
    }
    return result;
  }

  /**
   * Return the relative path of one file to another.
   * 
   * @param base Base URL
   * @param url URL to relativize
   * @return The relative path to other file in the same folder.
   */
  public static String relativizeUrlPaths(URL base, URL url) {
    String result = null;
    if (base.getProtocol().equals(url.getProtocol())) {
      String base_url_path = base.getPath();
      String doc_url_path = url.getPath();
      result = relativizePathStrings(base_url_path, doc_url_path);
    } else {
      result = url.toString();
    }
    return result;
  }

  /**
   * Return the relative path of one file to another.
   * 
   * @param base Base URL
   * @param url URL to relativize
   * @return The relative path to other file in the same folder.
   */
  public static String relativizePathStrings(String base, String url) {
    return StreamUtils.relativize(base, url, '/');
  }
  
  /**
   * Get the relative reference of the given file URL, against the given base file URL.
   * 
   * @param baseUrl The base URL.
   * @param url The URL to relativize.
   * @return The relative path, against the given file base URL.
   */
  public static String getRelativeReference(URL baseUrl, URL url) {
    return computeRelativeReference(baseUrl, url, true, true);
  }
  
  /**
   * Get the relative reference of the given file URL, against the given base file URL.
   * Append or not the query part and the ref part depending on the parameters <code>appendQuery</code>, <code>appendRef</code>
   * 
   * @param base The base URL.
   * @param url The URL to relativize.
   * @param appendQuery if <code>true</code> the query part of the URL is appended. 
   * @param appendRef if <code>true</code> the ref part of the URL is appended. 
   * @return The relative path, against the given file base URL.
   */
  public static String computeRelativeReference(
      URL base,
      URL url,
      boolean appendQuery,
      boolean appendRef
  ) {
    // Registered customizers for the base protocol are tried first, and the first non-null result
    // wins. Any exception from them is printed, and the generic computation below runs instead.
    try {
      EntryLookup provider = (EntryLookup) ComponentRegistry.get(customizerProviderKey);
      if (provider != null) {
        List customizers = provider.lookup(base.getProtocol());
        if (customizers != null) {
          int customizerCount = customizers.size();
          for (int j = 0; j < customizerCount; j++) {
            UrlMapper customizer = (UrlMapper) customizers.get(j);
            String result = customizer.resolveRelative(base, url);
            if (result != null) {
              return result;
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Check protocol
    if (!EqualityUtil.isEqual(base.getProtocol(), url.getProtocol())) {
      // The URLs do not have the same protocol.
      return url.toString();
    }
    
    // Check host
    if (!EqualityUtil.isEqual(base.getHost(), url.getHost())) {
      // The URLs do not have the same host.
      return url.toString();
    }
    
    // Check port
    if (base != null && url != null) {
      // Ports are compared as getPort() returns them. An implicit port (-1) and the same port
      // written out explicitly count as different.
      if (base.getPort() != url.getPort()) {
        // The URLs do not have the same port.
        return url.toString();
      }
    }

    String b1 = base.getPath();
    String b2 = url.getPath();
    
    String query = null;
    if (appendQuery) {
      query = url.getQuery();
    }
    String ref = null;
    if (appendRef) {
      ref = url.getRef();
    }
    
    // Use the paths given by the URL handler for cached URLs.
    if (urlHandler != null && urlHandler.isCached(base) && urlHandler.isCached(url)) {
      String base1 = urlHandler.getCacheKey(base);
      if (base1 != null) {
        b1 = base1;
      }
      String base2 = urlHandler.getCacheKey(url);
      if (base2 != null) {
        b2 = base2;
      }
    }
    
    // Path of the relative link. For base path "/a/b/c.xml" and target "/a/d/e.xml", the common
    // prefix is "/a/". That leaves baseRest "b/c.xml" and urlRest "d/e.xml", and the result is
    // "../d/e.xml".
    int sameUntil = 0;
    int l = b2.length();
    int l2 = b1.length();

    // Find the common prefix.
    while (sameUntil < l && sameUntil < l2 && b2.charAt(sameUntil) == b1.charAt(sameUntil)) {
      sameUntil++;
    }
    String sameUntilStr = b2.substring(0, sameUntil);
    boolean stop = false;
    // Move back to the position after the last common '/'.
    while (sameUntil > 0 && !stop) {
      // Backs up to just after the last common '/', so a match that stops inside a segment does
      // not count. "/a/bc" against "/a/bd" gives 3, not 4.
      sameUntil--;
      if (sameUntilStr.charAt(sameUntil) == '/') {
        sameUntil++;
        stop = true;
      }
    }

    // Build the relative link.
    String baseRest = b1.substring(sameUntil);
    String urlRest = b2.substring(sameUntil);

    // When only the leading '/' is shared and either path has ':' at index 2 (for example
    // "/C:/..."), the files sit on different drives. The full URL is returned instead of a
    // relative path.
    if (OperatingSystem.isWindows() && sameUntil == 1) {
      // Paths with a drive letter that share only the root are not relativized.
      boolean hasDriveLetter =
          (b1.length() > 2 && b1.charAt(2) == ':') || (b2.length() > 2 && b2.charAt(2) == ':');
      if (hasDriveLetter) {
        return url.toString();
      }
    }
    StringTokenizer st = new StringTokenizer(baseRest, "/", true);
    List<String> slashes = new ArrayList<String>(10);
    while (st.hasMoreTokens()) {
      slashes.add(st.nextToken());
    }
    StringBuilder newBaseUrl = new StringBuilder();

    // Tokens alternate between a segment and a "/" delimiter. Each base directory segment followed
    // by '/' adds one "../". The base's last segment, the file name, adds none.
    int nbSlashes = slashes.size();
    for (int i = 0; i < nbSlashes; i += 2) {
      if (i + 1 < nbSlashes && slashes.get(i + 1).equals("/")) {
        newBaseUrl.append("..");
        newBaseUrl.append("/");
      }
    }

    String relativePath = newBaseUrl + urlRest;

    // Identical paths give ".", so the result is never an empty reference.
    if ((relativePath).length() == 0) {
      relativePath = ".";
    }

    // Append the query part
    if (query != null && query.length() > 0) {
      relativePath += "?" + query;
    }

    // Append the ref part
    if (ref != null && ref.length() > 0) {
      relativePath += "#" + ref;
    }

    return relativePath;
  }

  /**
   * Resolve a system id to an absolute URL, using the specified base.
   * 
   * @param base Base URL.
   * @param systemId Relative or absolute system ID.
   * @return The resolved URL or <code>null</code> if the systemId is invalid or cannot be resolved
   * using the base URL.
   */
  public static URL resolveUrl(URL base, String systemId) {
    URL result = null;
    if (systemId != null) {
      try {
        if (base == null) {
          // System id cannot be resolved - returned as is - will be treated as physical location.
          result = new URL(systemId);
        } else {
          try {
            URL res = null;
            // The handler resolves only against cached bases. Its null result, or any non-cached
            // base, falls back to the URL constructor. If resolution throws, systemId is parsed as
            // an absolute URL, and failing that the result is null.
            if (urlHandler != null && urlHandler.isCached(base)) {
              res = urlHandler.resolve(base, systemId);
            }
            if (res == null) {
              // Cover with constructor.
              res = new URL(base, systemId);
            }
            result = res;
          } catch (MalformedURLException ex) {
            // System id cannot be resolved - returned as is - will be treated as physical location.
            result = new URL(systemId);
          }
        }
      } catch (MalformedURLException e) {
        // Return null.
      }
    }

    return result;
  }

  /**
   * Resolve a file system URL related to one file system base URL. System base URL is the absolute
   * path of one file.
   * 
   * @param baseSystemId System base URL. Absolute path of the file
   * @param systemId The system id to resolve to file.
   * @return The resolved file.
   */
  public static File resolveFileAgainst(String baseSystemId, String systemId) {
    File result;
    try {
      // Try file absolute URL path
      result = toLocalFile(new URL(systemId));
    } catch (MalformedURLException ex) {
      // Relative path.
      result = new File(systemId);
      File base = null;
      try {
        base = toLocalFile(new URL(baseSystemId));
      } catch (MalformedURLException aex) {
        base = null;
      }
      // A relative path is resolved against the folder of the base file, but only when the base is
      // a file URL. An absolute systemId URL of another protocol gives null.
      if (!result.isAbsolute() && base != null) {
        // Relative path
        result = new File(base.getParentFile(), systemId);
      }
    }

    return result;
  }

  /**
   * @param url The URL to check.
   * @return <code>true</code> if URL is read only
   */
  public static boolean isReadOnly(URL url) {
    if (url != null) {
      File tmpFile = toLocalFile(url);
      if (tmpFile != null) {
        if (tmpFile.exists() && tmpFile.isFile()) {
          boolean fileWritable = false;
          try {
            fileWritable = tmpFile.canWrite();
          } catch (AccessControlException e) {
          }
          // An existing local file that cannot be written, or that a security check refuses, is
          // read-only.
          if (!fileWritable) {
            return true;
          }
        }
      }
      
      // For URLs held by the handler, the handler's isLocal answer decides.
      if(urlHandler != null && urlHandler.isCached(url)) {
        return urlHandler.isLocal(url);
      }
    }
    return false;
  }

  public static void setCustomizerProvider(EntryLookup provider) {
    ComponentRegistry.put(customizerProviderKey, provider);
  }

  public static void setUrlHandler(UrlResolver urlHandler) {
    URLUtil.urlHandler = urlHandler;
  }

  /**
   * Computes the relative reference after normalizing both URLs.
   * 
   * @param baseUrl The base URL.
   * @param url The URL to relativize.
   * @param appendQuery If <code>true</code> the query part is taken into account.
   * @param appendRef If <code>true</code> the ref part is taken into account.
   * @return The normalized relative reference.
   */
  public static String getRelativeReferenceWithFlags(
    URL baseUrl,
    URL url,
    boolean appendQuery,
    boolean appendRef) {
    String result = null;
    // Be sure both URLs are normalized.
    try {
      URL normalizedBaseUrl = normalizeUrl(baseUrl);
      URL normalizedUrl = normalizeUrl(url);

      result = computeRelativeReference(normalizedBaseUrl, normalizedUrl, appendQuery, appendRef);
    } catch (MalformedURLException e) {
      // If either URL cannot be normalized, the relative reference is computed from the URLs as
      // given.
      result = computeRelativeReference(baseUrl, url, appendQuery, appendRef);
    }

    return result;
  }

  /**
   * Set URL connection factory used when opening URL connections.
   * 
   * @param factory the connection factory.
   */
  public static void setConnectionFactory(UrlConnectionFactory factory) {
    URLUtil.connectionFactory = factory;
  }
  
  public static String getHostAndPort(String uri) throws MalformedURLException {
    URL url = new URL(uri);
    int port = url.getPort();
    StringBuilder builder = new StringBuilder(url.getHost());
    if (port == -1) {
      if ("http".equals(url.getProtocol())) {
        port = DEFAULT_HTTP_PORT;
      } else if ("https".equals(url.getProtocol())) {
        port = DEFAULT_HTTPS_PORT;
      }
    }

    if (port != -1) {
      builder.append(':').append(port);
    }
    return builder.toString();
  }

  /**
   * Strip query part of given URL if exists. If the given URL is not a file URL, nothing is done.
   * 
   * @param systemID The URL to strip.
   * @return The transformed URL.
   * @throws MalformedURLException
   */
  public static URL stripFileQuery(URL systemID) throws MalformedURLException {
    if (systemID != null && "file".equals(systemID.getProtocol()) && systemID.getQuery() != null) {
      // Rebuilding from the path alone also drops the host and the fragment.
      systemID = new URL("file", null, systemID.getPath());
    }
    return systemID;
  }
  
  /**
   * @return <code>true</code> if we're running as a WebAuthor component.
   */
  private static boolean isWebAuthorComponent() {
    Boolean isWebAuthor = (Boolean) ComponentRegistry.get("IS_WEBAUTHOR_COMPONENT");
    // When no flag is registered, the method returns false.
    return isWebAuthor == null ? false : isWebAuthor.booleanValue();
  }
}

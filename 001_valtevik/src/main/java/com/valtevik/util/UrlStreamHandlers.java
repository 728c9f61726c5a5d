package com.valtevik.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that allows you to change the factory used to create URL handlers. 
 */
public class UrlStreamHandlers {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger( UrlStreamHandlers.class.getName()); 

  /**
   * The original factory used for handling URLs. 
   */
  private URLStreamHandlerFactory originalFactory;

  /**
   * Constructor.
   * 
   * @throws Exception If something went wrong with extracting the original factory.
   */
  public UrlStreamHandlers() throws Exception {
    // Captures whatever factory URL holds right now, so restoreFactory can put it back later. This
    // may be null when none was ever set.
    originalFactory = getFactory();
  }

  /**
   * Set the given factory used to create URL handlers. 
   * 
   * @param factory The factory used to create URL handlers.
   * @throws Exception If it could not install or set the factory.
   */
  public void setFactory(URLStreamHandlerFactory factory) throws Exception {
    // Puts the saved factory back first, so the value read next is the one that existed before
    // this class got involved, not a factory this class installed earlier.
    restoreFactory();
    originalFactory = getFactory();
    // URL.setURLStreamHandlerFactory throws an Error when a factory is already set, so the static
    // field is cleared first.
    clearFactory();
    URL.setURLStreamHandlerFactory(factory);
  }

  /**
   * Restore the original factory.
   * 
   * @throws Exception Problems restoring the factory.
   */
  public void restoreFactory() throws Exception {
    clearFactory();
    URL.setURLStreamHandlerFactory(originalFactory);
    // Kept in step with the installed factory so a later setFactory or restoreFactory can put it back.
    originalFactory = getFactory();
  }

  /**
   * Register a handler for the given protocol. 
   * 
   * @param scheme The protocol to register for.
   * @param handler The handler to use.
   * 
   * @throws Exception If the factory could not be set.
   */
  public void registerHandler(final String scheme, final URLStreamHandler handler) throws Exception {
    // Each call replaces the whole factory, so only the scheme from the latest call gets the
    // custom handler.
    setFactory(new URLStreamHandlerFactory() {
      @Override
      public URLStreamHandler createURLStreamHandler(String paramString) {
        // Returning null for other protocols lets URL fall back to its built-in handlers.
        if (paramString.equals(scheme)) {
          return handler;
        } else {
          return null;
        }
      }
    });
  }

  /**
   * Reset the factory installed in {@link URL} and clear the handlers cache.
   * 
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @throws SecurityException
   * @throws NoSuchFieldException
   */
  private void clearFactory() throws IllegalArgumentException, IllegalAccessException, SecurityException,
      NoSuchFieldException {
    // Clear the factory.
    Field factoryField = URL.class.getDeclaredField("factory");
    factoryField.setAccessible(true);
    factoryField.set(null, null);

    //  Clear the handlers cache.
    clearHandlerCache();
  }

  /**
   * Clear the URL Stream handlers cache.
   * 
   * @return <code>true</code> if the cache was cleared.
   */
  private static boolean clearHandlerCache() {
    boolean cleared = false;
    try {
      Field factoryField = URL.class.getDeclaredField("handlers");
      factoryField.setAccessible(true);
      ((Hashtable<?,?>) factoryField.get(null)).clear();
      cleared = true;
    } catch (Throwable t) {
      logger.error("URL Stream handlers cache cannot be cleared.", t);
    }
    return cleared;
  }

  /**
   * Get the factory used for handling URL by the system.
   * @return The current factory.
   * @throws NoSuchFieldException 
   * @throws IllegalAccessException 
   */
  public URLStreamHandlerFactory getFactory() throws NoSuchFieldException, IllegalAccessException  {
    URLStreamHandlerFactory result = null;

    Field factoryField = URL.class.getDeclaredField("factory");
    factoryField.setAccessible(true);
    result = (URLStreamHandlerFactory) factoryField.get(null);

    return result;
  }

  /**
   * Create a handler used to create an URL connection with contents from a map.
   * 
   * @param sources A map that contains mappings between URL paths and sources.
   * @return The handler. It gives no connection for paths missing from the map.
   */
  public static URLStreamHandler createMapHandler(final Map<String, String> sources) {
    return new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL u) throws IOException {
        // Only the URL path is used as the key, so host and query do not affect the lookup.
        String text = sources.get(u.getPath());
        
        URLConnection connection = null;
        if (text != null) {
          connection = createConnection(u, text);
        }

        return connection;
      }
    };
  }

  /**
   * Create URL connection containing the given text.
   * 
   * @param u The URL for which to create the connection.
   * @param content The content of the connection.
   * @return The connection.
   */
  private static URLConnection createConnection(final URL u, final String content) {
    URLConnection connection = new URLConnection(u) {

      // The content is already in memory, so there is nothing to open.
      @Override
      public void connect() throws IOException {
      }

      @Override
      public InputStream getInputStream() throws IOException {
        // A new stream is made on every call, so the content can be read more than once. Text is
        // encoded as UTF-8.
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
      }};

    return connection;
  }
}

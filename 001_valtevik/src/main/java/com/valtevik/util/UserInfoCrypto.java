/*
 * Turns a password or other value into reversible numeric text keyed by the key from
 * EncryptionKeyStore, and turns it back. Encoding appends a separator, pads to PAD_LENGTH with
 * characters from CHARSET, then writes each character as a decimal number ending in ';'. Decoding
 * reverses the arithmetic and cuts everything from the last separator. The public value and URL
 * methods add or require CRYPTO_PREFIX, and the URL methods rewrite only the password part of the
 * user info.
 */
package com.valtevik.util;

import com.valtevik.core.util.charset.CharacterSet;

import java.net.URL;
import java.util.StringTokenizer;

import org.apache.xerces.util.XMLChar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInfoCrypto {
  /**
   * Logger for logging.
   */
  private static Logger logger = LoggerFactory.getLogger(UserInfoCrypto.class.getName());
  /**
   * Minimum length of the padded text; an input of 19 or more characters gets only the separator
   * and no padding.
   */
  private static final int PAD_LENGTH = 20;
  private static final char SEPARATOR = '.';

  /**
   * Supplies the padding characters, and in strict decoding the only characters allowed after the
   * last separator.
   */
  private static final CharacterSet CHARSET = new CharacterSet('\u00f6', '%', '\u0178', '\u00a2', '\u00b6', '&', '\u00f8', '\u00f1', '#', '\u00be', '^', 'w', '\u00a3', '\u00a4', '\u00c8', '\u00e6', '\u00e0', '\u00de', '\u00df');
  
  /**
   * Prefix of the encrypted values.
   */
  static final String CRYPTO_PREFIX = "9.1.";
  
  private UserInfoCrypto() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  /**
   * Fetched from the key store on each call rather than cached in this class.
   */
  public static String getKey() {
    return EncryptionKeyStore.getInstance().getKey();
  }
  
  static String encodeWithKey(String key, String secret) {
    StringBuilder result = new StringBuilder();
    for (int k = 0; k < secret.length(); k++) {
      // The char plus char plus int sum is an int, so a decimal number is appended: 'a' (97) with
      // key char 'b' (98) gives 197. The key index wraps, so a 3-character key repeats every 3
      // characters.
      result.append(secret.charAt(k) + key.charAt(k % key.length()) + 2).append(";");
    }
    return result.toString();
  }

  public static String encryptWithPadding(String encryptionKey, String s) {
    StringBuilder builder = new StringBuilder(s);
    builder.append(SEPARATOR);
    char[] allChars = CHARSET.getCharacters();
    int nextChar = 0;
    // Example: "abc" becomes "abc." (4 chars), then the next 16 set characters, skipping any
    // separator, are added to reach 20.
    while (builder.length() < PAD_LENGTH) {
      char randomChar = allChars[nextChar++];
      // Pad with the characters of the set, skipping the separator
      if (randomChar != SEPARATOR) {
        builder.append(randomChar);
      }
    }
    String toEncrypt = builder.toString().toString();
    return encodeWithKey(encryptionKey, toEncrypt);
  }
  
  
  public static String decrypt(String encryptionKey, String secret, boolean strictMode) {
    try {
      StringBuilder builder = new StringBuilder();
      int currentKeyIndex = 0;
      StringTokenizer st = new StringTokenizer(secret, ";");
      while (st.hasMoreTokens()) {
        String nextInt = st.nextToken();
        // Reverses encodeWithKey one token at a time: 197 - 2 - 98 gives 97, which is 'a'. A
        // non-numeric token makes parseInt throw, which ends in null below.
        builder.append((char) (NumberParser.parseInt(nextInt) - 2 - encryptionKey.charAt(currentKeyIndex
            % encryptionKey.length())));
        currentKeyIndex++;
      }
  
      // search after the last separator and
      // throw away from this position to end.
      int separatorPos = builder.lastIndexOf(String.valueOf(SEPARATOR));
      // The last separator is used because the value itself may contain '.'; only the padding
      // follows the final one.
      if (separatorPos != -1) {
        if (strictMode) {
          // make sure all the characters after the separator
          // are those from the character set
          for (int i = separatorPos + 1; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (!CHARSET.contains(c)) {
              return null;
            }
          }
        }
        builder.setLength(separatorPos);
      } else if (strictMode) {
        // With no separator at all, strict mode rejects the text while lenient mode returns the
        // whole decoded string.
        return null;
      }
      return builder.toString();
    } catch (Exception e) {
      // Any failure, such as a non-numeric token, yields null instead of an exception.
      return null;
    }
  }

  public static URL encryptUserInfo(URL url) {
    if (url == null) {
      
      throw new IllegalArgumentException("The URL to crypt can not be null.");
    }
    
    URL result = null;
    
    try {
      String userInfo = url.getUserInfo();
      if (userInfo == null) {
        result = url;
      } else {
        String username = URLUtil.getUserName(userInfo);
        String password = URLUtil.getPassword(userInfo);
        
        String new_password = CRYPTO_PREFIX + encryptWithPadding(UserInfoCrypto.getKey(), password);
        
        // Only the password is replaced, by its prefixed encoded form; the user name is passed
        // through as parsed.
        result = URLUtil.rebuildUrlWithCredentials(URLUtil.clearUserInfo(url), username, new_password.toCharArray(), false, false);
      }
    } catch(Exception e) {
      // Any failure falls back to URLUtil.clearUserInfo on the input URL, without logging.
      result = URLUtil.clearUserInfo(url);
    }
    
    return result;
  }
  
  public static String encryptValue(String value) {
    String result = null;
    
    if(value != null) {
      result = CRYPTO_PREFIX + encryptWithPadding(UserInfoCrypto.getKey(), value);
    }
    
    return result;
  }
  
  public static String decryptValue(String value) {
    String result = null;
    
    if(value != null) {
      result = null;
      // An empty value decodes to an empty string; a non-empty value without CRYPTO_PREFIX stays
      // null.
      if(value.isEmpty()) {
        result = "";
      } else if (value.startsWith(CRYPTO_PREFIX)) {
        result = decrypt(
            UserInfoCrypto.getKey(),
            value.substring(CRYPTO_PREFIX.length()),
            true);
      }
      
      if(result != null) {
        // Reject values containing characters not allowed in XML
        for (int i = 0; i < result.length(); i++) {
          // A wrong key can decode to arbitrary code points, so one invalid character voids the
          // whole result.
          if (XMLChar.isInvalid(result.charAt(i))) {
            return null;
          }
        }
      }
    }
    
    return result;
  }
  
  public static URL decryptUserInfo(URL url) {
    if (url == null) {
      throw new IllegalArgumentException("The URL to decrypt can not be null.");
    }
    
    URL result = null;
    
    try {
      String userInfo = url.getUserInfo();
      if (userInfo == null) {
        result = url;
      } else {
        String username = URLUtil.getUserName(userInfo);
        String encryptedPassword = URLUtil.getPassword(userInfo);
        
        String password = decryptValue(encryptedPassword);
        // A decoded password longer than 255 characters is discarded, and the URL is rebuilt with
        // a null password.
        if (password != null && password.length() > 255) {
          password = null;
        }
        
        result = URLUtil.rebuildUrlWithCredentials(URLUtil.clearUserInfo(url), username, password == null ? null : password.toCharArray(), false, false);
      }
    } catch(Exception e) {
      // Unlike encryptUserInfo, a failure here is logged with the cleared URL.
      result = URLUtil.clearUserInfo(url);
      logger.warn("Could not decript user info for {}", result, e);
    }
    
    return result;
  }
}

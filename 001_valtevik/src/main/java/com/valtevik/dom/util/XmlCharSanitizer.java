package com.valtevik.dom.util;

import com.valtevik.util.StringUtils2;

import java.util.function.Consumer;

import org.apache.xerces.util.XMLChar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes characters that are not allowed in XML, and reports each one to a callback or to the
 * log.
 */
public class XmlCharSanitizer {
  
  private static final Logger log = LoggerFactory.getLogger(XmlCharSanitizer.class.getName());
  
  /**
   * Check the invalid XML characters
   * 
   * @param resultBuffer The characters to check.
   * @param logCallback Receives the error messages. When null, the messages are logged.
   * @return The characters without the invalid ones, or the given sequence when all are valid.
   */
  public static CharSequence filterInvalidXmlChars(CharSequence resultBuffer, Consumer<String> logCallback) {
    // The copy is created only at the first invalid character, so valid input comes back as the
    // same instance.
    StringBuilder resultBufferSB = null;
    StringBuilder messageBuilder = null;
    int length = 0;
    if (resultBuffer != null) {
      length = resultBuffer.length();
      // ok, check the characters
      for (int i = 0; i < length; i++) {
        boolean isPairChar = false;
        String message = null;
        
        int ch = resultBuffer.charAt(i);
        // A high surrogate followed by its low surrogate consumes the next char too, so after this
        // branch i points at the low surrogate.
        if (Character.isHighSurrogate((char) ch)) {
          if (i + 1 >= length) {
            // the character is a high surrogate without its low surrogate.
            message = "The character with decimal code (" + ch + ") " + 
                (length > 1 ? ("at offset " + i) : "") + "is an invalid XML character."; 
          } else if (!Character.isSurrogatePair((char) ch, resultBuffer.charAt(i + 1))) {
            message = "The character with decimal code (" + ch + ") " + 
                (length > 1 ? ("at offset " + i) : "") + "is an invalid surrogate character.";
          } else {
            isPairChar = true;
            char ch2 = resultBuffer.charAt(++i);
            // Combines the pair into one code point, e.g. 0xD800 followed by 0xDC00 gives 0x10000
            // (65536), which is then checked as a whole.
            int codePoint = Character.toCodePoint((char) ch, ch2);
            if (!XMLChar.isValid(codePoint)) {
              message = "The code point with decimal code (" + codePoint + ") " + 
                  (length > 1 ? ("at offset " + i) : "") + "is an invalid XML character.";
            }
          }
        } else if (!XMLChar.isValid(ch)) {
          // Invalid xml char.
          message = "The character with decimal code (" + ch + ") " + 
              (length > 1 ? ("at offset " + i) : "") + "is an invalid XML character.";
        }
        
        if (message != null) {
          if (messageBuilder == null) {
            messageBuilder = new StringBuilder();
          }
          messageBuilder.append(message).append("\n");
          if (resultBufferSB == null) {
            // For a pair, i is already on the low surrogate, so the prefix stops at i - 1 to drop
            // both halves. E.g. "ab" plus a pair at offsets 2 and 3 keeps "ab".
            resultBufferSB = new StringBuilder(resultBuffer.subSequence(0, isPairChar ? (i - 1) : i));
          }
        } else if (resultBufferSB != null) {
          resultBufferSB.append((char) ch);
          if (isPairChar) {
            char ch2 = resultBuffer.charAt(i);
            resultBufferSB.append(ch2);
          }
        }
      }
    }

    if (messageBuilder != null) {
      String message = messageBuilder.toString();
      // The original text is added only when more than one character was checked, and goes through
      // StringUtils2.truncate with a limit of 300.
      if (length > 1 && resultBuffer != null) {
        message += "\nOriginal content:\n\n" + StringUtils2.truncate(resultBuffer.toString(), 300);
      }
      
      if (logCallback != null) {
        logCallback.accept(message);
      } else {
        log.error(message);
      }
    }
    
    // A copy exists only when at least one character was removed.
    if (resultBufferSB != null) {
      return resultBufferSB.toString();
    } else {
      return resultBuffer;
    }
  }
}

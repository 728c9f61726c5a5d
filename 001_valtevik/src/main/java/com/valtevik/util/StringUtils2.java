package com.valtevik.util;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains generic {@link String} specific utility methods.
 */
public class StringUtils2 {
	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(StringUtils2.class
			.getName());

	/**
	 * Limit the number of characters of the given name.
	 * @param name The name string.
	 * @param limit Limit the size by this value.
	 * @return The limited string.
	 */
	public static String truncate(String name, int limit) {
		String rez = name;
		if (name != null && name.length() > limit) {
			// The result is exactly limit characters: limit - 4 kept plus " ...". For example
			// "abcdefghijkl" with limit 10 gives "abcdef ...". A limit below 4 makes substring
			// throw.
			rez = name.substring(0, limit - 4) + " ...";
		}
		return rez;
	}
	
	/**
     * Abbreviates a String using ellipses in its middle.
     * 
     * Specifically:
     * <ul>
     *   <li>Return null, empty (""), or shorter inputs unchanged.</li>
     *   <li>If maxWidth is too small to use, the abbreviation "..." will be returned.</li>
     *   <li>Otherwise, the String will be truncated at start and end to fit.</li>
     * </ul>
     * 
     *
     * @param str to abbreviate, may be null
     * @param maxWidth maximum length of result string
     * @return abbreviated String, <code>null</code> if null String input
     */
    public static String abbreviateMiddle(final String str, final int maxWidth) {
        if (str == null || str.length() <= maxWidth) {
            return str;
        }
        
        StringBuilder rez = new StringBuilder();
        String abbrevMarker = "...";
        final int abbrevMarkerLength = abbrevMarker.length();
        // There must be room for the marker plus at least one kept character on each side, so
        // maxWidth must be at least 5.
        if (maxWidth >= abbrevMarkerLength + 2) {
	        final int strlen = str.length();
	        // For maxWidth 10: mid = (10 - 3) / 2 = 3 and end = 10 - 3 - 3 = 4, giving 3 leading
	        // characters + "..." + 4 trailing characters.
	        final int mid = (maxWidth - abbrevMarkerLength) / 2;
	        final int end = maxWidth - mid - abbrevMarkerLength;
	        
	        rez.append(str.substring(0, mid));
	        rez.append(abbrevMarker);
	        rez.append(str.substring(strlen - end));
        } else {
        	// For maxWidth below 5 the result is "...", which can be longer than maxWidth.
        	rez.append(abbrevMarker);
        }
        
        return rez.toString();
    }

	/**
   * Truncate the string from the beginning.
   * @param str The str.
   * @param maxLen The desired max length.
   * 
   * @return The truncated value.
   */
  public static String truncateStart(String str, int maxLen) {
    String rez = str;
    int len = str != null ? str.length() : 0;
    if (str != null && len > maxLen) {
      // Keeps the last maxLen characters, then overwrites the first 3 with "...", so the length
      // stays maxLen. For example "abcdefgh" with maxLen 6 gives "cdefgh", then "...fgh".
      rez = str.substring(len - maxLen, len);
      if (rez.length() > 3) {
        rez = "..." + rez.substring(3);
      }
    }
    return rez;
  }

	/**
	 * Just like {@link #shortenPathWithFlag(String, int, boolean)} with the last
	 * parameter on <code>false</code>.
	 * @param path The path to shorten
	 * @param maxLen Maximum desired length
	 * @return The shortened path.
	 */
	public static String shortenPath(String path, int maxLen) {
		return shortenPathWithFlag(path, maxLen, false);
	}

	/**
	 * Shorten a path to max length having a structure like : first/component/.../last/component
	 * @param path The path to shorten
	 * @param maxLen Maximum desired length
	 * @param shortenLastIfNoDir if <code>true</code> then the last component will be short if the max length is exceeded and there
	 * no path separator in the path indicated at least 3 components.
	 * @return The shortened path.
	 */
	public static String shortenPathWithFlag(String path, int maxLen, boolean shortenLastIfNoDir) {
		if(path == null){
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		// Check if we have something to do
		if (path.length() < maxLen) {
			sb.append(path);
		} else {
			// Detect the file separator
			String fileSep = "/";
			// Any backslash makes backslash the only separator; slashes in such a path stay inside
			// components.
			if (path.indexOf('\\') != -1) {
				fileSep = "\\";
			}
			
			// Split the folders
			final boolean startsWithSeparator = path.indexOf(fileSep) == 0;
			// StringTokenizer drops empty tokens, so leading and doubled separators disappear. The
			// leading one is restored via startsWithSeparator.
			StringTokenizer st = new StringTokenizer(path, fileSep, false);
			Vector<String> components = new Vector<String>();
			while (st.hasMoreTokens()) {
				components.add(st.nextToken());
			}
			
			int noOfComp = components.size();
			// With 3 or more components, the prefix is the first component + separator + "...".
			// Component 1 is always dropped, and the tail loop stops at index 2.
			if (noOfComp > 2) {
					if(startsWithSeparator){
						sb.append(fileSep);
					}
				// Add first component and the
				// end if necessary
				sb.append(components.get(0));
				sb.append(fileSep);
				sb.append("...");
			} else {
				if (shortenLastIfNoDir) {
					final String lastComp = components.get(noOfComp - 1);
					sb.append(StringUtils2.truncate(lastComp, maxLen));	
				} else {
					// We can't change anything
					sb.append(path);
				}
				return sb.toString();
			}
			
			// The path is longer than the max length
			StringBuilder endOfPath = new StringBuilder();
			// Adds trailing components right to left while the total, plus 1 for the separator,
			// stays under maxLen. For example "/home/user/docs/file.txt" with maxLen 20 gives
			// "/home/.../file.txt" (18 characters).
			for (int i = noOfComp - 1; i >= 2; i--) {
				String currentComp = components.get(i);
				if (sb.length() + endOfPath.length() + currentComp.length()
						+ 1 >= maxLen) {
					// Just break the loop
					break;
				}
				// Insert one component
				endOfPath.insert(0, currentComp);
				endOfPath.insert(0, fileSep);
			}
			// If even the last component does not fit, it is cut from its start to the room left
			// after the prefix and separator.
			if(endOfPath.length() == 0){
				sb.append(fileSep);
				String lastComp = components.get(noOfComp - 1);
				String truncateStart = StringUtils2.truncateStart(lastComp, Math.max(maxLen-sb.length(), 0));
				sb.append(truncateStart);
			} else {
				sb.append(endOfPath);
			}
		}
		return sb.toString();
	}
	
  /**
   * Checks whether the given string is blank.
   * 
   * @param sequence The sequence to process.
   * 
   * @return <code>true</code> in case the sequence is blank.
   */
  public static final boolean isBlank(String sequence) {
    // Every char up to 32 (space and control characters) counts as blank, not Unicode whitespace.
    // An empty string is blank.
    int i, length = sequence.length();
    for (i = 0; i < length; i++) {
      if (sequence.charAt(i) > 32) {
        break;
      }
    }
    return i == length;
  }
  
  /**
   * Checks whether the given char array is blank.
   * 
   * @param chars The characters.
   * @param offset Offset. 
   * @param length Length.
   * 
   * @return <code>true</code> in case the given range is blank.
   */
  public static final boolean isBlank(char[] chars, int offset, int length) {
    // length is reused as the exclusive end index of the range.
    for (length = offset + length; offset < length; offset++) {
      if (chars[offset] > 32) {
        break;
      }
    }
    return (offset == length);
  }
  
  /**
   * Count lines in a given string.
   * @param str The string.
   * @return The no of lines.
   */
  public static int countLines(String str) {
    // Counting starts at 1: an empty string is one line, and a trailing newline adds an empty last
    // line.
    int j = 1;
    int len = str.length(); 
    for( int i = 0; i < len; i++ ) {
      if( str.charAt(i) == '\n' ) {
        j++;
      }
    }
    return j;
  }
  
  /**
   * Check if the text has more than 5 lines or a line longer than 120 characters.
   * @param text The text to be checked.
   * @return true if large text.
   */
  public static boolean isLargeText(String text) {
    return countLines(text) > 5 
      || maxLineLength(text) > 120;
  }
  
  /**
   * Esacape a text that if used inline must respect the complex RTF grammar.
   * <p>"\" -> "\\\\"</p>
	 *	<p>"{" -> "\\{"</p>
	 *	<p>"}" -> "\\}"</p>
   * <p> Everything greater than 128 -> "u" + value + space<p>
   * <p> "\n" -> "\line"<p>
   * @param text The text to be escaped.
   * @param output The output as a StringBuilder.
   */
  public static void escapeRtf(String text, StringBuilder output) {
    for(int i = 0, len = text.length(); i < len; i++) {
      char ch = text.charAt(i);
      if(ch > 128){
        output.append("\\u").append((int)ch).append(' ');
      }else{
        switch(ch)  {
          case '\\' : 
          case '}' : 
          case '{' :
            output.append('\\');
            break;
          case '\n' :
            // The newline itself is still appended after "\line" by the append below the switch.
            output.append("\\line");
            break;
        }  
        output.append(ch);
      }
    }
  }
  
  /**
   * See {@link StringUtils2#escapeRtf(String, StringBuilder)}.
   * @param text The text to be escaped.
   * @return The escaped content.
   */
  public static String escapeRtf(String text) {
    StringBuilder output = new StringBuilder();
    StringUtils2.escapeRtf(text, output);
    return output.toString();
  }
  
  /**
   * Checks if a string begins with another string ignoring case.
	 *
	 * @param str the text to check
	 * @param beginning the potential beginning to check for
	 * @return <code>true</code> if the text begins with the beginning
	 * ignoring case
   */
  public static boolean startsWithIgnoreCase(String str, String beginning) {
    // If beginning is longer than str, regionMatches simply returns false.
    return str.regionMatches(true, 0, beginning, 0, beginning.length());
  }

  /**
   * Checks if a string ends with another string ignoring case.
	 *
	 * @param str the text to check
	 * @param ending the potential ending to check for
	 * @return <code>true</code> if the text ends with the ending
	 * ignoring case
   */
  public static boolean endsWithIgnoreCase(String str, String ending) {
    int len = ending.length();
    // If ending is longer than str, the start offset is negative and regionMatches returns false.
    return str.regionMatches(true, str.length() - len, ending, 0, len);
  }
  
  /**
   * Escapes the special characters of the input string so that it can be used
   * literally inside a regular expression.
   * 
   * Bell, tab, new line, form feed, carriage return and escape are turned into
   * \a, \t, \n, \f, \r and \e; the other control characters into \x followed by
   * their hexadecimal code. The regular expression metacharacters
   * $ ( ) * + . ? [ \ ] ^ { | } are preceded by a backslash.
   * 
   * @param toEscape
   *          - String that contains the special characters to escape.
   * @return Returns the resultant escaped string
   */
  public static String escapeSpecialChars(String toEscape) {
    // The extra 16 chars are headroom for the added backslashes.
    StringBuilder sb = new StringBuilder(toEscape.length() + 16);

    for (int i = 0, len = toEscape.length(); i < len; i++) {
      char c = toEscape.charAt(i);
      switch (c) {
        case '.' :
        case '\\' :
        case '?' :
        case '*' :
        case '+' :
        case '^' :
        case '$' :
        case '[' :
        case ']' :
        case '(' :
        case ')' :
        case '}' :
        case '{' :
        case '|' : 
            sb.append('\\').append( c);
            break;
        case '\r' :
          sb.append("\\r");
          break;
        case '\n' :
          sb.append("\\n");
          break;
        case '\t' :
          sb.append("\\t");
          break;
        case '\f' :
          sb.append("\\f");
          break;
        case 7 :
          sb.append("\\a");
          break;
        case 27 :
          sb.append("\\e");
          break;
        default :
          if (c >= '\0' && c < '\040') {
            sb.append("\\x");
            // Locale.ENGLISH keeps the hex digits independent of the default locale.
            sb.append(Integer.toHexString(c).toUpperCase(Locale.ENGLISH));
          } else
            sb.append(c);
          break;
      }
    }
    return sb.toString();
  }
  
  /**
   * Capitalize the first letter of the given string.
   * @param str The string.
   * @return The capitalized string.
   */
  public static String capitalize(String str) {
    if(str != null) {
      if(str.length() > 0) {
        // The rest of the string is lowercased, for example "hELLO" becomes "Hello".
        String lStr = str.toLowerCase();
        str = Character.toUpperCase(lStr.charAt(0)) + lStr.substring(1);     
      }
    }
    return str;
  }

  /**
   * Check if the given char (code point) belongs to the set of chars
   * which are generally part of a word. Not that 'word' is a broad
   * notion - for example there may be special ('punctuation') characters
   * inside them, iuncluding apostrophes or underscores. They may
   * contain special marks like accents or diacritical marks.
   * 
   * @param ch The char to test.
   * 
   * @return If the char is part of a word.
   */
  public static boolean isWordCharacter (int ch) 
  {
    // The bounds are exclusive, so 0x300 and 0x36F themselves depend on the NON_SPACING_MARK type
    // check.
    return ( Character.isLetterOrDigit (ch) || 
          // accents, diacritics, etc
          (ch > 0x300 && ch < 0x36F) || 
          (Character.getType (ch) == Character.NON_SPACING_MARK));
  }
  
  /**
   * Cut a string at its sixth new line, adding "..." in its place.
   * @param text The text to be checked.
   * @return The processed text.
   */
  public static String truncateLines(String text) {
    int noNewLines = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        noNewLines++;
      }
      // Cuts at the index of the sixth newline, so the first six lines are kept (without that
      // newline) and "..." is appended.
      if (noNewLines > 5) {
        text = text.substring(0, i) + "...";
        break;
      }
    }
    return text;
  }
  
  /**
   * Returns the length of the longest line of a string 
   * (it may be the last line, which may have no '\n' 
   * at its end).
   * @param text The text to check.
   * @return The length of the longest line.
   */
  private static int maxLineLength(String text) {
    int max = 0; 
    int crt = 0;
    for(int i = 0, len = text.length(); i < len; i++) {
      if(text.charAt(i) == '\n') {
        max = Math.max(max, crt);
        crt = 0;
      } else {
        crt++;
      }
    }
    // Counts the last line even when it has no terminating newline.
    if(crt > 0) {
      max = Math.max(max, crt);
    }
    return max;
  }
  
  /**
   * Replace a literal(not a regular expresion) string with another string 
   * 
   * @param src 
   * 	The source in which to search for occurrences of <code>literalToReplace</code>
   * @param literalToReplace
   * 	A literal string that will be replaced. Multiple occurrences will be replaced
   * @param replacement
   * 	The string that will replace <code>literalToReplace</code> occurrences
   * 
   * @return A string that contains the result of the replacements
   *  
   */
  public static String replaceAllLiteral(
    String src, 
    String literalToReplace, 
    String replacement) 
  {
    int startIdx = 0;
    String src1 = src;
	  
    int idxOfliteralToReplace = src1.indexOf(literalToReplace);
    while(idxOfliteralToReplace != -1) {
      /* replace the substring */
      // Save the rest of the string
  	  String srcRest = src1.substring(
        idxOfliteralToReplace + literalToReplace.length(), 
        src1.length());
  	  
      // Save the string up to the replaced occurence and append the replacement string
      String srcBeforeAndSubst = 
        src1.substring(startIdx, idxOfliteralToReplace) + replacement;
      
      // Buid the result
      src1 = srcBeforeAndSubst + srcRest;

      // Next search, after the inserted replacement
      idxOfliteralToReplace = src1.indexOf(literalToReplace, srcBeforeAndSubst.length());
    }
    
    return src1;
  }

  /**
   * Check if a char belongs to an array of chars.
   * @param ch Char to check.
   * @param check Array of chars used to check.
   * @return <code>true</code> if the char if amongst the char array items.
   */
  public static boolean containsChar(char ch, char[] check) {
    boolean result = false;
    // Iterate through the list and compare
    for(int i = 0; i < check.length; i++) {
      if((ch == check[i])) {
        result = true;
        break;
      }
    }
    return result;
  }
  
  /**
   * Finds the key that maps to the supplied value. If the value are not 
   * unique, the first key that matches is returned.
   *   
   * @return null if the map is null; The first key that maps to the value
   * if it should be found, or null otherwise.
   */
  public static String findKeyByValue(Map<String, String> map, String v) {
    String key = null;
    
    if (map != null) {
      for(Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
        String current = it.next();
        // A linear scan in the map's key order. A null v never matches, not even a null value.
        if (v != null && v.equals(map.get(current))) {
          key = current;
          break;
        }
      }
    }
    
    return key;
  }  

  /**
   * Replaces the occurrences of the given text (compiled as a literal pattern)
   * with the replacement. This will never throw an exception, instead the
   * error is logged.
   * 
   * @param src The source to process.
   * @param regex The text to match.
   * @param replacement The replacement string to use.
   * @return The replace string
   */
  public static String replaceAllRegex(String src, String regex, String replacement) {
    String result = src;

    try {
      // With LITERAL the regex argument is matched as plain text. quoteReplacement keeps $ and \
      // in the replacement literal. On any failure the error is logged and src is returned
      // unchanged.
      Pattern compile = Pattern.compile(regex, Pattern.LITERAL);
      Matcher matcher = compile.matcher(src);
      result = matcher.replaceAll(Matcher.quoteReplacement(replacement));
    } catch (Throwable t) {
      logger.error(t.getMessage(), t);
    }

    return result;
  }
  
  /**
   * Escape chars using \ Java escape.
   * 
   * @param str String to escape.
   * 
   * @return The string escaped using Java escaping mechanism.
   */
  public static String escapeJava(String str) {
    return escapeJavaWithFlags(str, false, false);
  }

  /**
   * Escape chars using Java quoting.
   * 
   * @param str String to quote.
   * @param dontEscapeDoubleQuote <code>true</code> to leave the " unescaped
   * @param dontEscapeSingleQuote <code>true</code> to leave the ' unescaped
   * @return The string quoted using Java quoting rules.
   */
  public static String escapeJavaWithFlags(String str, boolean dontEscapeDoubleQuote, boolean dontEscapeSingleQuote) {
    if (str == null) {
      return null;
    }
    
    int len = str.length();
    StringBuilder builder = new StringBuilder(len + 16);
    // A backslash is held back until the next char decides it. Before an ordinary char it is
    // written as is, so an existing escape such as \n passes through unchanged. A doubled
    // backslash is written as two. Before a quote it is merged into the quote's own escape, or
    // written as is when that quote is left unescaped. A trailing backslash is written as two.
    boolean precededByBackslash = false;
    for (int i = 0; i < len; i++) {
      char ch = str.charAt(i);
      switch (ch) {
        case '\'' :
          if (precededByBackslash) {
            precededByBackslash = false;
            if (dontEscapeSingleQuote) {
              builder.append('\\');
            }
          }
          if (!dontEscapeSingleQuote) {
            builder.append('\\');
          }
          builder.append(ch);
          break;
        case '"' :
          if (precededByBackslash) {
            precededByBackslash = false;
            if (dontEscapeDoubleQuote) {
              builder.append('\\');
            }
          }
          if (!dontEscapeDoubleQuote) {
            builder.append('\\');
          }
          builder.append(ch);
          break;
        case '\\' :
          if (precededByBackslash) {
            builder.append("\\\\");
          }
          precededByBackslash = !precededByBackslash;
          break;
        case '\r' :
          precededByBackslash = false;
          builder.append("\\r");
          break;
        case '\n' :
          precededByBackslash = false;
          builder.append("\\n");
          break;
        case '\t' :
          precededByBackslash = false;
          builder.append("\\t");
          break;
        case '\f' :
          precededByBackslash = false;
          builder.append("\\f");
          break;
        case 7 :
          precededByBackslash = false;
          builder.append("\\a");
          break;
        case 27 :
          precededByBackslash = false;
          builder.append("\\e");
          break;
        default :
          if (ch >= 0 && ch < 32) {
            precededByBackslash = false;
            builder.append("\\x");
            builder.append(Integer.toHexString(ch).toUpperCase());
            break;
          }
          if (precededByBackslash) {
            precededByBackslash = false;
            builder.append("\\");
          }
          builder.append(ch);
          break;
      }

    }
    if (precededByBackslash) {
      builder.append("\\\\");
    }

    return builder.toString();
  }
}

package com.valtevik.util.redaction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offers functionality for redacting credentials from text.
 */
public class CredentialRedactor {
	/**
	 * Header pattern (contains capturing group for header value).
	 */
	private static final Pattern AUTH_HEADER_PATTERN = Pattern.compile("(?:A|a)uthorization: (.*)$", Pattern.MULTILINE);

	/**
	 * Pattern that matches user info within a URL. 
	 */
	private static final Pattern URL_USERINFO_PATTERN = Pattern.compile("(\\w+://)([^\\s@]+@)");
	/**
	 * Group 2 is the "user:password@" part; group 1, the scheme, is kept.
	 */
	private static final int USER_INFO_GROUP = 2;
	
	/**
	 * Constructor.
	 */
	private CredentialRedactor() {
		// Nothing
	}
	
	/**
	 * Masks the authorization header.
	 * 
	 * @param initialValue Value to mask.
	 * 
	 * @return The masked value.
	 */
	public static String maskAuthorizationHeader(String initialValue) {
		String newValue = initialValue;
		// Only the first header is masked. MULTILINE makes $ stop at the end of that line, so
		// "Authorization: Basic abc" becomes "Authorization: USER_PASSWORD_HASH" and later lines
		// are kept.
		Matcher matcher = AUTH_HEADER_PATTERN.matcher(newValue);
		// Find the authorization header.
		if (matcher.find()) {
			int start = matcher.start(1);
			int end = matcher.end(1);
			if (start != -1 && end != -1) {
				String credentials = newValue.substring(start, end);
				if (credentials.length() > 0) {
					// Found a header, replace it with mask.
					newValue = newValue.substring(0, matcher.start(1))
							+ "USER_PASSWORD_HASH" + newValue.substring(matcher.end(1));
				} // else the header is empty, no masking needed.
			}
		}
		
		return newValue;
	}

	/**
	 * Masks the user info of an URL.
	 * 
	 * @param initialValue Value to mask.
	 * 
	 * @return The masked value.
	 */
	public static String maskUserInfo(String initialValue) {
		String newValue = initialValue;
		// Without an '@' no URL can carry user info, so the regex is skipped.
		if (newValue.contains("@")) {
			Matcher matcher = URL_USERINFO_PATTERN.matcher(newValue);
			StringBuffer sb = new StringBuffer(newValue.length());
			// Find the URLs.
			while (matcher.find()) {
				int start = matcher.start(USER_INFO_GROUP);
				int end = matcher.end(USER_INFO_GROUP);
				if (start != -1 && end != -1) {
					// Found a user info of an URL, replace it with mask.
					matcher.appendReplacement(sb, matcher.group(1) + "****@");
				} else {
					matcher.appendReplacement(sb, matcher.group());
				}
			}
			matcher.appendTail(sb);
			newValue = sb.toString();
		}
		
		return newValue;
	}
}

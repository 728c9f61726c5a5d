package com.valtevik.webhelp.feedback.recaptcha;

import com.valtevik.webhelp.feedback.captcha.CaptchaService;

import java.net.URI;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Helper for the verification of the users's reCaptcha response at the submit.
 */
@Service
public class RecaptchaValidator implements CaptchaService {
  
  /**
   * reCAPTCHA server side validation URL.
   */
  private static final String VERIFY_URL_TEMPLATE = "%s?secret=%s&response=%s&remoteip=%s";
  
  /**
   * The received token verification must match the following regex.
   */
  private static final Pattern TOKEN_PATTERN = Pattern.compile("[A-Za-z0-9_-]+");
  
  /**
   * Recaptcha configuration.
   */
  @Autowired
  private RecaptchaSettings settings;
  
  /**
   * {@link RestTemplate} that provides HTTP client methods keyed by URI and verb.
   */
  @Autowired
  private RestTemplate restTemplate;
  
     
  /**
   * @param token the reCATPCHA token retrieved from the client.
   * @param remoteIp the user's remote client IP.
   * @return whether or not the reCAPTCHA verification was successful.
   */
  @Override
  public boolean verify(String token, String remoteIp) {
    // Starts false, so an invalid token or a null reply rejects the request.
    boolean result = false;
    if (settings.isConfigured()) {
      // Only letters, digits, '_' and '-' pass. Such tokens need no escaping in the query string
      // below, and bad tokens are rejected without a remote call.
      if (isValidToken(token)) {
        URI uri = URI.create(String.format(
            VERIFY_URL_TEMPLATE, settings.getVerifyUrl(), settings.getSecretKey(), token, remoteIp));
        
        // Exceptions from the HTTP call are not caught here and reach the caller.
        RecaptchaResponse response = restTemplate.getForObject(uri, RecaptchaResponse.class);
        
        if (response != null) {
          result = response.isSuccess();
        }
      }
    } else { // Always approved if no reCAPTCHA configuration.
      result = true;
    }
    
    return result;
  }

  /**
   * @param token received token
   * @return if the token matches the token pattern
   */
  private static boolean isValidToken(String token) {
    // Null and empty are rejected explicitly. The pattern also needs at least one character.
    return token != null && !token.isEmpty() && TOKEN_PATTERN.matcher(token).matches();
  }
}

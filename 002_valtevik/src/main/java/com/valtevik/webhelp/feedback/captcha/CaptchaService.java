package com.valtevik.webhelp.feedback.captcha;

/**
 * Verifies the captcha token that a form sends.
 */
public interface CaptchaService {

  /**
   * @param token The captcha token retrieved from the client.
   * @param remoteIp The user's remote client IP.
   * @return whether or not the verification was successful.
   */
  boolean verify(String token, String remoteIp);
}

package com.valtevik.webhelp.feedback.recaptcha;

import com.valtevik.webhelp.feedback.captcha.CaptchaSettings;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Recaptcha configuration settings.
 */
@Component
@PropertySource("file:${feedback.home}/config/feedback-recaptcha.properties")
public class RecaptchaSettings implements CaptchaSettings {

  /**
   * Indicates whether reCAPTCHA is enabled or not (disabled by default).
   */
  @Value(value = "${google.recaptcha.enabled: false}")
  private boolean enabled;

  /**
   * Public key used with reCAPTCHA on the client side.
   */
  @Value(value = "${google.recaptcha.key.site: #{null}}")
  private String siteKey;

  /**
   * Secret key used with reCAPTCHA on the server side.
   */
  @Value(value = "${google.recaptcha.key.secret: #{null}}")
  private String secretKey;

  /**
   * The reCAPTCHA server side validation URL.
   */
  @Value(value = "${google.recaptcha.verify.url:https://www.google.com/recaptcha/api/siteverify}")
  private String verifyUrl;

  /**
   * @return <code>true</code> if reCAPTCHA is configured.
   */
  public boolean isConfigured() {
    // All three must hold: the enabled flag and both keys non-empty. If any is missing,
    // RecaptchaValidator approves every request.
    return enabled && !StringUtils.isEmpty(siteKey) && !StringUtils.isEmpty(secretKey);
  }

  @Override
  public boolean isEnabled() {
    return isConfigured();
  }

  /**
   * @return the server side validation URL.
   */
  public String getVerifyUrl() {
    return verifyUrl;
  }

  /**
   * @return the public site key
   */
  public String getSiteKey() {
    return siteKey;
  }

  /**
   * @return the secret key
   */
  public String getSecretKey() {
    return secretKey;
  }

  /**
   * "enabled" here reports isConfigured(), not the raw flag, so it shows false when a key is
   * missing.
   */
  @Override
  public String toString() {
    return "ReCaptchaSettings(enabled=" + isConfigured() + ", siteKey=" + getSiteKey() + ", secretKey="
        + getSecretKey() + ")";
  }
}

package com.valtevik.webhelp.feedback.captcha;

import com.valtevik.webhelp.feedback.recaptcha.InvalidRecaptchaException;

/**
 * The captcha token that a form sent is not valid.
 */
public class CaptchaException extends InvalidRecaptchaException {
}

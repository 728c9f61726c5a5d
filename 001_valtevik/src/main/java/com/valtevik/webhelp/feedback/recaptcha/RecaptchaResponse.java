package com.valtevik.webhelp.feedback.recaptcha;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Object where we unmarshall the reCAPTCHA verification response.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecaptchaResponse {
  
  /**
   * Unknown JSON keys are ignored, so extra fields in the verification reply do not break parsing.
   */
  @JsonProperty("success")
  private boolean success;
  @JsonProperty("challenge_ts")
  private String challengeTs;
  @JsonProperty("hostname")
  private String hostname;
  /**
   * Stays null when the reply has no such key, so check for null before iterating. A missing
   * "success" likewise leaves false.
   */
  @JsonProperty("error-codes")
  private String[] errorCodes;

  
  /**
   * @return <code>true</code> if the reCAPTCHA token is valid.
   */
  public boolean isSuccess() {
    return success;
  }
  
  /**
   * @return timestamp of the challenge load
   */
  public String getChallengeTs() {
    return challengeTs;
  }
  
  /**
   * @return the hostname of the site where the reCAPTCHA was solved
   */
  public String getHostname() {
    return hostname;
  }
  
  /**
   * @return the list of error codes
   */
  public String[] getErrorCodes() {
    return errorCodes;
  }
}

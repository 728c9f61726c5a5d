package com.valtevik.webhelp.feedback.subscription.checkout;

import jakarta.annotation.PostConstruct;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

import com.valtevik.webhelp.feedback.subscription.checkout.params.BuyParam;

/**
 * Active only under the cloud profile. Both signers are built once at startup from the configured
 * secrets and reused for every call.
 */
@Service
@Profile("cloud")
public class CheckoutSigner {

  private static final String SIGNATURE_TEMPLATE = "<sig algo=\"sha256\" date=\"{0}\">{1}</sig>";

  @Autowired
  private CheckoutProperties config;

  private EventSigner eventSigner;
  private ParameterSigner parameterSigner;

  /**
   * Runs after the config is injected. An InvalidKeyException or NoSuchAlgorithmException here
   * fails creation of this bean.
   */
  @PostConstruct
  private void init() throws InvalidKeyException, NoSuchAlgorithmException {
    eventSigner = new EventSigner(config.getSecretKey());
    parameterSigner = new ParameterSigner(config.getSecretWord());
  }

  /**
   * Computes the signature of a web hook event.
   * 
   * @param event The event for which the signature will be computed.
   * 
   * @return The event signature.
   */
  public String signSubscriptionEvent(WebHookEvent<?> event) {
    return eventSigner.signEvent(event);
  }

  /**
   * @see ParameterSigner#signParameters(Map)
   * 
   * @param parameters The request parameters.
   * @return The signature.
   */
  public String signParameters(Map<BuyParam, String> parameters) {
    return parameterSigner.signParameters(parameters);
  }
  
  /**
   * @see ParameterSigner#signParameterMap(Map)
   * 
   * @param parameters The request parameters.
   * @return The signature.
   */
  public String signParameterMap(Map<BuyParam, String> parameters) {
    return parameterSigner.signParameterMap(parameters);
  }
  
  /**
   * Computes the SHA256 signature of an event.
   * 
   * The returned string can be directly used in the webhook XML response.
   * 
   * @param event The event to be signed.
   * 
   * @return The SHA256 event signature
   */
  public String signEvent(WebHookEvent<?> event) {
    // The payload comes from the event with the secret key, and it supplies the date placed in the
    // response tag.
    WebHookResponse signedData = event.createPayload(config.getSecretKey());
    String signature = eventSigner.sign(signedData.getSignableValues());
    
    return MessageFormat.format(SIGNATURE_TEMPLATE, signedData.getDate(), signature);
  }
  
  /**
   * Computes the signature of a text.
   * 
   * @param text The text to be signed.
   * 
   * @return The signature
   */
  public String signText(String text) {
    // The text is signed as a list with one element.
    return eventSigner.sign(Stream.of(text).collect(Collectors.toList()));
  }
  
  /**
   * @see ParameterSigner#signStringParameters(Map)
   * 
   * @param parameters The request parameters.
   * @return The signature.
   */
  public String signStringParameters(Map<String, String> parameters) {
    return parameterSigner.signStringParameters(parameters);
  }
  
}

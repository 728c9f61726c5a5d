package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.Map;

/**
 * Event sent when an invalid call has been detected for a webhook.
 * <!DOCTYPE html> <html> <head>
 * <title>Invalid webhook call detected</title>
 * </head>
 * <body>
 * 
 * 
 * <pre>
 * {
 * "typeOfEvent":"invalid-webhook-event",
 * //the url used to send the request
 * "url":"...",
 * //the payload that was sent when an error occured 
 * "payload": {
 *  ...
 * },
 * // if a secret was used  
 * "secret":"...",
 * "headers": {
 *  "header1": "Accept",
 *  "value1": "application/json",
 *  "header2": "Content-Type",
 *  "value2": "application/json; charset=utf-8"
 * }
 * }
 * </pre>
 * 
 * 
 */
public class InvalidWebhookEvent extends FeedbackEvent {

  /**
   * ApplicationEvent extends java.util.EventObject, which is Serializable. A fixed id keeps the
   * serialized form stable across recompiles.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The payload of the call.
   */
  private Recipient payload;

  /**
   * The id of the webhook that triggered this event.
   */
  private String webhookId;

  /**
   * The url used in the call.
   */
  private String url;

  /**
   * The secret used in the call.
   */
  private String secret;

  /**
   * The headers with their values used in the call.
   */
  private Map<String, String> headers;

  
  /**
   * Constructor.
   * 
   * @param source The source.
   * @param webhookId The id of the webhook.
   * @param payload The payload which was used to make the call.
   * @param url The webhook url.
   * @param secret The secret.
   * @param headers The headers which were used to make the call.
   */
  public InvalidWebhookEvent(Object source, String webhookId, Recipient payload, String url, String secret,
      Map<String, String> headers) {
    super(source);

    // Everything is stored as given. headers refers to the caller's map, so later changes to that
    // map show through getHeaders().
    this.webhookId = webhookId;
    this.url = url;
    this.payload = payload;
    this.secret = secret;
    this.headers = headers;
  }

  @Override
  public EventType getType() {
    // Fixed type, whose value is "invalid-webhook-event".
    return EventType.INVALID_WEBHOOK_EVENT;
  }

  /**
   * @return The used url.
   */
  public String getUrl() {
    return url;
  }

  /**
   * @return The used secret.
   */
  public String getSecret() {
    // Returns the secret exactly as it was passed in.
    return secret;
  }

  /**
   * @return The headers with their values used to make the invalid call.
   */
  public Map<String, String> getHeaders() {
    return headers;
  }

  /**
   * @return The payload used to make the call.
   */
  public Recipient getPayload() {
    return payload;
  }

  /**
   * @return The id of the webhook that is broken.
   */
  public String getWebhookId() {
    return webhookId;
  }
}

package com.valtevik.webhelp.feedback.subscription.checkout;

/**
 * Contains fields/markers to be used with the checkout providers.
 */
public class CheckoutRedirect {
  /**
   * Key of the redirect parameter.
   */
  public static final String REDIRECT = "redirect";

  /**
   * Holds constants only and is never instantiated.
   */
  private CheckoutRedirect() {
  }
}

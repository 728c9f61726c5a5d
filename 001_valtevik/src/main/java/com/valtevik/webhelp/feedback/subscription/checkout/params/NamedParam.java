package com.valtevik.webhelp.feedback.subscription.checkout.params;

/**
 * An enum with a captioned parameter name.
 */
public interface NamedParam {
  /**
   * The parameter name as sent or read, which may differ from the enum constant name.
   */
  String getName();
}

/*
 * Holds a date string and an ordered list of signable values, set once by the all-arguments
 * constructor.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@ToString
public class WebHookResponse {
  @Getter
  private String date;

  @Getter
  private List<String> signableValues;
}

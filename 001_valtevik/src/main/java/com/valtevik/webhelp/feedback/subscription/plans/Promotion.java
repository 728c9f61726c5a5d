/*
 * Promotion settings bound under a plan's promotion prefix: an on/off flag, plus a code and a
 * title.
 */
package com.valtevik.webhelp.feedback.subscription.plans;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class Promotion {

  private boolean enabled;
  
  private String code;
    
  private String title;
}

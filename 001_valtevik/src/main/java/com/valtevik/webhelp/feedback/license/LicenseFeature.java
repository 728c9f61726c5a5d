/*
 * Lists the licensable features, each carrying a display label such as "Feedback".
 */
package com.valtevik.webhelp.feedback.license;

public enum LicenseFeature {
  FEEDBACK_CORE("Feedback"), AI_ASSISTANT("AI-Assistant");
  
  private String label;
  
  LicenseFeature(String label) {
    this.label = label;
  }
  
  public String getLabel() {
    return label;
  }
}

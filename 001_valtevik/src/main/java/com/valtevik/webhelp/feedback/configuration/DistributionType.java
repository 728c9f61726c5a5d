package com.valtevik.webhelp.feedback.configuration;

/**
 * Enum containing information about the type of application distribution.
 * 
 */
public enum DistributionType {
  /**
   * CLOUD's value is compared with active profile names; ENTERPRISE is the fallback.
   */
  ENTERPRISE("enterprise"),
  CLOUD("cloud");
  
  
  
  private String value;
  
  DistributionType(String value) {
    this.value = value;
  }
  
  /**
   * @return The value of distribution type property.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return The name of the Spring profile of this distribution type.
   */
  public String getProfileName() {
    return value;
  }
}

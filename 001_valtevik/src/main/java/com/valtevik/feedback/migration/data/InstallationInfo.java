/*
 * Mutable holder for three installation settings: a minimum visible version string, a path string
 * and an install timestamp. They are set through the setters or the three-argument constructor,
 * and each stays null until set. InstallationInfoReader fills one through the setters, matching
 * each row's parameter column, so any setting without a matching row stays null.
 */
package com.valtevik.feedback.migration.data;

import java.sql.Timestamp;

/**
 * The categories information of the installation.
 */
public class InstallationInfo {
  /**
   * The minVisibleVersion data.
   */
  private String minVisibleVersion;
  /**
   * The path data.
   */
  private String path;
  /**
   * The installDate data.
   */
  private Timestamp installDate;
  
  public String getMinVisibleVersion() {
    return minVisibleVersion;
  }
  
  public String getPath() {
    return path;
  }
  
  /**
   * Null when no installDate row was read or when its value could not be parsed in the
   * yyyyMMddHHmmss format.
   */
  public Timestamp getInstallDate() {
    return installDate;
  }

  public void setMinVisibleVersion(String minVisibleVersion) {
    this.minVisibleVersion = minVisibleVersion;
  }
  
  public void setPath(String path) {
    this.path = path;
  }
  
  public void setInstallDate(Timestamp installDate) {
    this.installDate = installDate;
  }
  
  public InstallationInfo() {
  }
  
  public InstallationInfo(String minVisibleVersion, String path, Timestamp installDate) {
    this.minVisibleVersion = minVisibleVersion;
    this.path = path;
    this.installDate = installDate;
  }
}

/*
 * Per-page counter row: page ID, version ID, title, relative path and one count value.
 */
package com.valtevik.feedback.database.entities.custom;

public interface CounterByPage {
  Long getSitePageId();
  Integer getVersionId();
  String getPageTitle();
  String getRelPath();
  
  public Long getCountValue();
}

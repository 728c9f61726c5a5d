/*
 * A JPA entity for one URL string that belongs to a Version, with a flag marking it as the
 * default; many rows can point at the same Version. The Version link is kept out of JSON and out
 * of toString.
 */
package com.valtevik.feedback.database.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

@Entity(name = "base_urls")
public class BaseUrl {
  /**
   * Stored in a column named baseUrlId even though the Java field is named id.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "baseUrlId")
  private Integer id;

  /**
   * Hidden from JSON on both the field and the setter, so serialized output omits the version and
   * JSON input cannot set it.
   */
  @ManyToOne
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  @JsonIgnore
  private Version version;

  private String url;

  /**
   * Starts as false for instances made by the no-argument constructor; the all-field constructor
   * can still set it to null.
   */
  private Boolean isDefault = false;

  @Override
  public String toString() {
    // Prints only the id and url, leaving out the version link.
    return "BaseUrl [id=" + id + ", url=" + url + "]";
  }

  public Integer getId() {
    return id;
  }

  public Version getVersion() {
    return version;
  }

  public String getUrl() {
    return url;
  }

  public Boolean getIsDefault() {
    return isDefault;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  @JsonIgnore
  public void setVersion(Version version) {
    this.version = version;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setIsDefault(Boolean isDefault) {
    this.isDefault = isDefault;
  }

  public BaseUrl() {
  }

  public BaseUrl(Integer id, Version version, String url, Boolean isDefault) {
    this.id = id;
    this.version = version;
    this.url = url;
    this.isDefault = isDefault;
  }
}

/*
 * A JPA entity for text_search_index that pairs a Version, joined lazily through the versionId
 * column, with one Long searchIndex value. The Version link is marked for Jackson to ignore on
 * both the field and its setter, so JSON output and input carry only id and searchIndex. equals
 * and hashCode compare id, searchIndex and version together, while toString leaves version out.
 */
package com.valtevik.feedback.database.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Represents the simple text index used on full-text search.
 * 
 */
@AllArgsConstructor
@NoArgsConstructor
@Entity(name = "text_search_index")
public class TextSearchIndex {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  /**
   * The version which holds the TextSearchIndex.
   */
  @OneToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  @JsonIgnore
  private Version version;

  private Long searchIndex;

  /**
   * @return the id
   */
  public Long getId() {
    return id;
  }

  /**
   * @return the version
   */
  public Version getVersion() {
    return version;
  }

  /**
   * @return the searchIndex
   */
  public Long getSearchIndex() {
    return searchIndex;
  }

  /**
   * @param id
   *          the id to set
   */
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * @param version
   *          the version to set
   */
  @JsonIgnore
  public void setVersion(Version version) {
    this.version = version;
  }

  /**
   * @param searchIndex
   *          the searchIndex to set
   */
  public void setSearchIndex(Long searchIndex) {
    this.searchIndex = searchIndex;
  }
  
  
  /**
   * For new rows; id stays null until the database assigns it.
   */
  public TextSearchIndex(Version version, Long searchIndex) {
    this.version = version;
    this.searchIndex = searchIndex;
  }

  /**
   * The pattern-matching instanceof both checks the type and binds other in one step.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof TextSearchIndex other)) {
      return false;
    }
    // canEqual lets a subclass that overrides it refuse equality with this class, so a.equals(b)
    // and b.equals(a) agree.
    if (!other.canEqual(this)) {
      return false;
    }
    Long thisId = getId();
    Long otherId = other.getId();
    // Null-safe comparison: two null ids count as equal, so two unsaved instances with the same
    // searchIndex and version are equal.
    if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
      return false;
    }
    Long thisSearchIndex = getSearchIndex();
    Long otherSearchIndex = other.getSearchIndex();
    if (thisSearchIndex == null ? otherSearchIndex != null : !thisSearchIndex.equals(otherSearchIndex)) {
      return false;
    }
    // The comparison goes through Version.equals on whatever object the lazy association currently
    // holds.
    Version thisVersion = getVersion();
    Version otherVersion = other.getVersion();
    if (thisVersion == null ? otherVersion != null : !thisVersion.equals(otherVersion)) {
      return false;
    }
    return true;
  }

  protected boolean canEqual(Object o) {
    return o instanceof TextSearchIndex;
  }

  /**
   * Uses the same three fields as equals, so equal objects hash alike. With all three null:
   * 1*59+43 = 102, then 102*59+43 = 6061, then 6061*59+43 = 357642. Because id is included, the
   * hash changes once the database assigns the id, so an instance placed in a hash-based
   * collection before persisting is not found there afterwards.
   */
  @Override
  public int hashCode() {
    int result = 1;
    Long thisId = getId();
    result = result * 59 + (thisId == null ? 43 : thisId.hashCode());
    Long thisSearchIndex = getSearchIndex();
    result = result * 59 + (thisSearchIndex == null ? 43 : thisSearchIndex.hashCode());
    Version thisVersion = getVersion();
    return result * 59 + (thisVersion == null ? 43 : thisVersion.hashCode());
  }
  
  /**
   * version is left out, so printing never touches the lazy association.
   */
  @Override
  public String toString() {
    return "TextSearchIndex(id=" + this.getId() + ", searchIndex=" + this.getSearchIndex() + ")";
  }
}

/*
 * Maps a row of site_pages to a JPA entity: a page's relative path, its title, an optional source
 * path, and a many-to-one link to its Version. The id is generated by the database, so the
 * constructors that take no id leave it null until the page is saved. The all-fields constructor
 * takes id first and places wh_sourceRelPath before version, in the opposite order to the
 * four-argument constructor.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

/**
 * A database entity.
 */
@Entity(name = "site_pages")
public class SitePage {

  /**
   * The id of the entity.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private String relPath;
  
  private String title;
  
  private String wh_sourceRelPath;

  /**
   * The versionId join column references Version's versionId column. JPA fetches a many-to-one
   * eagerly by default, so loading a page also loads its Version.
   */
  @ManyToOne
  @JoinColumn(name = "versionId", referencedColumnName = "versionId")
  private Version version;

  public SitePage(String relPath, String title, Version version, String wh_sourceRelPath) {
    super();
    this.relPath = relPath;
    this.title = title;
    this.version = version;
    this.wh_sourceRelPath = wh_sourceRelPath;
  }

  

  /**
   * Leaves wh_sourceRelPath null, and getWh_sourceRelPath returns null until it is set.
   */
  public SitePage(String relPath, String title, Version version) {
    super();
    this.relPath = relPath;
    this.title = title;
    this.version = version;
  }



  public Long getId() {
    return id;
  }

  public String getRelPath() {
    return relPath;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getWh_sourceRelPath() {
    return wh_sourceRelPath;
  }

  public Version getVersion() {
    return version;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setRelPath(String relPath) {
    this.relPath = relPath;
  }
  
  

  public void setTitle(String title) {
    this.title = title;
  }



  public void setWh_sourceRelPath(String wh_sourceRelPath) {
    this.wh_sourceRelPath = wh_sourceRelPath;
  }



  public void setVersion(Version version) {
    this.version = version;
  }

  /**
   * JPA needs this no-argument constructor to build instances from rows.
   */
  public SitePage() {};

  public SitePage(Long id, String relPath, String title, String wh_sourceRelPath, Version version) {
    super();
    this.id = id;
    this.relPath = relPath;
    this.title = title;
    this.wh_sourceRelPath = wh_sourceRelPath;
    this.version = version;
  }



@Override
public String toString() {
	// Includes version, so the output embeds that Version's own toString; null fields print as
	// "null".
	return "SitePage(id=" + this.getId() + ", relPath=" + this.getRelPath() + ", title=" + this.getTitle()+", wh_sourceRelPath="+this.getWh_sourceRelPath()+", version=" + this.getVersion()
			+ ")";
}
  
  
}

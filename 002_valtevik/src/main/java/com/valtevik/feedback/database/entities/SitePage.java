/*
 * Represents a page of a site version by relative path and title, with an optional second path,
 * and joins to Version through a many-to-one link. The static metamodel SitePage_ mirrors these
 * attributes for criteria queries.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

@Entity(name = "site_pages")
public class SitePage {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long   id;
	
	private String relPath;
	
	private String title;
	
	private String wh_sourceRelPath;

	/**
	 * Many pages can point at one Version. The versionId foreign key column refers to the
	 * versionId column on the Version side, and the page row owns this link.
	 */
	@ManyToOne
	@JoinColumn(name = "versionId", referencedColumnName = "versionId")
	private Version version;

	/**
	 * Leaves id null for the database to assign and leaves wh_sourceRelPath null.
	 */
	public SitePage(String relPath, String title, Version version) {
		this.relPath = relPath;
		this.title = title;
		this.version = version;
	}
	
	/**
	 * Takes version before wh_sourceRelPath, the reverse of the order in the five-argument
	 * constructor.
	 */
	public SitePage(String relPath, String title, Version version, String wh_sourceRelPath) {
		this.relPath = relPath;
		this.title = title;
		this.version = version;
		this.wh_sourceRelPath = wh_sourceRelPath;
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

	public SitePage() {
	}

	public SitePage(Long id, String relPath, String title, String wh_sourceRelPath, Version version) {
		super();
		this.id = id;
		this.relPath = relPath;
		this.title = title;
		this.wh_sourceRelPath = wh_sourceRelPath;
		this.version = version;
	}

	/**
	 * Embeds version through its own toString.
	 */
	@Override
	public String toString() {
		return "SitePage(id=" + this.getId() + ", relPath=" + this.getRelPath() + ", title=" + this.getTitle() + ", wh_sourceRelPath=" + this.getWh_sourceRelPath() + ", version=" + this.getVersion() + ")";
	}
}

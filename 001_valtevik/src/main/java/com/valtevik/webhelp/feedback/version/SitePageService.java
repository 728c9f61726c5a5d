package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.SitePagesRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import jakarta.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class SitePageService {

	@Autowired
	private SitePagesRepository sitePagesRepository;
	
	/**
	 * Returns null, not an empty Optional, when no page matches the path and version.
	 */
	public SitePage findPage(String pagePath, Version version) {
		SitePage siteIndex = null;
		Optional<SitePage> optSite  = sitePagesRepository.findByRelPathAndVersion(pagePath, version);
		if (optSite.isPresent() ) {
			siteIndex = optSite.get();
		}
		return siteIndex;
	}
	
	
	public List<SitePage> findPagesByVersion(Version version){
		return sitePagesRepository.findByVersion(version);
	}
	
	public List<SitePage> findPagesByVersions(Collection<Version> versions){
		return sitePagesRepository.findAllByVersionIn(versions);
	}
	
	public SitePage savePage(SitePage sitePage) {
		return sitePagesRepository.save(sitePage);
	}
	
	/**
	 * Creates a new SitePage or updates the existing one.
	 * 
	 * @param relPath         the relative path of this SitePage
	 * @param fullTitle       the entire title associated to this file
	 * @param version         the version for which this SitePage is
	 *                        created
	 * @param sourceRelPath   the relative path of the source of this SitePage
	 */
	public SitePage createOrUpdatePage(String relPath, String fullTitle, Version version, String sourceRelPath) {
		// The title is escaped before the comparison below, so a stored title that is not escaped
		// always counts as changed.
		if (fullTitle != null) {
			fullTitle = HtmlUtils.htmlEscape(fullTitle);
		}
		//Update the page found in the db, if any, otherwise create a new one
		SitePage page = findPage(relPath, version);
		if(page == null) {
			page = new SitePage(relPath, fullTitle, version, sourceRelPath);
			page = savePage(page);
		} else {
			// A null fullTitle overwrites an existing title with null.
			if(page.getTitle() == null || !page.getTitle().equals(fullTitle)) {
				page.setTitle(fullTitle);
			}
			// Unlike the title, a null or empty source path leaves the stored one unchanged.
			if(sourceRelPath != null && !sourceRelPath.isEmpty() && (page.getWh_sourceRelPath() == null || !page.getWh_sourceRelPath().equals(sourceRelPath))) {
				page.setWh_sourceRelPath(sourceRelPath);
			}
			// Saved even when nothing changed; the fetched entity is returned, not the result of
			// save.
			savePage(page);
		}
		
		return page;
	}
	
	/**
	 * Delete all the SitePages associated to the specified version
	 * 
	 * @param version the version associated with the pages to be deleted
	 */
	@Transactional
	public void deletePagesByVersion(Version version) {
		// Reuses the multi-version query with one version; pages are deleted one by one inside the
		// single transaction.
		List<Version> versions = new ArrayList<>();
		versions.add(version);

		Iterable<SitePage> pages = sitePagesRepository.findAllByVersionIn(versions);
		Iterator<SitePage> iterator = pages.iterator();
		while (iterator.hasNext()) {
			SitePage sitePage = (SitePage) iterator.next();
			sitePagesRepository.delete(sitePage);
		}
	}
	
	public Optional<SitePage> findPageById(Long id){
		return sitePagesRepository.findById(id);
	}
	
	public Long findPageId(String relPath, Version version) {
		SitePage sitePage = findPage(relPath, version);
		// Null when no page exists for this path and version.
		return sitePage != null ? sitePage.getId() : null;
	}
	
}

package com.valtevik.webhelp.feedback.version;

import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.repository.SitePagesRepository;

import jakarta.transaction.Transactional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

/**
 * Service for managing site pages.
 *
 */
@Service
public class SitePageService {

  /**
     * Injected instance of the SitePages Repository.
     */
  @Autowired
  private SitePagesRepository sitePagesRepository;

  /**
   * Finds the SitePage with the given path name.
   *
   * @param wh_rel_path The path name to search.
   * @param version     The associated version entity.
   * @return SitePage matching wh_rel_path and version, or null if there is none.
   */
  public SitePage findPageByRelPath(String wh_rel_path, Version version) {
    // Returns null rather than an empty Optional, so callers must check for null.
    Optional<SitePage> optional = sitePagesRepository.findByRelPathAndVersion(wh_rel_path, version);
    return optional.isPresent() ? optional.get() : null;
  }

  /**
   * Finds all pages residing in the given version.
   *
   * @param version The version entity we are searching.
   * @return A Collection of pages residing in the given version.
   */
  public List<SitePage> findPagesByVersion(Version version) {
    return sitePagesRepository.findByVersion(version);
  }

  /**
   * Finds all SitePage entities associated with the given Collection of Version entities.
   *
   * @param versionList The Collection of versions that we want to find all pages for.
   * @return The pages associated with the passed in versions.
   */
  public List<SitePage> findPagesByVersions(Collection<Version> versionList) {
    return sitePagesRepository.findAllByVersionIn(versionList);
  }

  /**
   * Calls the repository's save method, persisting the sitePage to the DB.
   *
   * @param sitePage SitePage to save.
   * @return The saved SitePage.
   */
  public SitePage savePage(SitePage sitePage) {
    return sitePagesRepository.save(sitePage);
  }
  
  /**
   * Inserts/updates a site page.
   * 
   * @param rel_path The relative path of the page.
   * @param title The page title.
   * @param version The version where page belongs.
   * @param wh_rel_path The webhelp relative path of the page.
   * @return The updated site page.
   */
  public SitePage upsertPage(String rel_path, String title, Version version, String wh_rel_path) {
    // The title is escaped before both insert and comparison, so stored titles stay escaped. Input
    // that is already escaped is escaped again, so "&amp;" becomes "&amp;amp;".
    if(title != null) {
      title = HtmlUtils.htmlEscape(title);
    }
    // The lookup key is rel_path and version, not wh_rel_path.
    SitePage page = findPageByRelPath(rel_path, version);
    if(page == null) {
      page = savePage(new SitePage(rel_path, title, version, wh_rel_path));
    }
    else {
      // A null title clears the stored title.
      if(page.getTitle() == null || !page.getTitle().equals(title)) {
        page.setTitle(title);
      }
      // Unlike the title, a null or empty wh_rel_path keeps the existing value.
      if(wh_rel_path != null && !wh_rel_path.isEmpty() 
          && (page.getWh_sourceRelPath() == null 
              || !page.getWh_sourceRelPath().equals(wh_rel_path))) {
        page.setWh_sourceRelPath(wh_rel_path);
      }
      // The page is saved even when nothing changed.
      savePage(page);
    }
    return page; 
  }

  /**
   * Deletes the pages one by one inside a single transaction. The version is wrapped in a
   * one-element list to reuse findAllByVersionIn.
   */
  @Transactional
  public void deletePagesOfVersion(Version version) {
    List<Version> versions = new ArrayList<>();
    versions.add(version);
    Collection<SitePage> pages = sitePagesRepository.findAllByVersionIn(versions);
    for(SitePage page : pages) {
      sitePagesRepository.delete(page);
    }
    
  }
  
  /**
   * Retrieves a site page by its id.
   * 
   * @param pageID The id of the page.
   * @return The page matching the given id.
   */
  public Optional<SitePage> findPageById(Long pageID) {
    return sitePagesRepository.findById(pageID);
  }
  
  /**
   * Retrieves a site page ID by its relative path in a version.
   * 
   * @param pagePath The relative path of the page.
   * @param version The version where the page belongs.
   * @return The id of the matching page, or null if there is none.
   */
  public Long findPageIdByRelPath(String pagePath, Version version) {
    // Returns null when the version has no page at that path.
    SitePage page = findPageByRelPath(pagePath, version);
    
    if(page != null) {
      return page.getId();
    }
    
    return null;
  }
}

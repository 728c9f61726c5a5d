package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository for DB operations on the {@code site_pages} table.
 *
 */
@Repository
public interface SitePagesRepository extends CrudRepository<SitePage, Long> {
  /**
   * Retrieves the SitePage with the given relative path for the given version.
   * 
   * @param pageRelPath The relative path of the SitePage.
   * @param version The reference of the version the SitePage belongs to.
   * @return The found SitePage or an empty Optional.
   */
  Optional<SitePage> findByRelPathAndVersion(String pageRelPath, Version version);
  
  /**
   * Retrieves all pages for the given site version.
   * 
   * @param version The reference of the version.
   * @return A list containing the found SitePages for the given version.
   */
  List<SitePage> findByVersion(Version version);
  
  /**
   * Retrieves all pages with one of many versions.
   * 
   * @param versions A list containing the versions.
   * @return A list containing the found SitePages for the given versions.
   */
  List<SitePage> findAllByVersionIn(Collection<Version> versions);
}

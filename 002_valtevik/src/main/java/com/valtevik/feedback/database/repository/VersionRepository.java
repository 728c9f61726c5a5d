package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Spring Data repository for Version. isDeleted is a flag on rows that stay in the table, so
 * finders must state whether deleted versions are wanted.
 */
@Repository
public interface VersionRepository extends CrudRepository<Version, Integer> {

  /**
   * Get the non-deleted version having the provided name and corresponding to the site.
   * 
   * @param site The site for which we want to see the version.
   * @param versionName Name of the version.
   * @return the version having the provided name and corresponding to the site.
   */
  public Optional<Version> findBySiteAndVersionAndIsDeletedFalse(Site site, String versionName);
  
  /**
   * Get all the versions for the site.
   * 
   * @param site The site for which we want to see the version.
   * @param isDeleted Whether the deleted or the non-deleted versions are wanted.
   * @return the list of all the versions for the site.
   */
  public List<Version> findBySiteAndIsDeleted(Site site, Boolean isDeleted);
  
  /**
   * Get all the versions for the sites.
   * 
   * @param sites The sites for which we want to see the versions.
   * @param isDeleted Whether the deleted or the non-deleted versions are wanted.
   * @return the list of all the versions for the sites.
   */
  public List<Version> findBySiteInAndIsDeleted(Iterable<Site> sites, Boolean isDeleted);
  
  /**
   * Get the list of all versions for the site.
   * 
   * @param site The site for which we want to see the versions.
   * @return the list of all versions for the site.
   */
  public List<Version> findBySite(Site site);
  
  /**
   * Derived query on the nested path site.siteId. This is the source data for findBySitesMap.
   */
  public List<Version> findAllBySiteSiteIdIn(Collection<Integer> siteIds);
    
  /**
   * Finds all the versions corresponding to the sites.
   * 
   * @param sitesId The list of the site ids.
   * @return A map corresponding with all the sites. Each entry contains the site as key and
   * a list of versions as values.
   */
  default public Map<Site, List<Version>> findBySitesMap
      (Collection<Integer> sitesId) {
    // Groups versions by their Site. For example, v1 (site A), v2 (site B) and v3 (site A) give
    // {A: [v1, v3], B: [v2]}. Grouping relies on Site's equals and hashCode. Sites that have no
    // versions are absent from the map rather than mapped to an empty list. The order inside each
    // list follows the order of the query result.
    return findAllBySiteSiteIdIn(sitesId).stream().collect(Collectors.toMap(Version::getSite, version -> {
      // A new mutable list is created for each version, because the merge function appends to it
      // in place.
      List<Version> versionsList = new ArrayList<>();
      versionsList.add(version);
      return versionsList;
    }, (oldList, newList) -> {
      // When a second version of the same site arrives, its single-item list is appended to the
      // list already stored, and that stored list is kept.
      oldList.addAll(newList);
      return oldList;
    }));
  }
  
  /**
   * Get all the deleted versions.
   * 
   * @return all the deleted versions.
   */
  public List<Version> findByIsDeletedTrue();
  
  /**
   * Check if a version with the given id belongs to a site.
   * 
   * @param site  The site to be checked.
   * @param versionId The version Id to be checked.
   * @return {@code true} if there is a version with the specified id belonging to the specified site
   *         and {@code false} otherwise.
   */
  public boolean existsBySiteAndVersionId(Site site, Integer versionId);
}

package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Version;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * findByVersionAndIsDefault takes a raw versionId, while the other methods take a Version entity.
 * Because it returns an Optional, more than one default row for a version makes the call fail
 * instead of picking one. findVersionIdByUrlStartingWith returns whole BaseUrl rows.
 */
@Repository
public interface BaseUrlRepository extends CrudRepository<BaseUrl, Integer> {

  /**
   * Find a base url by version and url
   * @param version the version
   * @param url the base url to find
   * @return The object to find
   */
  Optional<BaseUrl> findByVersionAndUrl(Version version, String url);
  
  /**
   * Get all BaseUrls where the url begin with urlPrefix
   * @param urlPrefix what the base url must begin with
   * @return the matching base urls
   */
  List<BaseUrl> findVersionIdByUrlStartingWith(String urlPrefix);
  
  /**
   * Get all the base urls of an version
   * @param version The version to search by
   * @return The list with all the BaseUrls that have that version
   */
  List<BaseUrl> findAllByVersion(Version version);
  
  /**
   * Get a version's base url, marked as default
   * @param versionId the version id to search for
   * @return the version's base url
   */
  @Query(value = "SELECT * FROM base_urls WHERE versionId = ?1 AND isDefault = TRUE", nativeQuery = true)
  Optional<BaseUrl> findByVersionAndIsDefault(Integer versionId);
}

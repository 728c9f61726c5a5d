/*
 * Spring Data repository for TextSearchIndex rows, looked up and deleted through the id of their
 * linked version.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.TextSearchIndex;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for text search indexes.
 *
 */
@Repository
public interface TextSearchIndexRepository extends CrudRepository<TextSearchIndex, Long> {
  /**
   * Empty Optional when the version has no index.
   */
  Optional<TextSearchIndex> findByVersionVersionId(int versionId);

  void deleteByVersionVersionId(int versionId);
}

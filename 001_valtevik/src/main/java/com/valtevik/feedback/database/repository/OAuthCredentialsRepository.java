package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.OAuthCredentials;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Lookups go by the provider-side user id string, not by the Integer primary key.
 */
@Repository
public interface OAuthCredentialsRepository extends CrudRepository<OAuthCredentials, Integer> {

  /**
   * Find the OAuth credentials by the given Auth User ID.
   * 
   * @param authUserID   The user ID which will be searched.
   * 
   * @return             The OAuth credentials whose OAuth user ID equals the given one.
   */
  Optional<OAuthCredentials> findByOauthUserId(String authUserID);
}

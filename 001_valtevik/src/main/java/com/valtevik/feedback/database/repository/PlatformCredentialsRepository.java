package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PlatformCredentials;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository for DB operations on platform credentials. Both queries use a strict "less than",
 * so credentials dated exactly at the given timestamp are not returned.
 */
@Repository
public interface PlatformCredentialsRepository extends CrudRepository<PlatformCredentials, Integer> {

  /**
   * Retrieve the credentials whose token was created before a given date.
   *  
   * @param tokenCreationDate The creation date of the token.
   * @return List of found credentials.
   */
  List<PlatformCredentials> findByTokenCreationDateLessThan(Timestamp tokenCreationDate);

  /**
   * Retrieve the credentials with a given status registered before a given date.
   * 
   * @param status Status of the credentials.
   * @param tokenCreationDate The date to compare the registration date with.
   * @return List of found credentials.
   */
  List<PlatformCredentials> findByStatusAndRegistrationDateLessThan(String status, Timestamp tokenCreationDate);
}

/*
 * Spring Data repository for TemporaryUser rows keyed by Long, found by token or inserted through
 * a native statement.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.TemporaryUser;

import java.sql.Timestamp;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The repository for oAuth users.
 * 
 *
 */
@Repository
public interface TemporaryUserRepository extends CrudRepository<TemporaryUser, Long> {

  /**
   * Returns null, not an Optional, when no row has this token.
   */
  TemporaryUser findByToken(String token);

  @Modifying
  @Query(value = "insert into temporary_users (name, oauthUserId, oauthProvider, token, expiryDate)"
      + " VALUES (:name, :oauthUserId, :oauthProvider, :token, :expiryDate)", 
      nativeQuery = true)
  void saveWithCustomQuery(@Param("name") String name, @Param("oauthUserId") String oauthUserId, 
      @Param("oauthProvider") String provider, @Param("token") String token, @Param("expiryDate") Timestamp expiryDate);
}

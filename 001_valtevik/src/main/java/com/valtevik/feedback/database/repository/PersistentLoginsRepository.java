package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PersistentLogins;

import java.sql.Timestamp;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository for DB operations on the {@code persistent_logins} table.
 *
 */
@Repository
public interface PersistentLoginsRepository extends CrudRepository<PersistentLogins, String> {

  /**
   * Retrieve a series for a specific token.
   * 
   * @param series Series.
   * @return The retrieved series.
   */
  PersistentLogins findBySeries(String series);
  
  /**
   * Deleted the saved series for an organization and user.
   * 
   * @param organizationId Identifier of the organization.
   * @param email Email of the user.
   */
  void deleteByOrganizationIdAndEmail(String organizationId, String email);

  /**
   * Delete series expired by the {@code last_used} field.
   * 
   * @param date Date to be compared.
   */
  void deleteByLastUsedLessThan(Timestamp date);
}

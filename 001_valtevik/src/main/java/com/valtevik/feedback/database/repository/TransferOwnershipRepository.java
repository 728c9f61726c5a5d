package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.TransferOwnership;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * The repository for ownership transfer requests.
 *
 */
@Repository
public interface TransferOwnershipRepository extends CrudRepository<TransferOwnership, Integer> {
  /**
   * Strictly earlier than the given time, so transfers dated exactly at it are not returned.
   */
  List<TransferOwnership> findByDateLessThan(Timestamp startDate);
  
  /**
   * Finds all the Ownership Transfers of a certain user
   * @param userId The user ID
   * @return List of Ownership Transfers that the user is a part of
   */
	@Query(value = "SELECT * FROM transfer_ownership WHERE c_ownerId = ?1 OR n_ownerId = ?1",  nativeQuery = true)
	List<TransferOwnership> findAllOwnershipTransfersByUser(Integer userId);
}

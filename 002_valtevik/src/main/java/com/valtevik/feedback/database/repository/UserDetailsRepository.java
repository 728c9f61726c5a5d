/*
 * Repository for per-user detail rows, with a native avatar update and a lookup of accounts due
 * for removal.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.UserDetails;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface UserDetailsRepository extends CrudRepository<UserDetails, Integer>{

	/**
	 * A native bulk update that runs in its own transaction and skips the persistence context, so
	 * a UserDetails entity already loaded keeps its old avatar until it is read again.
	 */
	@Modifying
	@Transactional
	@Query(value = "UPDATE user_details SET avatarName = :avatar WHERE userId=:userId", nativeQuery= true)
	void updateAvatar(@Param("userId") Integer userId, @Param("avatar") String avatar);
	
	/**
	 * Finds users with the given application role whose deletionDate is strictly earlier than the
	 * given time.
	 */
	List<UserDetails> findByApplicationRoleAndDeletionDateLessThan(String applicationRole, Timestamp date); 
}

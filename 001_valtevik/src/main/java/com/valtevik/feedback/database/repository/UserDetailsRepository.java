package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.UserDetails;

import java.sql.Timestamp;
import java.util.List;

import jakarta.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The repository for user details.
 *
 */
@Repository
public interface UserDetailsRepository extends CrudRepository<UserDetails, Integer> {
  
    /**
     * Updates user's avatar
     * 
     * @param userId User's identifier
     * @param avatar User's new avatar name.
     */
    @Modifying
    @Transactional
	@Query(value = "UPDATE user_details SET avatarName = :avatar WHERE userId=:userId", nativeQuery = true)
	void updateAvatar(@Param("userId") Integer userId, @Param("avatar") String avatar);

	/**
	 * Find user that have roles specific for account delete and deleteDate
	 * before the one received
	 * 
	 * @param role which represent the role specific for the account delete role
	 * @param time which represent the time to compare in order to find the
	 *                documents
	 * @return list users details that have roles specific for account delete and
	 *         deleteDate before the one received
	 */
	List<UserDetails> findByApplicationRoleAndDeletionDateLessThan(String role, Timestamp time);
}

/*
 * Repository for per-user, per-site email notification settings, looked up and deleted by user, by
 * site or by the pair.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserSiteEmailNotificationsRepository extends CrudRepository<UserSiteEmailNotifications, Integer>{
	
	/**
	 * The Optional return expects at most one settings row for a user and site pair.
	 */
	public Optional<UserSiteEmailNotifications> findByUserIdAndSiteId(Integer userId, Integer siteId);
	
	public void deleteByUserIdAndSiteId(Integer userId, Integer siteId);
	
	/**
	 * Returns the user's settings for each listed site; sites without a row are simply absent.
	 */
	public List<UserSiteEmailNotifications> findAllByUserIdAndSiteIdIn (Integer userId, List<Integer> siteIds);
	
	void deleteBySiteId (Integer siteId);
	
	void deleteByUserId (Integer userId);

}

/*
 * Interface projection: a query's result columns map to an owner id and page-view count.
 */
package com.valtevik.feedback.database.entities.custom;

public interface PageViewsByOwner {

	Integer getOwnerId();
	
	Long getPageViewsCount();
}

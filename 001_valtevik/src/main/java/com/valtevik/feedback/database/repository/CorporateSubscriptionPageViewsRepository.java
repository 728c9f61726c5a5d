/*
 * Plain CRUD repository for CorporateSubscriptionPageViews entities keyed by Integer, with no
 * query methods of its own.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.CorporateSubscriptionPageViews;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CorporateSubscriptionPageViewsRepository
    extends CrudRepository<CorporateSubscriptionPageViews, Integer> {

}

package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PageViewAlarm;
import com.valtevik.feedback.database.entities.PageViewAlarmId;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * JPA Repository for DB operations on the {@code page_view_alarms} table.
 *
 */
@Repository
public interface PageViewAlarmRepository extends CrudRepository<PageViewAlarm, PageViewAlarmId>{
  /**
   * Retrieve all records saved before a given date.
   * 
   * @param date The date.
   * @return List of records.
   */
  List<PageViewAlarm> findByIdDateLessThan(long date);

  /**
   * Delete all records referring to an organization.
   * 
   * @param organizationId Identifier of the organization.
   */
  void deleteByIdOrganizationId(Integer organizationId);

}

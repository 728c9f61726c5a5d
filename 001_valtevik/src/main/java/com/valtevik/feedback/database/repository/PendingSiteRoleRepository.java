/*
 * Spring Data repository for pending site roles. It derives queries from method names, and the Id
 * prefix walks into the embedded composite key.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.PendingSiteRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PendingSiteRoleRepository extends CrudRepository<PendingSiteRole, SiteUserRoleID>{

  /**
   * Strictly earlier than the given timestamp. Rows exactly at the cutoff are not returned.
   */
  List<PendingSiteRole> findByDateLessThan(Timestamp date);
  
  List<PendingSiteRole> findAllByIdSiteId(Integer siteId);
  
  /**
   * A derived delete loads each matching entity and removes it, so it must run inside a
   * transaction.
   */
  void deleteByIdSiteId(Integer siteId);
}

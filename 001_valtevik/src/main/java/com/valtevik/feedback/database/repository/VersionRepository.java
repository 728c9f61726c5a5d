/*
 * Spring Data repository for site versions: derived finders filter by site, by the deletion flag
 * or by site ids, one JPQL query skips deleted versions, and a default method groups a site-id
 * lookup by site in memory.
 */
package com.valtevik.feedback.database.repository;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface VersionRepository extends CrudRepository<Version, Integer> {

	/**
	 * Versions flagged deleted never match, so the Optional is empty when only deleted copies of
	 * that version string exist.
	 */
	@Query("SELECT v FROM versions v WHERE v.site = :site AND v.version = :version AND v.isDeleted = false")
	Optional<Version> findBySiteAndVersionAndNotDeleted(@Param("site") Site site, @Param("version") String version);
    
    List<Version> findBySiteAndIsDeleted(Site site, Boolean isDeleted);
    List<Version> findBySiteInAndIsDeleted(Iterable<Site> list, Boolean isDeleted);

    List<Version> findBySite(Site site);

    List<Version> findAllBySiteSiteIdIn(Collection<Integer> siteIds);

    boolean existsBySiteAndVersionId(Site site, Integer versionId);

    /**
     * Groups the versions of the given site ids by their site.
     */
    default Map<Site, List<Version>> findBySitesMap(Collection<Integer> sites) {
        // Each site key starts with its own mutable list, so the merge can append to it. For
        // example, v1 and v2 of site A give {A: [v1, v2]}. Sites without versions get no key.
        return findAllBySiteSiteIdIn(sites).stream().collect(Collectors.toMap(Version::getSite, v -> {
            List<Version> maps = new ArrayList<>();
            maps.add(v);
            return maps;
        }, (val1, val2) -> {
            val1.addAll(val2);
            return val1;
        }));
    }
}

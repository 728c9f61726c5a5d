/*
 * Turns a site entity into the plugin's site DTO, fetching the site's versions through the site
 * service by site id rather than reading them from the entity. Each version becomes a version DTO
 * holding the site id, the version id, the version name and its base URL strings.
 */
package com.valtevik.webhelp.feedback.plugin;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.migration.data.VersionComparator;
import com.valtevik.webhelp.feedback.site.SiteService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OxygenPluginSiteDTOConverter {
  /**
   * Services provided for sites.
   */
  @Autowired
  private SiteService siteService;
  
  public OxygenPluginSiteDTO convertToSiteDTO(Site site) {
    OxygenPluginSiteDTO oxygenPluginSiteDTO = new OxygenPluginSiteDTO();
    oxygenPluginSiteDTO.setId(site.getSiteId());
    oxygenPluginSiteDTO.setName(site.getName());
    
    List<Version> versions = siteService.getVersionsForSite(site.getSiteId());
    VersionComparator versionComparator = new VersionComparator();
    
    // The comparator's arguments are swapped, so versions are listed in descending order and the
    // name the comparator ranks highest comes first.
    oxygenPluginSiteDTO.setVersions(versions.stream()
        .sorted((v1, v2) -> versionComparator.compare(v2.getVersion(), v1.getVersion()))
        .map(version -> {
          List<String> baseUrls = version.getBaseURLs().stream().map(BaseUrl::getUrl)
              .collect(Collectors.toList());
          
          return new OxygenPluginVersionDTO(version.getSite().getSiteId(),
              version.getVersionId(), version.getVersion(), baseUrls);
        }).collect(Collectors.toList()));
    
    return oxygenPluginSiteDTO;
  }
}

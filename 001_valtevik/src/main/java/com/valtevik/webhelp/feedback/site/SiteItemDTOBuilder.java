/*
 * Turns a Site entity into a SiteItemDTO and fills in only the parts a caller has asked for. The
 * with methods either switch on a flag or hand in lookup data built beforehand, such as lists,
 * maps or a logo function. build only reads that state, so all with calls must come before build,
 * and one configured builder can then serve many sites. Id and name are always copied. Each other
 * field stays unset when its flag is false or its source is null, and it becomes null when the
 * site has no entry in that source.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.custom.SiteAiThreadsCount;
import com.valtevik.feedback.database.entities.custom.SiteCommunityCount;
import com.valtevik.webhelp.feedback.organization.OrganizationDTO;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * This class handles the construction of SiteItemDTO objects.
 * 
 */
public class SiteItemDTOBuilder {
  /**
   * The no-arg with methods set these flags to true, and nothing sets them back to false.
   */
  private boolean withDisabled;
  private boolean withCommentsModerationPolicy;
  private boolean withDescription;
  private List<SiteUserRole> roles;
  private List<SiteCommunityCount> communityMembersCount;
  private Map<Integer, UserInfoDTO> siteToOwner;
  /**
   * Keys are organizations and values are their site ids, so findOrganization has to search the
   * values to find a site's organization.
   */
  private Map<OrganizationDTO, List<Integer>> organizationToSites;
  /**
   * Called once for each build call, with the site being converted.
   */
  private Function<Site, String> logoFinder;
  private Map<Integer, Long> siteToPendingComments;
  private Map<Integer, Long> siteToOpenComments;
  private Map<Integer, Long> siteToReopenedComments;
  private Map<Integer, Long> siteToResolvedComments;
  private List<SiteAiThreadsCount> siteToAiThreadsCount;

  /**
   * Each enabled source is looked up by the site's id. Map sources use get, and list sources are
   * scanned by the private find methods.
   */
  public SiteItemDTO build(Site site) {
    SiteItemDTO dto = new SiteItemDTO();

    dto.setId(site.getSiteId());
    dto.setName(site.getName());

    if (withDescription) {
      dto.setDescription(site.getDescription());
    }

    if (withCommentsModerationPolicy) {
      dto.setCommentsModerationPolicy(site.getCommentsModeration());
    }

    if (withDisabled) {
      dto.setIsDisabled(site.getIsDisabled());
    }

    if (logoFinder != null) {
      dto.setLogo(logoFinder.apply(site));
    }

    if (roles != null) {
      String role = findSiteRole(site);
      dto.setSiteRole(role);
    }

    if (siteToOwner != null) {
      // The owner is null when the map has no entry for this site id.
      UserInfoDTO owner = Optional.ofNullable(siteToOwner.get(site.getSiteId())).orElse(null);
      dto.setCurrentOwner(owner);
    }

    if (organizationToSites != null) {
      OrganizationDTO organization = findOrganization(site);
      dto.setOrganization(organization);
    }

    if (communityMembersCount != null) {
      Integer communityMembers = findCommunityMembersCount(site);
      dto.setCommunityMembers(communityMembers);
    }

    if (siteToPendingComments != null) {
      // Map.get gives null for a site that has no entry, so the count is null, not zero. For
      // example, a map {5=3} yields 3 for site 5 and null for site 7.
      Long count = siteToPendingComments.get(site.getSiteId());
      dto.setPendingComments(count);
    }

    if (siteToOpenComments != null) {
      Long count = siteToOpenComments.get(site.getSiteId());
      dto.setOpenComments(count);
    }

    if (siteToReopenedComments != null) {
      Long count = siteToReopenedComments.get(site.getSiteId());
      dto.setReopenedComments(count);
    }

    if (siteToResolvedComments != null) {
      Long count = siteToResolvedComments.get(site.getSiteId());
      dto.setResolvedComments(count);
    }

    if (siteToAiThreadsCount != null) {
      Integer aiThreadsCount = findAiThreadsCount(site);
      dto.setAiThreadsCount(aiThreadsCount);
    }

    return dto;
  }

  /**
   * Scans the list in order and returns the count of the first entry whose site id equals the
   * site's id. Integer.equals compares by value, so boxed ids above the small cached range still
   * match. Returns null when no entry matches.
   */
  private Integer findAiThreadsCount(Site site) {
    for (SiteAiThreadsCount siteAiThreadsCount : siteToAiThreadsCount) {
      if (siteAiThreadsCount.getSiteId().equals(site.getSiteId())) {
        return siteAiThreadsCount.getAiThreadsCount();
      }
    }
    return null;
  }
  
  /**
   * Uses the same first-match linear scan as findAiThreadsCount. Its cost grows with the list
   * length for every site built.
   */
  private Integer findCommunityMembersCount(Site site) {
    for (SiteCommunityCount siteCommunityCount : communityMembersCount) {
      if (siteCommunityCount.getSiteId().equals(site.getSiteId())) {
        return siteCommunityCount.getCommunityCount();
      }
    }
    return null;
  }

  /**
   * Walks every organization's id list until the site id is found. If an id is listed under two
   * organizations, the result depends on the map's iteration order. Returns null when the site
   * belongs to no organization.
   */
  private OrganizationDTO findOrganization(Site site) {
    for (Map.Entry<OrganizationDTO, List<Integer>> entry : organizationToSites.entrySet()) {
      for (Integer siteId : entry.getValue()) {
        if (siteId.equals(site.getSiteId())) {
          return entry.getKey();
        }
      }
    }
    return null;
  }

  /**
   * Matches on the site id held inside each role's id object and returns the role string of the
   * first match, or null.
   */
  private String findSiteRole(Site site) {
    for (SiteUserRole siteRole : roles) {
      if (siteRole.getId().getSiteId().equals(site.getSiteId())) {
        return siteRole.getSiteRole();
      }
    }
    return null;
  }

  /**
   * Passing null here turns the role lookup off again, because build checks the list for null.
   */
  public void withUserRole(List<SiteUserRole> roles) {
    this.roles = roles;
  }

  public void withDisabled() {
    withDisabled = true;
  }

  public void withCommentsModerationPolicy() {
    withCommentsModerationPolicy = true;
  }
  
  public void withDescription() {
    withDescription = true;
  }

  public void withCommunityUser(List<SiteCommunityCount> communityMembersCount) {
    this.communityMembersCount = communityMembersCount;
  }

  public void withOwner(Map<Integer, UserInfoDTO> siteToOwner) {
    this.siteToOwner = siteToOwner;
  }

  public void withOrganization(Map<OrganizationDTO, List<Integer>> organizationToSites) {
    this.organizationToSites = organizationToSites;
  }

  /**
   * The function decides how a logo string is derived from a site, and build stores whatever it
   * returns.
   */
  public void withLogo(Function<Site, String> logoFinder) {
    this.logoFinder = logoFinder;
  }

  public void withPendingCommens(Map<Integer, Long> siteToPendingComments) {
    this.siteToPendingComments = siteToPendingComments;
  }

  public void withOpenCommens(Map<Integer, Long> siteToOpenComments) {
    this.siteToOpenComments = siteToOpenComments;
  }
  
  public void withReopenedComments(Map<Integer, Long> siteToReopenedComments) {
    this.siteToReopenedComments = siteToReopenedComments;
  }

  public void withResolvedCommens(Map<Integer, Long> siteToResolvedComments) {
    this.siteToResolvedComments = siteToResolvedComments;
  }

  public void withAIThreadsNumber(List<SiteAiThreadsCount> siteToAiThreadsCount) {
    this.siteToAiThreadsCount = siteToAiThreadsCount;
  }
  
}

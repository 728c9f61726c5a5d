package com.valtevik.webhelp.feedback.site;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Enumeration for the filter used to get the sites from different roles.
 */
public enum SiteRoleFilter {
  /**
   * Fetches the sites in which the current user has at least one role.
   */
  ALL_SITES,
  /**
   * Fetches the sites for which the current user has the Owner role.
   */
  SITES_OWNED_BY_ME,
  /**
   * Fetches the sites for which the current user has the Administrator role.
   */
  SITES_ADMINISTRATED_BY_ME,
  /**
   * Fetches the sites for which the current user has the Moderator role.
   */
  SITES_MODERATED_BY_ME;

  /**
   * The roles associated with each filter option.
   */
  private static final Map<SiteRoleFilter, List<SiteRole>> rolesByFilter;

  static {
    // Every constant needs an entry in this map, or getRoles() returns null for it.
    rolesByFilter = new EnumMap<>(SiteRoleFilter.class);
    // ALL_SITES lists all three roles, so a site matches if the user holds any one of them.
    rolesByFilter.put(ALL_SITES, Arrays.asList(
        SiteRole.ROLE_SITE_OWNER, 
        SiteRole.ROLE_SITE_ADMIN,
        SiteRole.ROLE_SITE_MODERATOR));

    // The lists from Arrays.asList are fixed-size and shared by every caller of getRoles(). Adding
    // or removing elements throws, and setting one changes the filter for everyone.
    rolesByFilter.put(SITES_OWNED_BY_ME, Arrays.asList(SiteRole.ROLE_SITE_OWNER));
    rolesByFilter.put(SITES_ADMINISTRATED_BY_ME, Arrays.asList(SiteRole.ROLE_SITE_ADMIN));
    rolesByFilter.put(SITES_MODERATED_BY_ME, Arrays.asList(SiteRole.ROLE_SITE_MODERATOR));
  }

  /**
   * @return List of roles associated with the filter.
   */
  public List<SiteRole> getRoles() {
    // Returns null for a constant that has no entry in the map.
    return rolesByFilter.get(this);
  }
}

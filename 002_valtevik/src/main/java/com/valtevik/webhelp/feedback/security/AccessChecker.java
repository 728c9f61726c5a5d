/*
 * Answers authorization questions about a user, identified by organization id and email, against
 * sites, versions, comments, pages and organizations. Each question returns a boolean or throws a
 * not-found or forbidden exception. Site checks run in three steps: resolveSiteId maps a version,
 * comment or site id to a site id; resolveSiteRole validates the site, the user, the organization
 * match and the site owner's account, then looks up the user's site role and elevates it; and the
 * isSite*Role helpers compare that role with the requested one. The remaining methods confirm
 * containment, such as a version in a site, through repository lookups.
 */
package com.valtevik.webhelp.feedback.security;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.feedback.database.repository.OrganizationRepository;
import com.valtevik.feedback.database.repository.SiteRepository;
import com.valtevik.feedback.database.repository.SiteUserRoleRepository;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.feedback.database.repository.VersionRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ForbiddenException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.api.error.CommentNotFoundException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.version.SitePageService;
import com.valtevik.webhelp.feedback.util.RoleMapper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
@PropertySource("file:${feedback.home}/config/feedback-application.properties")
public class AccessChecker {

  /**
   * Used for every user lookup here, both by email plus public organization id and by internal
   * numeric id.
   */
  @Autowired
  private UsersRepository usersRepositoryField;

  @Autowired
  private SiteUserRoleRepository siteUserRoleRepository;

  @Autowired
  private SiteRepository siteRepository;

  @Autowired
  private VersionRepository versionRepository;

  @Autowired
  private CommentsRepository commentsRepository;

  @Autowired
  private TokenManager deploymentService;
  
  @Autowired
  private SiteServiceImpl usersRepository;
  
  @Autowired
  private OrganizationRepository organizationRepository;
  
  /**
   * Only its active profiles are read, to tell whether the cloud distribution profile is on in
   * isOrganizationMismatch.
   */
  @Autowired
  private Environment environment;

  @Value("${feedback.admin.require.platform.admin.user.role}")
  private Boolean requirePlatformAdminUserRole;

  @Autowired
  private SitePageService versionService;
  /**
   * Check so that the user has the necessary role for a specific site.
   * 
   * @param organizationId
   *          The user's organization identifier.
   * 
   * @param email
   *          The user's email.
   * 
   * @param resourceId
   *          The id of the resource to which the user tries to get access. The id is of the type depending on the
   *          <code>idType</code> parameter.
   * 
   * @param idType
   *          The type of the resource.
   * 
   * @param role
   *          The required site role.
   * 
   * @return <code>true</code> if the user has the given role on the site of the resource.
   */
  public boolean hasSiteRole(String organizationId, String email, Object resourceId, MethodSecurityIdType idType, SiteRole role) {
    // A missing or deleted version, a missing comment or a null site id throws here, before any
    // role is looked at.
    Integer siteId = resolveSiteId(resourceId, idType);
    boolean hasSiteRole = false;
    // This can throw not-found for the site or user, or ForbiddenException for an organization
    // mismatch or a deleted site owner, so callers get an exception rather than false in those
    // cases.
    SiteRole userSiteRole = resolveSiteRole(organizationId, email, siteId);
    // Each helper first tests that the requested role equals its own constant, so at most one
    // comparison can matter. For example, a request for ROLE_SITE_MODERATOR is true only if
    // SiteRole.isModerator accepts the user's elevated role.
    if (isManagerRole(role, userSiteRole) || isBasicRole(role, userSiteRole)) {
      hasSiteRole = true;
    }
    return hasSiteRole;
  }

  /**
   * Exactly one disjunct can match the requested role, and that disjunct delegates to the matching
   * OrganizationRoles.is* predicate. A role outside these seven yields false. A user who is not
   * found throws EntityNotFoundException.
   */
  public boolean hasOrganizationRole(OrganizationRoles role, String email, String organizationId) {
    OrganizationRoles userOrgRole = getOrganizationRole2(organizationId, email);
    return (role == OrganizationRoles.ROLE_ORGANIZATION_OWNER && OrganizationRoles.isOwner(userOrgRole)) 
        || (role == OrganizationRoles.ROLE_ORGANIZATION_ADMIN && OrganizationRoles.isAdmin(userOrgRole))
        || (role == OrganizationRoles.ROLE_ORGANIZATION_MODERATOR && OrganizationRoles.isModerator(userOrgRole))
        || (role == OrganizationRoles.ROLE_ORGANIZATION_TRUSTED && OrganizationRoles.isTrusted(userOrgRole))
        || (role == OrganizationRoles.ROLE_ORGANIZATION_MEMBER && OrganizationRoles.isMember(userOrgRole))
        || (role == OrganizationRoles.ROLE_ORGANIZATION_BILLING_MANAGER && OrganizationRoles.isBillingManager(userOrgRole))
        || (role == OrganizationRoles.ROLE_ORGANIZATION_BANNED && OrganizationRoles.isBanned(userOrgRole));
  }

  /**
   * Checks if the user is banned on the site of the deployment from the token.
   *
   * @param organizationId The user's organization identifier.
   * @param email The user's email.
   * @param token The token holding the deployment id.
   * @return <code>true</code> if the user is banned.
   * @throws TokenDecodeException If the token cannot be decoded.
   */
  public boolean isBannedInVersion(String organizationId, String email, String token) throws TokenDecodeException {
    // The claim becomes the resource id for VERSION, which resolveSiteId casts to Integer.
    return hasSiteRole(organizationId, email, deploymentService.decodeToken(token).getIntegerClaim(TokenClaim.DEPLOYMENT_ID),
        MethodSecurityIdType.VERSION, SiteRole.ROLE_SITE_BANNED_USER);
  }

  public Boolean getRequirePlatformAdminUserRole() {
    return requirePlatformAdminUserRole;
  }

  /**
   * Throws EntityNotFoundException when the comment id does not exist. Otherwise ownership needs
   * both the author's email and the author's public organization id string to match.
   */
  public boolean isCommentOwner(String organizationId, String email, Long resourceId) {
    User owner = commentsRepository.findById(resourceId).orElseThrow(
        () -> new EntityNotFoundException(ApiErrorMessage.COMMENT_NOT_FOUND)).getUser();
    return email.equals(owner.getEmail()) && organizationId.equals(owner.getOrganization().getOrganizationId());
  }

  /**
   * Compares the caller's internal numeric user id with the given id. It throws when no user has
   * that email in that organization.
   */
  public boolean isSameUser(Integer id, String organizationId, String email) {
    User user = usersRepositoryField.findByEmailAndOrganizationOrganizationId(email, organizationId)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND));
    return user.getId().equals(id);
  }

  /**
   * The cast depends on idType: VERSION expects an Integer, COMMENT a Long and SITE an Integer. A
   * wrong boxed type fails with ClassCastException.
   */
  private Integer resolveSiteId(Object resourceId, MethodSecurityIdType idType) {
    Integer siteId = null;
    switch (idType) {
      case VERSION: 
        Optional<Version> versionOpt = versionRepository.findById((Integer) resourceId); 
        // A soft-deleted version is reported exactly like a missing one.
        if(versionOpt.isPresent() && !versionOpt.get().getIsDeleted()) {
          siteId = versionOpt.get().getSite().getSiteId();
        } else {
          throw new EntityNotFoundException(ApiErrorMessage.VERSION_NOT_FOUND);
        }
        break;
      case COMMENT:
        Optional<Comment> commentOpt = commentsRepository.findById((Long) resourceId);
        if (commentOpt.isPresent()) {
          // The site is reached through the comment's page, then that page's version, then the
          // version's site.
          siteId = commentOpt.get().getPage().getVersion().getSite().getSiteId();
        } else {
          // Unlike the other branches, a missing comment raises CommentNotFoundException.
          throw new CommentNotFoundException();
        }
        break;
      case SITE:
        siteId = (Integer) resourceId;
        
        if (siteId == null) {
          throw new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND);
        }
        break;
      default:
        break;
    }
    return siteId;
  }
  
  /**
   * The order of checks sets which error wins. A missing or deleted site is reported before a
   * missing user, and both are reported before any permission failure.
   */
  private SiteRole resolveSiteRole(String organizationId, String email, Integer siteId) {
    Site site = siteRepository.findById(siteId).orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND));

    if(site.getIsDeleted()) {
      throw new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND);
    }

    User user = usersRepositoryField.findByEmailAndOrganizationOrganizationId(email, organizationId).orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND));
    if(isOrganizationMismatch(site, user)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    // The first ROLE_SITE_OWNER entry for the site identifies its owner.
    SiteUserRole role = siteUserRoleRepository
        .findByIdSiteIdAndSiteRole(siteId, "ROLE_SITE_OWNER").get(0);

    User siteCreator = usersRepositoryField.findById(role.getId().getUserId())
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND));

    // If the site owner's account is marked deleted, every user is refused access to the site,
    // whatever their own role.
    if ("ROLE_ACCOUNT_DELETED".equals(siteCreator.getUserDetails().getApplicationRole())) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    // A user with no explicit role row on the site is treated as ROLE_SITE_USER.
    SiteRole userSiteRole = SiteRole.ROLE_SITE_USER;
    Optional<SiteUserRole> siteRoleOpt = siteUserRoleRepository.findById(new SiteUserRoleID(user.getId(), siteId));
    if (siteRoleOpt.isPresent()) {
      userSiteRole = SiteRole.getRole(siteRoleOpt.get().getSiteRole());
    }

    // The site role is combined with the user's organization role through
    // RoleMapper.elevateSiteRole, so organization rank can raise the effective site role.
    return RoleMapper.elevateSiteRole(user.getOrganizationRole(), userSiteRole);

  }
  
  private boolean isOrganizationMismatch(Site site, User user) {
    Integer userOrganizationId = user.getOrganization().getId();
    Integer siteOrganizationId = site.getOrganizationId();

    // With the cloud profile active, any difference between the user's and the site's internal
    // organization ids is a mismatch. Otherwise a difference is tolerated only when the user's
    // application role is ROLE_APPLICATION_ADMIN. For example, organizations 3 and 5 with an
    // application admin give a mismatch under the cloud profile and no mismatch without it.
    return (Arrays.asList(environment.getActiveProfiles()).contains(DistributionType.CLOUD.getProfileName())
        && !userOrganizationId.equals(siteOrganizationId))
        || (!userOrganizationId.equals(siteOrganizationId)
            && !"ROLE_APPLICATION_ADMIN".equals(user.getUserDetails().getApplicationRole()));
  }

  /**
   * Groups the owner, admin and moderator comparisons. Together with isBasicRole, this covers all
   * six site roles.
   */
  private static boolean isManagerRole(SiteRole role, SiteRole userSiteRole) {
    return isSiteOwnerRole(role, userSiteRole) || isSiteAdminRole(role, userSiteRole) || isSiteModeratorRole(role, userSiteRole);
  }

  private static boolean isBasicRole(SiteRole role, SiteRole userSiteRole) {
    return isSiteTrustedRole(role, userSiteRole) || isSiteUserRole(role, userSiteRole) || isSiteBannedRole(role, userSiteRole);
  }

  private static boolean isSiteOwnerRole(SiteRole role, SiteRole userSiteRole) {
    return role == SiteRole.ROLE_SITE_OWNER && SiteRole.isOwner(userSiteRole);
  }

  private static boolean isSiteAdminRole(SiteRole role, SiteRole userSiteRole) {
    return role == SiteRole.ROLE_SITE_ADMIN && SiteRole.isAdmin(userSiteRole);
  }

  private static boolean isSiteModeratorRole(SiteRole role, SiteRole userSiteRole) {
    return role == SiteRole.ROLE_SITE_MODERATOR && SiteRole.isModerator(userSiteRole);
  }

  private static boolean isSiteTrustedRole(SiteRole role, SiteRole userSiteRole) {
    return role == SiteRole.ROLE_SITE_TRUSTED_USER && SiteRole.isTrusted(userSiteRole);
  }

  private static boolean isSiteUserRole(SiteRole role, SiteRole userSiteRole) {
    return role == SiteRole.ROLE_SITE_USER && SiteRole.isUser(userSiteRole);
  }

  private static boolean isSiteBannedRole(SiteRole role, SiteRole userSiteRole) {
    return role == SiteRole.ROLE_SITE_BANNED_USER && SiteRole.isBannedUser(userSiteRole);
  }

  /**
   * 
   * @return {@code true} if no platform admin found, else {@code false}.
   */
  public boolean hasNoPlatformAdmin() {
    // True when the repository returns null, meaning no platform admin is recorded.
    return this.usersRepositoryField.findPlatformAdmin() == null;
  }
  /**
   * Check the moderators rights for a given user in all the sites of an organization
   * @param organizationId :String organization id
   * @param email :String user email
   * @return true is the user has moderator right, false otherwise
   */
  public boolean hasModerationRightsInOrganization(String organizationId, String email) {
    // An unknown public organization id throws OrganizationNotFoundException instead of returning
    // false.
    Organization organization = organizationRepository.findByOrganizationId(organizationId).orElseThrow(()-> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    // Only sites that are not soft-deleted are checked. An organization with none of them yields
    // false.
    Iterable<Site> sites = siteRepository.findByOrganizationIdAndIsDeleted(organization.getId(), false); 
    boolean hasRights = false;
    for (Iterator<Site> iterator = sites.iterator(); iterator.hasNext();) {
      Site site = iterator.next();
      // The loop stops at the first site where the user counts as a moderator. Each hasSiteRole
      // call can still throw, for example ForbiddenException when the site's owner account is
      // deleted.
      if(hasSiteRole(organizationId, email, site.getSiteId(), MethodSecurityIdType.SITE, SiteRole.ROLE_SITE_MODERATOR)) {
        hasRights = true;
        break;
      }
    }
    return hasRights;
  }

  public boolean organizationExists(String organizationId) {
    return organizationRepository.findByOrganizationId(organizationId).isPresent();
  }
  
  /**
   * Maps the site's internal organization id to its Organization and compares that organization's
   * public id string. A missing site or organization gives false.
   */
  public boolean belongsToOrganization(String organizationId, int siteId) {
    return siteRepository
        .findById(siteId)
        .flatMap(site -> organizationRepository.findById(site.getOrganizationId()))
        .filter(organization -> organization.getOrganizationId().equals(organizationId))
        .isPresent();
  }

  /**
   * The version's deleted flag is not consulted here, and an unknown version id gives false.
   */
  public boolean isVersionInSite(Integer versionId, Integer siteId) {
    Optional<Version> versionOpt = versionRepository.findById(versionId);
    if (versionOpt.isPresent()) {
      return siteId.equals(versionOpt.get().getSite().getSiteId());
    }

    return false;
  }

  /**
   * Access means versionService resolves the relative page path inside that version to a non-null
   * page. An unknown version id gives false.
   */
  public boolean hasVersionAccess(String pageRelPath, Integer versionId) {
    Optional<Version> versionOpt = versionRepository.findById(versionId);
    if (versionOpt.isPresent()) {
      return this.versionService.findPageByRelPath(pageRelPath, versionOpt.get()) != null;
    } else {
      return false;
    }
  }

  /**
   * Compares the page's owning version id with the given one. An unknown page id gives false.
   */
  public boolean isPageInVersion(Long pageId, Integer versionId) {
    Optional<SitePage> pageOpt = this.versionService.findPageById(pageId);

    if (pageOpt.isPresent()) {
      return versionId.equals(pageOpt.get().getVersion().getVersionId());
    }

    return false;
  }

  /**
   * Returns the user's organization role and throws EntityNotFoundException when the email is not
   * registered in that organization.
   */
  public OrganizationRoles getOrganizationRole2 (String organizationId, String email) {
    return usersRepositoryField.findByEmailAndOrganizationOrganizationId(email, organizationId)
        .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND))
        .getOrganizationRole();
  }

}

package com.valtevik.webhelp.feedback.security;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.api.error.ForbiddenException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.api.error.VersionDeletedException;
import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.version.VersionService;

import jakarta.servlet.http.HttpSession;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.core.env.Environment;
import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * A type of {@link org.springframework.security.access.expression.SecurityExpressionRoot} intended to be used
 * in a method security context.
 */
public class FeedbackMethodSecurityExpressionRoot extends SecurityExpressionRoot
    implements MethodSecurityExpressionOperations {

  /**
   * Every public check either returns true or throws ForbiddenException or
   * SessionExpiredException, so a denial reaches the client as a specific error rather than a
   * plain false. The exceptions are isOrganizationAdmin and hasRightsToAccessProfile, which can
   * return false.
   */
  private Object filterObject;
  private Object returnObject;
  private AccessChecker methodSecurityService;
  private Environment environment;
  private OrganizationService organizationService;
  private TokenManager encryptionService;
  private VersionService versionService;

  /**
   * Creates a new instance
   *
   * @param authentication the {@link Authentication} to use. Cannot be null.
   */
  public FeedbackMethodSecurityExpressionRoot(Authentication authentication, Environment environment) {
    super(authentication);
    this.environment = environment;
  }

  /**
   * Checks whether the authenticated user has the given site role for the object identified by the given id.
   *
   * @param authDetails the id of the checked object
   */
  public boolean hasSiteRole(Object authDetails, MethodSecurityIdType idType, SiteRole siteRole) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    // && binds tighter than ||, so this reads isAnonymousUser() || (required && !admin && idType !=
    // COMMENT). Checks on comment ids are never blocked by the platform-admin requirement.
    if (isAnonymousUser() || methodSecurityService.getRequirePlatformAdminUserRole() && !isApplicationAdmin() && idType != MethodSecurityIdType.COMMENT) {
      //If the application require a Platform User Role
      //Check if the authenticated user has the Platform User Role
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    // The cast runs only after anonymous users have been rejected above.
    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) this.getPrincipal();
    String userEmail = userPrincipal.getEmail();
    String organizationId = userPrincipal.getOrganizationId();

    // hasSiteRoleAccess gives the application admin a bypass except under the cloud profile.
    boolean result = hasSiteRoleAccess(authDetails, idType, siteRole, userEmail, organizationId);

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  public boolean hasModerationRightsOnSites() {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }

    // Anonymous users are rejected.
    if (isAnonymousUser()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) this.getPrincipal();
    String userEmail = userPrincipal.getEmail();
    String organizationId = userPrincipal.getOrganizationId();

    // Any one of three grants is enough: application admin, organization moderator role, or
    // moderator in the organization.
    boolean result = isApplicationAdmin() || methodSecurityService.hasOrganizationRole(OrganizationRoles.ROLE_ORGANIZATION_MODERATOR,
        userEmail, organizationId) || methodSecurityService.hasModerationRightsInOrganization(organizationId, userEmail);

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  public boolean hasOrganizationRole(String organizationId, String role) {
    // Enum.valueOf throws IllegalArgumentException for a name that is not an OrganizationRoles
    // constant, and NullPointerException for null. This happens before the session check.
    OrganizationRoles organizationRoles = OrganizationRoles.valueOf(role);
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }

    // Anonymous users and users of another organization are rejected.
    if (isAnonymousUser()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) this.getPrincipal();

    String userPrincipalOrgId = userPrincipal.getOrganizationId();
    String userEmail = userPrincipal.getEmail();
    if (organizationId != null && !organizationId.equals(userPrincipalOrgId)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    boolean result = hasOrganizationRoleAccess(organizationRoles, userEmail, userPrincipalOrgId);

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  public boolean hasOrganizationRole(String role) {
    // Null means "the caller's own organization"; see the check in the two-argument overload.
    return hasOrganizationRole(null, role);
  }

  public boolean isOrganizationAdmin(Integer siteId) {
    // Returns false only for a null id or an unknown organization. Otherwise hasOrganizationRole
    // returns true or throws.
    if (siteId != null) {
      Optional<Organization> organizationById = organizationService.getOrganizationById(siteId);
      if (organizationById.isPresent()) {
        return hasOrganizationRole(organizationById.get().getOrganizationId(),
            OrganizationRoles.ROLE_ORGANIZATION_ADMIN.toString());
      }
    }
    return false;
  }

  public boolean userNotBanned(String authDetails) throws TokenDecodeException {
    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) this.getPrincipal();
    String userEmail = userPrincipal.getEmail();
    String organizationId = userPrincipal.getOrganizationId();

    // This check does not reject a missing session or an anonymous user.
    if (methodSecurityService.isBannedInVersion(organizationId, userEmail, authDetails)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION_BANNED_USER);
    }

    return true;
  }

  /**
   * Checks whether the authenticated user has any of the roles specified
   * @param organizationRoles roles that should be checked
   * @return true if the user has any of the roles otherwise it throws an error
   */
  public boolean hasAnyOrganizationRole(final OrganizationRoles[] organizationRoles) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }

    // Anonymous users are rejected.
    if (isAnonymousUser()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    String userEmail = getPrincipal().getEmail();
    String organizationId = getPrincipal().getOrganizationId();

    OrganizationRoles userRole;
    // If this returns null, no array element equals it, so only an application admin passes.
    userRole = methodSecurityService
        .getOrganizationRole2(organizationId, userEmail);
    // With an empty roles array nothing matches, and only an application admin passes.
    boolean result = Arrays.stream(organizationRoles).filter(organizationRole -> organizationRole.equals(userRole)).findAny().isPresent() || isApplicationAdmin();

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  private boolean isApplicationAdmin() {
    return hasRole("APPLICATION_ADMIN");
  }

  private boolean isEnterpriseProfile() {
    return Stream.of(environment.getActiveProfiles()).anyMatch(profile -> DistributionType.ENTERPRISE.getProfileName()
            .equals(profile));
  }

  /**
   * Checks whether the authenticated user has any of the roles provided and if the user is a member
   * of the specified organization
   * @param organizationId organization ID for which the user's role should be checked
   * @param organizationRoles roles that should be checked
   * @return true if the user has any of the roles and is a member of the specified organization otherwise an error will
   *   appear
   */
  public boolean hasAnyOrganizationRole(final String organizationId,
      final OrganizationRoles[] organizationRoles) {
    // Membership is checked first, and both calls throw on failure. A user of another organization
    // is therefore rejected before any role lookup.
    return isOrganizationMember(organizationId)
        && hasAnyOrganizationRole(organizationRoles);
  }

  public boolean hasNotOrganizationRole(final OrganizationRoles[] organizationRoles) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }

    // Anonymous users are rejected.
    if (isAnonymousUser()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    String userEmail = getPrincipal().getEmail();
    String organizationId = getPrincipal().getOrganizationId();

    OrganizationRoles userRole;
    userRole = methodSecurityService
        .getOrganizationRole2(organizationId, userEmail);
    // This is the inverse of hasAnyOrganizationRole. An empty array always passes, for example []
    // with any user role gives !false = true.
    boolean result = !Arrays.stream(organizationRoles).filter(organizationRole -> organizationRole.equals(userRole)).findAny().isPresent() || isApplicationAdmin();

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  /**
   * Checks if the user belongs to the specified organization
   * @param organizationId organization ID that should be checked
   * @return true if the user belongs to the specified organization otherwise it throws an error
   */
  public boolean isOrganizationMember(final String organizationId)
  {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }

    boolean result = isUserInOrganization(organizationId);

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  /**
   * Checks whether a certain organization exists.
   * @param organizationId to verify.
   * @return true if the organizationId is valid.
   * @throws ForbiddenException if the organization does not exist.
   */
  public boolean organizationExists(String organizationId) {
    boolean result = methodSecurityService.organizationExists(organizationId);
    if(!result) {
      throw new ForbiddenException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }
    return result;
  }

  /**
   * Checks whether a given organization ID is the authenticated user organization ID.
   *
   * @param organizationId The organization ID string to check against the authenticated user organization ID.
   *
   * @return <code>true</code> if the given organization ID is the authenticated user organization ID,
   * <code>false</code> if the given organization ID is not the authenticated user organization ID OR the user is anonymous.
   */
  private boolean isUserInOrganization(String organizationId) {
    // Objects.equals makes two nulls equal, so a null organizationId matches a principal whose
    // organization id is also null.
    return !isAnonymousUser() &&
            Objects.equals(organizationId, getPrincipal().getOrganizationId());
  }

  public boolean hasRightsToAccessOrganization(String organizationId) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }

    boolean result = isUserInOrganization(organizationId);
    // if the application is in enterprise profile and the user is an application admin he should
    // have access to any organization
    if(!result && !(methodSecurityService.organizationExists(organizationId) && isEnterpriseProfile() && isApplicationAdmin())) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  public boolean isOrganizationSite(String siteKey, int site) {
    boolean result = methodSecurityService.belongsToOrganization(siteKey, site);
    if(!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return true;
  }

  public boolean hasModerationRights(Iterable<Long> authDetails) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    // Anonymous users are rejected.
    if (isAnonymousUser()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) this.getPrincipal();
    String userEmail = userPrincipal.getEmail();
    String organizationId = userPrincipal.getOrganizationId();

    // An empty iterable passes once the session and anonymous checks are done. The site-role
    // lookup runs for every id, even for an application admin.
    for (Long commentId : authDetails) {
      boolean result = methodSecurityService.hasSiteRole(organizationId, userEmail, commentId, MethodSecurityIdType.COMMENT, SiteRole.ROLE_SITE_MODERATOR);
      if (!isApplicationAdmin() && !result) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
      }
    }

    return true;
  }

  public boolean hasModerationRightsOrCommentOwner(Long commentId) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    // Anonymous users are rejected.
    if (isAnonymousUser()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) this.getPrincipal();
    String userEmail = userPrincipal.getEmail();
    String organizationId = userPrincipal.getOrganizationId();

    // Both lookups always run, and either grant is enough. The application admin passes even when
    // both fail.
    boolean result1 = methodSecurityService.hasSiteRole(organizationId, userEmail, commentId, MethodSecurityIdType.COMMENT, SiteRole.ROLE_SITE_MODERATOR);
    boolean result2 = isCommentOwner(organizationId, userEmail, commentId);
    if (!isApplicationAdmin() && (!result1 && !result2)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  public boolean hasModerationRightsOrCommentOwnerDeletes(Long authDetails, String stateAction) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    boolean result = false;
    // A switch on a null String throws NullPointerException. Only "deleted" lets the comment owner
    // act; any other action needs the site moderator role.
    switch (stateAction) {
      case ("deleted"):
        // Both branches throw on denial themselves, so result is true whenever the next check is
        // reached.
        result = hasModerationRightsOrCommentOwner(authDetails);
        break;
      default:
        result = hasSiteRole(authDetails, MethodSecurityIdType.COMMENT, SiteRole.ROLE_SITE_MODERATOR);
        break;
    }
    if (!isApplicationAdmin() && !result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  public boolean canCommentBeRestored(Long authDetails) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    boolean result = hasModerationRightsOrCommentOwner(authDetails);
    if (!isApplicationAdmin() && !result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return true;
  }

  /**
   * Check if current authenticated user has any of the roles passed.
   *
   * @param authRoles Roles to match
   * @return true if there is any match between roles the current authenticated user has. Otherwise if user don't have
   * any roles from the list passed an error will be raised
   */
  public boolean hasApplicationRole(String... authRoles) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    // When the platform admin role is required, a user who is not an application admin fails here
    // even with a matching role.
    boolean result = !methodSecurityService.getRequirePlatformAdminUserRole() || isApplicationAdmin();
    //The super check if current user has any of the roles passed.
    result &= super.hasAnyRole(authRoles);

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  public boolean hasAccessRightsToView(Integer id) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    // Anonymous users are rejected.
    if (isAnonymousUser()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    String userEmail = getPrincipal().getEmail();
    String organizationId = getPrincipal().getOrganizationId();
    // hasRole applies Spring's role prefix, so with the default prefix this matches the authority
    // ROLE_USER.
    boolean result = isApplicationAdmin() || (hasRole("USER") && methodSecurityService.isSameUser(id, organizationId, userEmail));
    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  /**
   * @param authRoles User roles
   * @return true if currently authenticated user has any of the roles passed.
   */
  public boolean hasRightsToAccessProfile(String... authRoles) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    // Unlike the other checks, this one returns false instead of throwing.
    return super.hasAnyRole(authRoles);
  }

  /**
   * @return true if the current server is a fresh installation.
   */
  public boolean isFreshInstallation() {
    // Passes only while no platform admin exists, so it stops passing once the first one is
    // created.
    boolean hasNoPlatformAdmin = methodSecurityService.hasNoPlatformAdmin();
    if (!hasNoPlatformAdmin) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return true;
  }

  /**
   * Sets the service that performs the access checks.
   *
   * @param methodSecurityService The service that performs the access checks.
   */
  public void setMethodSecurityService(AccessChecker methodSecurityService) {
    this.methodSecurityService = methodSecurityService;
  }

  @Override
  public FeedbackUserPrincipal getPrincipal() {
    // Throws ClassCastException if the authentication holds any other principal type.
    return (FeedbackUserPrincipal) super.getPrincipal();
  }

  @Override
  public void setFilterObject(Object filterObject) {
    this.filterObject = filterObject;
  }

  @Override
  public Object getFilterObject() {
    return filterObject;
  }

  @Override
  public void setReturnObject(Object returnObject) {
    this.returnObject = returnObject;
  }

  @Override
  public Object getReturnObject() {
    return returnObject;
  }

  @Override
  public Object getThis() {
    // Expressions that reference the target object get this root itself.
    return this;
  }

  private boolean isCommentOwner(String organizationId, String email, Long commentId) {
    return methodSecurityService.isCommentOwner(organizationId, email, commentId);
  }

  private boolean isAnonymousUser() {
    Authentication authentication = getAuthentication();
    boolean result = false;

    // This is a substring test, so any authority containing "ANONYMOUS" (for example
    // "ROLE_ANONYMOUS") marks the user as anonymous.
    for (GrantedAuthority authority : authentication.getAuthorities()) {
      if (authority.getAuthority().contains("ANONYMOUS")) {
        result = true;
      }
    }

    return result;
  }

  /**
   * @return True if the current HTTP request has no associated session.
   */
  private static boolean isSessionMissing() {
    // currentRequestAttributes throws IllegalStateException when no request is bound to the
    // thread. getSession(false) never creates a session.
    ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
    HttpSession session = attr.getRequest().getSession(false);
    return session == null;
  }

  private boolean hasSiteRoleAccess(Object authDetails, MethodSecurityIdType idType, SiteRole siteRole, String userEmail, String organizationId) {
    // The cloud profile is matched exactly among the active profiles. Any other deployment gives
    // the application admin full site-role rights.
    if (Arrays.asList(environment.getActiveProfiles()).contains(DistributionType.CLOUD.getProfileName())) {
      // in the cloud profile the application admin gets no extra rights
      return methodSecurityService.hasSiteRole(organizationId, userEmail, authDetails, idType, siteRole);
    } else {
      return isApplicationAdmin() || methodSecurityService.hasSiteRole(organizationId, userEmail, authDetails, idType, siteRole);
    }
  }

  private boolean hasOrganizationRoleAccess(OrganizationRoles organizationRoles, String userEmail, String userPrincipalOrgId) {
    if (Arrays.asList(environment.getActiveProfiles()).contains(DistributionType.CLOUD.getProfileName())) {
      // in the cloud profile the application admin gets no extra rights
      return methodSecurityService.hasOrganizationRole(organizationRoles, userEmail, userPrincipalOrgId);
    } else {
      return isApplicationAdmin() || methodSecurityService.hasOrganizationRole(organizationRoles, userEmail, userPrincipalOrgId);
    }
  }

  public void setOrganizationService(
      OrganizationService organizationService) {
    this.organizationService = organizationService;
  }

  /**
   * Verify if the provided version belongs to the site
   *
   * @param versionId the version ID
   * @param siteId    the site ID
   * @return true if the version belongs to site otherwise it throws an error
   */
  public boolean versionBelongsToSite(Integer versionId, Integer siteId) {
    boolean result = methodSecurityService.isVersionInSite(versionId, siteId);
    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  /**
   * Verify if the provided list of version IDs belongs to the site
   *
   * @param versionIds the list of version IDs
   * @param siteId     the site ID
   * @return true if all the versions belong to the site otherwise it throws an error
   */
  public boolean versionsBelongsToSite(List<Integer> versionIds, Integer siteId) {
    // A null or empty list passes. versionBelongsToSite throws on the first version outside the
    // site, so result never becomes false.
    if (versionIds != null && !versionIds.isEmpty()) {
      boolean result = true;
      for (Integer versionId : versionIds) {
        result = result && versionBelongsToSite(versionId, siteId);
      }
      return result;
    }

    return true;
  }

  /**
   * Verify if the provided page is from the specified version
   *
   * @param pagePath  page URL path
   * @param versionId version ID
   * @return true if page is from the specified version id
   */
  public boolean pagePathBelongsToVersion(String pagePath, Integer versionId) {
    boolean result = methodSecurityService.hasVersionAccess(pagePath, versionId);
    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  public boolean pageIdBelongsToVersion(Long pageId, Integer versionId) {
    boolean result = methodSecurityService.isPageInVersion(pageId, versionId);
    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    return result;
  }

  public boolean userNotBannedForChat(String deploymentToken) throws TokenDecodeException {
    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) this.getPrincipal();
    String userEmail = userPrincipal.getEmail();
    String organizationId = userPrincipal.getOrganizationId();

    // Same check as userNotBanned, but it reports the chat-specific banned error.
    if (methodSecurityService.isBannedInVersion(organizationId, userEmail, deploymentToken)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION_BANNED_USER_FOR_CHAT);
    }

    return true;
  }

  public void setEncryptionService(TokenManager encryptionService) {
    this.encryptionService = encryptionService;
  }

  public void setVersionService(VersionService versionService) {
    this.versionService = versionService;
  }

  public boolean hasRightsToAccessOrganizationForChat(String deploymentId) {
    // A web request without a session is rejected.
    if (isSessionMissing()) {
      throw new SessionExpiredException();
    }
    boolean result = false;
    String organizationId = null;

    try {
      // A missing deployment claim throws InvalidApplicationTokenException, and a deleted version
      // throws VersionDeletedException. Both propagate unchanged; only TokenDecodeException is
      // mapped to ORGANIZATION_NOT_FOUND.
      Integer deploymentIdFromToken = Optional.ofNullable(
          encryptionService.decodeToken(deploymentId).getIntegerClaim(TokenClaim.DEPLOYMENT_ID)).orElseThrow(() -> new InvalidApplicationTokenException(null));
      final Version version = Optional.ofNullable(versionService.findVersionById(deploymentIdFromToken))
          .filter(nonDeletedVersion -> !nonDeletedVersion.getIsDeleted()).orElseThrow(() -> new VersionDeletedException(deploymentIdFromToken));
      Integer versionsOrganizationId = version.getSite().getOrganizationId();
      Optional<Organization> organizationById = organizationService.getOrganizationById(versionsOrganizationId);
      // If the organization is not found, organizationId stays null and the request ends in the
      // no-rights error below.
      if (organizationById.isPresent()) {
        organizationId = organizationById.get().getOrganizationId();
      }
    } catch (TokenDecodeException e) {
      throw new ForbiddenException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }
    if (organizationId != null) {
      // && binds tighter than ||. Membership alone is enough; otherwise the organization must
      // exist, the enterprise profile must be active, and the user must be an application admin.
      result = isUserInOrganization(organizationId) || methodSecurityService.organizationExists(organizationId) && isEnterpriseProfile()
          && isApplicationAdmin();
    }

    if (!result) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION_NO_RIGHTS_TO_ACCESS_ORGANIZATION);
    }
    return result;
  }
}

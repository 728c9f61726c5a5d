/*
 * Supplies the custom functions that method-security expressions call to authorize requests for
 * the current authentication. Most checks first throw SessionExpiredException when the current
 * HTTP request has no session, then throw ForbiddenException on failure, and return true when
 * access is granted. As a result, an expression seldom sees false. Data questions (roles,
 * ownership, bans, membership) go to MethodSecurityService, and the active Spring profiles switch
 * behavior for cloud and enterprise editions. Collaborators other than the Environment arrive
 * through setters after construction, and each must be set before any expression that uses it.
 */
package com.valtevik.webhelp.feedback.security;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ForbiddenException;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.api.error.VersionDeletedException;
import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.env.Environment;
import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class FeedbackMethodSecurityExpressionRoot
  extends SecurityExpressionRoot
  implements MethodSecurityExpressionOperations {

  /**
   * Holds the element being filtered, which the framework sets through setFilterObject during
   * collection filtering.
   */
  private Object filterObject;

  /**
   * Holds the method's result, which the framework sets through setReturnObject for checks made
   * after the call.
   */
  private Object returnObject;

  /**
   * Must be injected through setMethodSecurityService before use. Almost every check depends on
   * it.
   */
  private MethodSecurityService methodSecurityService;
  
  /**
   * The active profiles decide whether the cloud rules (no application-admin bypass for role
   * checks) or the enterprise rules (cross-organization admin access) apply.
   */
  private Environment environment;
  
  private OrganizationService organizationService;
  
  private TokenService encryptionService;

  private VersionService versionService;

  public FeedbackMethodSecurityExpressionRoot(Authentication authentication, Environment environment) {
    super(authentication);
    this.environment = environment;
  }

  /**
   *
   * @param idObject the identifier of the object to check.
   * @param idSearchType type of the passed identifier.
   * @param permission the site role the user must have over the id.
   * @return {@code true} if the authenticated user has the site role for the {@code idObject}.
   * Otherwise throws new {@code ForbiddenException}.
   *
   */
  public boolean hasSiteRole(
    Object idObject,
    MethodSecurityIdType idSearchType,
    SiteRole permission) {
    
    // The session check comes first, so an expired session is reported as such rather than as a
    // permission failure.
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }    
    
    // Anonymous users are always refused. In admin-only mode, non-admins are also refused unless
    // the id being checked is a comment id.
    if (isAnonymous() || 
        (methodSecurityService.isAdminOnlyMode()
         && !(isApplicationAdmin() || idSearchType == MethodSecurityIdType.COMMENT))
    ) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    FeedbackUserPrincipal userDetails = getPrincipal();
    
    String userName = userDetails.getEmail();
    String organizationId = userDetails.getOrganizationId();
    
    // The user is checked against the principal's own organization. How the id is resolved depends
    // on idSearchType.
    boolean hasPermission = hasSiteRoleAccess(idObject, idSearchType, permission, userName, organizationId);

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }

  public boolean hasModerationRightsOnSites() {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    if (isAnonymous()) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    FeedbackUserPrincipal userDetails = getPrincipal();

    String userName = userDetails.getEmail();
    String organizationId = userDetails.getOrganizationId();

    // Access is granted by any one of three things: the application-admin role, the organization
    // moderator role, or moderation rights on at least one site as decided by the service.
    boolean hasPermission = isApplicationAdmin()
        || methodSecurityService.hasOrganizationRole(
            OrganizationRoles.ROLE_ORGANIZATION_MODERATOR, userName, organizationId)
        || methodSecurityService.hasSiteModerationRights(organizationId, userName);

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }
  
  /**
   *
   * @param organizationId the organization the user must belong to, or {@code null} for the current one.
   * @param permission the name of the required organization role.
   * @return {@code true} if the authenticated user has the organization role.
   * Otherwise throws new {@code ForbiddenException}.
   *
   */
  public boolean hasOrganizationRole(String organizationId, String permission) {
    
    // valueOf throws IllegalArgumentException for an unknown role name. This happens before the
    // session and anonymity checks.
    OrganizationRoles permissionType = OrganizationRoles.valueOf(permission);

    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    if (isAnonymous()) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    FeedbackUserPrincipal userDetails = getPrincipal();
    String currentOrganization = userDetails.getOrganizationId();
    String userName = userDetails.getEmail();

    // A null organizationId means "the user's current organization". Any other value must equal
    // the principal's organization.
    if (organizationId != null && !organizationId.equals(currentOrganization)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    boolean hasPermission = hasOrganizationRoleAccess(permissionType, userName, currentOrganization);

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }
  
  public boolean hasOrganizationRole(String permission) {
    return hasOrganizationRole(null, permission);
  }
  
  public boolean isOrganizationAdmin(Integer siteId) {
    if (siteId != null) {
      // The Integer is looked up as an organization id, and that organization's string id is
      // checked for the admin role. If it differs from the user's organization,
      // hasOrganizationRole throws. The method returns false only for a null id or an unknown
      // organization.
      Optional<Organization> optOrg = this.organizationService.getOrganizationById(siteId);
      if (optOrg.isPresent()) {
        return hasOrganizationRole(
            optOrg.get().getOrganizationId(), OrganizationRoles.ROLE_ORGANIZATION_ADMIN.toString());
      }
    }
    
    return false;
  }
  
  public boolean userNotBanned(String userEmail) throws TokenDecodingException {
    FeedbackUserPrincipal principal = getPrincipal();
    
    String organizationId = principal.getOrganizationId();
    String currentUserEmail = principal.getEmail();
    
    // This check has no session or anonymity guard. The service alone decides whether the current
    // user is blocked from acting on userEmail.
    if (methodSecurityService.isUserBanned(organizationId, currentUserEmail, userEmail)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION_BANNED_USER);
    } else {
      return true;
    }
  }
  
  public boolean hasAnyOrganizationRole(OrganizationRoles[] organizationRoles) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }
    
    if (isAnonymous()) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    
    String userName = getPrincipal().getEmail();
    String organizationId = getPrincipal().getOrganizationId();
    
    OrganizationRoles role = methodSecurityService.getOrganizationRole(organizationId, userName);
    // The user holds a single organization role. For example, if the role is MODERATOR and the
    // array is [ADMIN, MODERATOR], the check passes. Application admins pass with any role.
    boolean hasPermission = Arrays.stream(organizationRoles).filter(item -> item.equals(role)).findAny().isPresent() 
                            || isApplicationAdmin();

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }
  
  private boolean isApplicationAdmin() {
    return hasRole("APPLICATION_ADMIN");
  }

  /**
   * Checks if the current edition is {@code ENTERPRISE}.
   *
   * @return {@code true} if the current edition is EE, {@code false}
   * otherwise.
   */
  private boolean isEnterpriseEdition() {
	  // Counts as enterprise when any active profile equals the ENTERPRISE distribution value.
	  return Stream.of(environment.getActiveProfiles())
        .anyMatch(profile -> DistributionType.ENTERPRISE.getValue().equals(profile));
  }
  
  public boolean hasAnyOrganizationRole(String organizationId, OrganizationRoles[] organizationRoles) {
    // isOrganizationMember either returns true or throws, so members go on to the role check.
    if (isOrganizationMember(organizationId)) {
      return this.hasAnyOrganizationRole(organizationRoles);
    }
    return false;
  }
  
  public boolean hasNotOrganizationRole(OrganizationRoles[] organizationRoles) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }
    
    if (isAnonymous()) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    
    String userName = getPrincipal().getEmail();
    String organizationId = getPrincipal().getOrganizationId();
    
    OrganizationRoles role = methodSecurityService.getOrganizationRole(organizationId, userName);
    // The inverse of hasAnyOrganizationRole: the check passes when the user's role is absent from
    // the array. Application admins still pass.
    boolean hasPermission = !Arrays.stream(organizationRoles).filter(item -> item.equals(role)).findAny().isPresent() 
                            || isApplicationAdmin();

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }
  
  public boolean isOrganizationMember(String organizationId) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }
    
    // isCurrentUser is false for anonymous users. Because it uses Objects.equals, a null id
    // matches only a principal whose organization id is also null.
    if (!isCurrentUser(organizationId)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    
    return true;
  }
  
  public boolean organizationExists(String organizationId) {
    if (!methodSecurityService.organizationExists(organizationId)) {
      throw new ForbiddenException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }
    
    return true;
  }

  private boolean isCurrentUser(String organizationId) {
    return !isAnonymous() && Objects.equals(organizationId, getPrincipal().getOrganizationId());
  }

  public boolean hasRightsToAccessOrganization(String organizationId) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }
    
    // A user from another organization passes only when all three hold: the organization exists,
    // the edition is enterprise, and the user is an application admin.
    if (!isCurrentUser(organizationId) && 
        (!methodSecurityService.organizationExists(organizationId) || !isEnterpriseEdition() || !isApplicationAdmin())) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    
    return true;
  }
  
  public boolean isOrganizationSite(String organizationId, int siteId) {
    if (!methodSecurityService.isOrganizationSite(organizationId, siteId)) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  public boolean hasModerationRights(Iterable<Long> listOfObjectIds) {
    
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }
    
    if (isAnonymous()) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    
    FeedbackUserPrincipal userDetails = getPrincipal();
    
    String userName = userDetails.getEmail();
    String organizationId = userDetails.getOrganizationId();
    
    // Each id is checked as a comment id, and the first failure throws. An empty iterable returns
    // true.
    for (Long objectId : listOfObjectIds) {
      
      boolean hasPermission = methodSecurityService.hasSiteRole(
          organizationId, userName, objectId, MethodSecurityIdType.COMMENT, SiteRole.ROLE_SITE_MODERATOR);

      if (!(isApplicationAdmin() || hasPermission)) {
          throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
      }
    }

    return true;
  }

  public boolean hasModerationRightsOrCommentOwner(Long commentId) {
    
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    if (isAnonymous()) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    
    FeedbackUserPrincipal userDetails = getPrincipal();
    
    String userName = userDetails.getEmail();
    String organizationId = userDetails.getOrganizationId();
    
    // Both lookups always run, even for an application admin, because the admin test comes after
    // them.
    boolean hasModerationRights = methodSecurityService.hasSiteRole(organizationId, userName, commentId, MethodSecurityIdType.COMMENT, SiteRole.ROLE_SITE_MODERATOR);
    boolean isOwner = isCommentOwner(organizationId, userName, commentId);

    if (!isApplicationAdmin() && !hasModerationRights && !isOwner) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  public boolean hasModerationRightsOrCommentOwnerDeletes(Long commentId, String status) {
    boolean hasModerationRights;

    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    // Status must be non-null. For "deleted", comment owners may act too. Any other status
    // requires the moderator role through hasSiteRole, which also applies the admin-only-mode
    // restrictions.
    if (status.equals("deleted")) {
      hasModerationRights = this.hasModerationRightsOrCommentOwner(commentId);
    } else {
      hasModerationRights = this.hasSiteRole(commentId, MethodSecurityIdType.COMMENT, SiteRole.ROLE_SITE_MODERATOR);
    }

    boolean canAccess = isApplicationAdmin() || hasModerationRights;

    if (!canAccess) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return canAccess;
  }

  public boolean canCommentBeRestored(Long commentId) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    // hasModerationRightsOrCommentOwner throws rather than returning false, so in practice this is
    // true or an exception.
    boolean canAccess = this.hasModerationRightsOrCommentOwner(commentId) || isApplicationAdmin();

    if (!canAccess) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return canAccess;
  }
  
  public boolean hasApplicationRole(String... role) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }
    
    // In admin-only mode only application admins get through, and they still need one of the
    // listed roles. With the mode off, for example, hasApplicationRole("USER") passes for any
    // holder of USER.
    if (!methodSecurityService.isAdminOnlyMode() || isApplicationAdmin()) {      
      if (!(super.hasAnyRole(role))) {
          throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
      }
    } else {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  public boolean hasAccessRightsToView(Integer versionId) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    if (isAnonymous()) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    String organizationId = getPrincipal().getOrganizationId();
    String email = getPrincipal().getEmail();

    // Non-admins need both the USER role and view rights on the version, as decided by the
    // service.
    if (!isApplicationAdmin() && (!hasRole("USER") || !methodSecurityService.hasAccessRightsToView(versionId, organizationId, email))) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }
    
    return true;
  }

  public boolean hasRightsToAccessProfile(String... roles) {
    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    // Unlike the other checks, this returns false instead of throwing when no role matches.
    return super.hasAnyRole(roles);
  }

  public boolean isFreshInstallation() {
    if (!methodSecurityService.isFreshInstallation()) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return true;
  }

  /**
   * @param methodSecurityService the methodSecurityService to set
   */
  public void setMethodSecurityService(MethodSecurityService methodSecurityService) {
    this.methodSecurityService = methodSecurityService;
  }

  @Override
  public FeedbackUserPrincipal getPrincipal() {
    // Callers run isAnonymous first because a principal of any other type makes this cast throw
    // ClassCastException.
    return (FeedbackUserPrincipal) super.getPrincipal();
  }

  @Override
  public Object getFilterObject() {
    return this.filterObject;
  }

  @Override
  public Object getReturnObject() {
    return this.returnObject;
  }

  @Override
  public Object getThis() {
    return this;
  }

  @Override
  public void setFilterObject(Object obj) {
    this.filterObject = obj;

  }

  @Override
  public void setReturnObject(Object obj) {
    this.returnObject = obj;
  }

  private boolean isCommentOwner(String organizationId, String userName, Long commentId) {
    return methodSecurityService.isCommentOwner(organizationId, userName, commentId);
  }

  private boolean isAnonymous() {
    boolean anonymous = false;
    Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();

    for (GrantedAuthority grantedAuthority : authorities) {
      // A substring match, so any authority whose name contains "ANONYMOUS" marks the user as
      // anonymous.
      if (grantedAuthority.getAuthority().contains("ANONYMOUS")) {
        anonymous = true;
      }
    }

    return anonymous;
  }

  private static boolean hasNoSession() {
    // currentRequestAttributes throws IllegalStateException when no request is bound to the
    // thread. getSession(false) never creates a session.
    ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
    HttpServletRequest request = attr.getRequest();
    return request.getSession(false) == null;
  }

  private boolean hasSiteRoleAccess(
    Object idObject,
    MethodSecurityIdType idSearchType,
    SiteRole permission,
    String userName, String organizationId) {
    // With the cloud profile active, the application-admin role is not a shortcut, and only the
    // service's answer counts.
    boolean hasCloudProfileDefined = Arrays.asList(environment.getActiveProfiles())
        .contains(DistributionType.CLOUD.getValue());
    if (hasCloudProfileDefined) {
      // if we are in cloud edition we can return the value without checking
      // for isApplicationAdmin()
      return methodSecurityService.hasSiteRole(
          organizationId, userName, idObject, idSearchType, permission);
    }

    return isApplicationAdmin() ||
        methodSecurityService.hasSiteRole(
            organizationId, userName, idObject, idSearchType, permission);
  }
  
  private boolean hasOrganizationRoleAccess(
      OrganizationRoles permission, String userName, String organizationId) {
    // Same cloud rule as the site check: the admin bypass applies only outside the cloud profile.
    boolean hasCloudProfileDefined = Arrays.asList(environment.getActiveProfiles())
        .contains(DistributionType.CLOUD.getValue());
    if (hasCloudProfileDefined) {
      // if we are in cloud edition we can return the value without checking
      // for isApplicationAdmin()
      return methodSecurityService.hasOrganizationRole(
          permission, userName, organizationId);
    }

    return isApplicationAdmin() ||
        methodSecurityService.hasOrganizationRole(
            permission, userName, organizationId);
  }

  public void setOrganizationService(OrganizationService organizationService) {
    this.organizationService = organizationService;
  }
  
  public boolean versionBelongsToSite(Integer versionId, Integer siteId) {
    boolean hasPermission = this.methodSecurityService.versionBelongsToSite(versionId, siteId);

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }

  public boolean versionsBelongsToSite(List<Integer> versionIds, Integer siteId) {
    // A null or empty list returns false. Each element check throws on failure, so a returned
    // value is true only when every id belongs to the site.
    if (versionIds != null && !versionIds.isEmpty()) {
      boolean isPartOf = true;
      for (Integer versionId: versionIds) {
        isPartOf = isPartOf && this.versionBelongsToSite(versionId, siteId);
      }

      return isPartOf;
    }
    
    return false;
  }

  public boolean pagePathBelongsToVersion(String pagePath, Integer versionId) {
    // The service decides whether the path belongs to the version, and a mismatch is refused with
    // the generic permission error.
    boolean hasPermission = this.methodSecurityService.pagePathBelongsToVersion(pagePath, versionId);

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }

  public boolean pageIdBelongsToVersion(Long pageId, Integer versionId) {
    boolean hasPermission = this.methodSecurityService.pageIdBelongsToVersion(pageId, versionId);

    if (!hasPermission) {
        throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION);
    }

    return hasPermission;
  }
  
  public boolean userNotBannedForChat(String userEmail) throws TokenDecodingException {
    FeedbackUserPrincipal principal = getPrincipal();
    
    String organizationId = principal.getOrganizationId();
    String currentUserEmail = principal.getEmail();
    
    // Same ban lookup as userNotBanned, but the refusal carries the chat-specific message.
    if (methodSecurityService.isUserBanned(organizationId, currentUserEmail, userEmail)) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION_BANNED_USER_FOR_CHAT);
    } else {
      return true;
    }
  }
  
  public void setEncryptionService(TokenService encryptionService) {
    this.encryptionService = encryptionService;
  }

  public void setVersionService(VersionService versionService) {
    this.versionService = versionService;
  }
  
  public boolean hasRightsToAccessOrganizationForChat(String token) {
    String organizationId = null;

    if (hasNoSession()) {
      throw new SessionExpiredException();
    }

    try {
      // The token's DEPLOYMENT_ID claim names the version. A missing claim throws
      // InvalidApplicationTokenException, and a non-Integer claim throws ClassCastException.
      Integer versionId = (Integer) Optional
          .ofNullable((Integer) encryptionService.decodeToken(token).getClaim(ClaimName.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));

      // A version that is not found, or is flagged as deleted, throws VersionDeletedException with
      // the id.
      Version version = Optional
          .ofNullable(versionService.findVersionById(versionId))
          .filter(v -> !v.getIsDeleted())
          .orElseThrow(() -> new VersionDeletedException(versionId));
      
      // The site's numeric organization id is mapped to the organization's string id. If no
      // organization is found, the id stays null and is refused below.
      Integer siteOrgId = version.getSite().getOrganizationId();
      
      Optional<Organization> optOrg = organizationService.getOrganizationById(siteOrgId);
      
      if (optOrg.isPresent()) {
        organizationId = optOrg.get().getOrganizationId();
      }

    } catch (TokenDecodingException e) {
      // Only token decoding failures are turned into ORGANIZATION_NOT_FOUND. Other exceptions
      // propagate unchanged.
      throw new ForbiddenException(ApiErrorMessage.ORGANIZATION_NOT_FOUND);
    }
    
    // Same access rule as hasRightsToAccessOrganization, but with a chat-specific refusal message
    // and an extra refusal when no organization was found.
    if (organizationId == null || !(isCurrentUser(organizationId) ||
        (methodSecurityService.organizationExists(organizationId) && isEnterpriseEdition() && isApplicationAdmin()))) {
      throw new ForbiddenException(ApiErrorMessage.INVALID_PERMISSION_NO_RIGHTS_TO_ACCESS_ORGANIZATION);
    }
    
    return true;
  }
}

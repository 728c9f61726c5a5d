package com.valtevik.webhelp.feedback.security.orgform;

import static java.util.function.Predicate.not;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.DetailedApiErrorException;
import com.valtevik.webhelp.feedback.api.error.SiteDisabledException;
import com.valtevik.webhelp.feedback.api.error.VersionDeletedException;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.security.SecurityConstants;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.version.VersionService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;
import org.springframework.stereotype.Component;

/**
 * Entry point for organization based authentication. Preserves the organization
 * information available from the original URL.
 */
@Component
public class OrganizationAuthenticationEntryPoint extends LoginUrlAuthenticationEntryPoint {
  private static final Logger logger = LoggerFactory.getLogger(OrganizationAuthenticationEntryPoint.class);
  
  /**
   * Matches paths under the organization prefix and exposes the organizationId path variable to
   * determineUrlToUseForThisRequest.
   */
  private AntPathRequestMatcher organizationPathMatcher = new AntPathRequestMatcher(OrganizationConstants.ORGANIZATION_PATH_PATTERN); 
  private TokenManager tokenDecoder;
  private VersionService versionService;
  private OrganizationService organizationService;
  
  public OrganizationAuthenticationEntryPoint(
      TokenManager tokenDecoder,
      VersionService versionService,
      OrganizationService organizationService) 
  {
    // The plain login URL is the base that query parameters are appended to.
    super(SecurityConstants.LOGIN_URL);
    this.tokenDecoder = tokenDecoder;
    this.versionService = versionService;
    this.organizationService = organizationService;
  }

  @Override
  protected String determineUrlToUseForThisRequest(HttpServletRequest request, HttpServletResponse response,
      AuthenticationException exception) {
    
    // Sized for the two parameters this method can add, o_token and auth_origin.
    MultiValueMap<String, String> map = new LinkedMultiValueMap<>(2);
    
    RequestMatcher.MatchResult matchResult = organizationPathMatcher.matcher(request);
    // For /organizations/acme/page, the organizationId variable is "acme" and a token for "acme"
    // is generated. If generation fails, the null result empties the Optional and no o_token is
    // added.
    if (matchResult.isMatch()) {
      // Already in the context of an organization.
      Optional.ofNullable(
          matchResult.getVariables().get(OrganizationConstants.ORGANIZATION_ID_PARAMETER))
          .map(this::generateOrganizationToken)
          .ifPresent(token -> map.add("o_token", UriUtils.encode(token, StandardCharsets.UTF_8)));
    } else {
      // Outside an organization path, an o_token already on the request is passed through to the
      // login page unchanged apart from encoding.
      Optional.ofNullable(request.getParameter("o_token"))
               .ifPresent(token -> map.add("o_token", UriUtils.encode(token, StandardCharsets.UTF_8)));
    }
    Optional.ofNullable(request.getParameter("auth_origin"))
    .ifPresent(token -> map.add("auth_origin", UriUtils.encode(token, StandardCharsets.UTF_8)));
    
    // build(true) marks the components as already encoded, so the values encoded above are not
    // encoded a second time. With no parameters collected, the bare login URL is returned.
    return map.isEmpty() ? SecurityConstants.LOGIN_URL 
        : UriComponentsBuilder.fromPath(SecurityConstants.LOGIN_URL)
          .queryParams(map).build(true).toUriString();
  }
  
  /**
   * Follows a deployment token through the deployment id claim, then version, site and
   * organization, to an organization token. A missing id or an undecodable token gives
   * InvalidApplicationTokenException. A missing or deleted version gives VersionDeletedException, and
   * a disabled site gives SiteDisabledException.
   */
  private String resolveOrganizationLoginUrl(String encodedToken) {
    try {
      TokenInfo tokenInfo = tokenDecoder.decodeToken(encodedToken);
      
      // A token without the deployment id claim is rejected as an invalid application token.
      Integer versionId = Optional.ofNullable(tokenInfo.getIntegerClaim(TokenClaim.DEPLOYMENT_ID))
        .orElseThrow(() -> new InvalidApplicationTokenException(null));
      // A missing version or one flagged as deleted both end in VersionDeletedException. Otherwise
      // the version's site is carried forward.
      Site site = Optional.ofNullable(versionService.findVersionById(versionId))
        .filter(not(Version::getIsDeleted))
        .orElseThrow(() -> new VersionDeletedException(versionId)).getSite();
      
      Integer siteId = site.getSiteId();
      if (site.getIsDisabled()) {
        throw new SiteDisabledException(siteId);
      }

      // The site's organization id is looked up, and a null lookup result raises
      // ORGANIZATION_NOT_FOUND.
      Integer organizationId = site.getOrganizationId();
      Optional<Organization> organization = Optional.ofNullable(organizationService.getOrganizationById(organizationId))
          .orElseThrow(() -> new DetailedApiErrorException(ApiErrorMessage.ORGANIZATION_NOT_FOUND, null));
      
      // An empty Optional yields null rather than a token.
      return organization.isPresent() ? 
          organizationService.generateOrganizationToken(organization.get().getOrganizationId()) : null;
      
    } catch (TokenDecodeException e) {
      // The decode failure is logged with the raw token and rethrown wrapped, so callers see only
      // InvalidApplicationTokenException.
      logger.error("Cannot decode token: {}\n\n DeploymentToken: {}", e.getMessage(), encodedToken, e);
      throw new InvalidApplicationTokenException(null, e);
    }
  }
  
  /**
   * Generates an encoded organization token for given org id.
   * 
   * @param organizationId Organization Id
   * @return The encoded token or null if it could not be generated.
   */
  private String generateOrganizationToken(String organizationId) {
    // Starts as null so an encoding failure returns null, which the caller's Optional mapping
    // treats as no token.
    String organizationToken = null;
    try {
      organizationToken = tokenDecoder.encodeToken(TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION, organizationId));
    } catch (TokenGenerationException ex) {
      // Failures are logged only at debug level and are otherwise swallowed.
      if (logger.isDebugEnabled()) {
        logger.debug("Could not generate organization token for organization ID: " + organizationId, ex);
      }
    }
    return organizationToken;
  }

}

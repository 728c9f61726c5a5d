/*
 * Sends unauthenticated users to the login page and carries along what the login needs to pick the
 * organization. For requests under /organizations/{id}/, the ID from the path is wrapped in a
 * newly encoded organization token. For other requests, an incoming o_token parameter is
 * forwarded. An auth_origin parameter is forwarded in both cases. The values are URL-encoded and
 * appended to the login URL as query parameters, and the URL is returned unchanged when neither is
 * present.
 */
package com.valtevik.webhelp.feedback.security.organization;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.DetailedApiErrorException;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.SiteDisabledException;
import com.valtevik.webhelp.feedback.api.error.VersionDeletedException;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.security.SecurityConstants;
import com.valtevik.webhelp.feedback.token.ClaimName;
import com.valtevik.webhelp.feedback.token.TokenDecodingException;
import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.version.VersionService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

public class OrganizationLoginUrlAuthenticationEntryPoint extends LoginUrlAuthenticationEntryPoint {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(OrganizationLoginUrlAuthenticationEntryPoint.class);

  /**
   * Path matcher for organization specific requests.
   */
  private AntPathRequestMatcher organizationPathMatcher = new AntPathRequestMatcher(OrganizationPatterns.ORGANIZATION_PATH_ANY);
  
  /**
   * Token service.
   */
  private TokenService tokenService;
  
  /**
   * The version service.
   */
  private VersionService versionService;
  
  /**
   * Organization service.
   */
  private OrganizationService organizationService;

  public OrganizationLoginUrlAuthenticationEntryPoint(TokenService tokenService, VersionService versionService, OrganizationService organizationService) {
    // The fixed login URL is given to the superclass as its form URL.
    // determineUrlToUseForThisRequest below returns it as is or with query parameters added.
    super(SecurityConstants.LOGIN_URL);
    this.tokenService = tokenService;
    this.versionService = versionService;
    this.organizationService = organizationService;
  }

  @Override
  protected String determineUrlToUseForThisRequest(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) {
    // Holds at most the two keys o_token and auth_origin, hence the initial capacity of 2.
    MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>(2);

    RequestMatcher.MatchResult organizationPathMatch = organizationPathMatcher.matcher(request);
    // The same match result also carries the path variables, so the organization ID is read from
    // it without matching again.
    if (organizationPathMatch.isMatch()) {
      // Add an Organization Token containing the detected organization ID.
      Optional.ofNullable(organizationPathMatch.getVariables().get(OrganizationPatterns.ORGANIZATION_ID_VARIABLE))
          .map(this::createOrganizationToken)
          .ifPresent(token -> queryParams.add("o_token", URLEncoder.encode(token, StandardCharsets.UTF_8)));
    } else {
      // If the original request contains an organization token, pass it on.
      Optional.ofNullable(request.getParameter("o_token")).ifPresent(token -> queryParams.add("o_token", URLEncoder.encode(token, StandardCharsets.UTF_8)));
    }

    // Pass on the authentication origin, if present.
    Optional.ofNullable(request.getParameter("auth_origin")).ifPresent(authenticationSource -> queryParams.add("auth_origin", URLEncoder.encode(authenticationSource, StandardCharsets.UTF_8)));
    
    // The values were already URL-encoded above, and build() without encode does not encode again,
    // so toUriString emits them encoded once. For example, an auth_origin of "a b" becomes
    // auth_origin=a+b.
    return queryParams.isEmpty() ? SecurityConstants.LOGIN_URL : UriComponentsBuilder.fromPath(SecurityConstants.LOGIN_URL).queryParams(queryParams).build().toUriString();
  }

  /**
   * Decodes a deployment token and resolves the URL of the organization that owns the deployment.
   * 
   * @param deploymentToken The deployment token
   * @return The URL, or <code>null</code> if no organization is present.
   */
  private String resolveDeploymentUrl(String deploymentToken) {
    String deploymentUrl = null;
    try {
      Integer versionId = Optional.ofNullable((Integer) tokenService.decodeToken(deploymentToken).getClaim(ClaimName.DEPLOYMENT_ID))
      .orElseThrow(() -> new InvalidApplicationTokenException(null));
      
      Version version = Optional.ofNullable(versionService.findVersionById(versionId))
      .filter(v -> !v.getIsDeleted())
      .orElseThrow(() -> new VersionDeletedException(versionId));
      
      Site site = version.getSite();
      
      Integer siteId = site.getSiteId();
      if (site.getIsDisabled()) {
        throw new SiteDisabledException(siteId);
      }
      Integer organizationId = site.getOrganizationId();
      Optional<Organization> organization = Optional.ofNullable(organizationService.findOrganizationById(organizationId))
      .orElseThrow(() -> new DetailedApiErrorException(ApiErrorMessage.ORGANIZATION_NOT_FOUND, null));

      if(organization.isPresent()){
        deploymentUrl = organizationService.getOrganizationUrl(organization.get().getOrganizationId());
      }
      
    } catch (TokenDecodingException e) {
      LOG.error("Cannot decode token: {}\n\n DeploymentToken: {}", e.getMessage(), deploymentToken, e);
      throw new InvalidApplicationTokenException(null, e);
    }
    return deploymentUrl;
  }
  
  /**
   * Creates an encoded organization token with the specified organization ID.
   * 
   * @param organizationId Organization ID.
   * @return Encoded organization token.
   */
  private String createOrganizationToken(String organizationId) {
    // Returns null instead of throwing, so a failure only drops the o_token from the redirect and
    // is logged only at debug level.
    String organizationToken = null;
    try {
      // The token carries the single organization claim, the same claim that
      // OrganizationAuthenticationFilter reads from an organizationToken parameter.
      organizationToken = tokenService.encodeToken(TokenInfoBuilder.singleClaim(ClaimName.ORGANIZATION, organizationId));
    } catch (TokenEncodingException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Could not generate organization token for organization ID: " + organizationId, e);
      }
    }
    return organizationToken;
  }
}

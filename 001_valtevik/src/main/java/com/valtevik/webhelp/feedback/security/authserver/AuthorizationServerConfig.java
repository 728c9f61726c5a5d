/*
 * Sets up the OAuth2 authorization server. It has its own filter chain over the protocol
 * endpoints, ranked ahead of the other chains, and custom endpoint paths. It registers one
 * in-memory client built from the configured client details and signs JWTs with HS512, using the
 * token manager's key. Authorization code requests are checked against the registered redirect URI
 * with the port ignored, then by the default scope validator. Consent is skipped when every
 * requested scope is auto-approved, and unauthenticated users go to the injected entry point.
 */
package com.valtevik.webhelp.feedback.security.authserver;

import com.nimbusds.jose.jwk.source.ImmutableSecret;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.proc.SecurityContext;
import com.valtevik.webhelp.feedback.token.TokenManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.OAuth2Error;
import org.springframework.security.oauth2.core.OAuth2ErrorCodes;
import org.springframework.security.oauth2.jose.jws.MacAlgorithm;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AuthorizationCodeRequestAuthenticationContext;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AuthorizationCodeRequestAuthenticationException;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AuthorizationCodeRequestAuthenticationProvider;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AuthorizationCodeRequestAuthenticationToken;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AuthorizationCodeRequestAuthenticationValidator;
import org.springframework.security.oauth2.server.authorization.client.InMemoryRegisteredClientRepository;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClientRepository;
import org.springframework.security.oauth2.server.authorization.config.annotation.web.configurers.OAuth2AuthorizationServerConfigurer;
import org.springframework.security.oauth2.server.authorization.settings.AuthorizationServerSettings;
import org.springframework.security.oauth2.server.authorization.settings.OAuth2TokenFormat;
import org.springframework.security.oauth2.server.authorization.settings.TokenSettings;
import org.springframework.security.oauth2.server.authorization.token.JwtEncodingContext;
import org.springframework.security.oauth2.server.authorization.token.OAuth2TokenCustomizer;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * OAuth2 Authorization Server configuration.
 */
@Configuration
public class AuthorizationServerConfig {

  /**
   * Hashes the configured client secret before it is registered, so the client's stored secret is
   * in encoded form.
   */
  @Autowired
  private PasswordEncoder passwordEncoder;

  /**
   * Supplies the single configured client; it is read once when the repository is built and again
   * on each consent decision.
   */
  @Autowired
  @Qualifier("clientDetailsProvider")
  private OAuthClientDetailsProvider clientDetailsProvider;
  
  /**
   * Its encryption key is the secret that signs the issued JWTs.
   */
  @Autowired
  private TokenManager tokenManager;

  /**
   * The filter chain of the authorization server endpoints, before the program's own one. The user
   * signs in through the program's login page, which sends the saved authorization request back.
   */
  @Bean
  @Order(Ordered.HIGHEST_PRECEDENCE)
  public SecurityFilterChain authorizationServerSecurityFilterChain(HttpSecurity http,
      AuthenticationEntryPoint entryPoint) throws Exception {
    // The configurer's endpoint matcher limits this chain to the authorization server endpoints,
    // so every other path falls through to the chains that come later.
    OAuth2AuthorizationServerConfigurer authorizationServer =
        OAuth2AuthorizationServerConfigurer.authorizationServer();
    http
      .securityMatcher(authorizationServer.getEndpointsMatcher())
      .with(authorizationServer, server -> server.authorizationEndpoint(endpoint -> endpoint
          .consentPage("/oauth/confirm_access")
          .authenticationProviders(this::configureAuthorizationCodeRequests)))
      .authorizeHttpRequests(requests -> requests.anyRequest().authenticated())
      .exceptionHandling(exceptions -> exceptions.authenticationEntryPoint(entryPoint));
    return http.build();
  }

  /**
   * @return The endpoints at the paths that the clients and LoginSuccessHandler use.
   */
  @Bean
  public AuthorizationServerSettings authorizationServerSettings() {
    // Only the authorize and token endpoints are moved; the other endpoints keep the library
    // defaults.
    return AuthorizationServerSettings.builder()
        .authorizationEndpoint("/oauth/authorize")
        .tokenEndpoint("/oauth/token")
        .build();
  }

  /**
   * @return The JWT signing key: the program's own key, the one JwtCodec signs with (HS512).
   */
  @Bean
  public JWKSource<SecurityContext> jwkSource() {
    // The key is wrapped as a symmetric secret, so tokens are MAC-signed and no key pair is
    // published.
    return new ImmutableSecret<>(tokenManager.getEncryptionKey());
  }

  /**
   * @return The customizer of the JWT tokens, for issued and refreshed tokens alike.
   */
  @Bean
  public OAuth2TokenCustomizer<JwtEncodingContext> tokenCustomizer() {
    // The organization ID claim is added first, then the header algorithm is set to HS512, because
    // the key source holds only a symmetric secret.
    OAuth2TokenCustomizer<JwtEncodingContext> organizationId = new OrganizationIdTokenEnhancer();
    return context -> {
      organizationId.customize(context);
      context.getJwsHeader().algorithm(MacAlgorithm.HS512);
    };
  }

  /**
   * @return The registered clients.
   */
  @Bean
  public RegisteredClientRepository registeredClientRepository() {
    // Builds the one client, whose registration ID is the same as its client ID.
    FeedbackOAuthClientDetails clientDetails = clientDetailsProvider.getClient();
    RegisteredClient.Builder secret = RegisteredClient.withId(clientDetails.getClientId())
        .clientId(clientDetails.getClientId())
        .clientSecret(passwordEncoder.encode(clientDetails.getClientSecret()));

    String scope = clientDetails.getScope();
    if (scope != null) {
      // Scopes are split on commas with no trimming, so "read,write" gives read and write, while
      // "read, write" gives read and " write".
      secret.scopes(scopes -> scopes.addAll(Arrays.asList(scope.split(","))));
    }

    String grantTypes = clientDetails.getGrantTypes();
    if (grantTypes != null) {
      // Each comma-separated name becomes a grant type with that value; for example,
      // "authorization_code,refresh_token" allows both grants.
      secret.authorizationGrantTypes(types -> Arrays.stream(grantTypes.split(","))
          .map(AuthorizationGrantType::new).forEach(types::add));
    }
    
    // Exactly one redirect URI is registered, and validateRedirectUri compares requests against
    // it.
    secret.redirectUri(clientDetails.getRedirectUri());

    // JWT tokens; with reuse on, a refresh keeps the same refresh token instead of issuing a new one.
    secret.tokenSettings(TokenSettings.builder()
        .accessTokenFormat(OAuth2TokenFormat.SELF_CONTAINED)
        .reuseRefreshTokens(true)
        .build());
    // The repository is filled once, when the bean is created; the client list does not change
    // afterwards.
    return new InMemoryRegisteredClientRepository(secret.build());
  }

  /**
   * Sets the redirect URI check and the auto-approval on the authorization code requests.
   */
  private void configureAuthorizationCodeRequests(List<AuthenticationProvider> providers) {
    // The validator runs this redirect URI check first, so a bad URI is rejected before any scope
    // is looked at.
    Consumer<OAuth2AuthorizationCodeRequestAuthenticationContext> redirectUri =
        AuthorizationServerConfig::validateRedirectUri;
    providers.stream()
        .filter(OAuth2AuthorizationCodeRequestAuthenticationProvider.class::isInstance)
        .map(OAuth2AuthorizationCodeRequestAuthenticationProvider.class::cast)
        .forEach(provider -> {
          // The default scope validator then rejects scopes that are not registered for the
          // client.
          provider.setAuthenticationValidator(
              redirectUri.andThen(OAuth2AuthorizationCodeRequestAuthenticationValidator.DEFAULT_SCOPE_VALIDATOR));
          // The auto-approve scopes skip the consent page.
          provider.setAuthorizationConsentRequired(context -> !context.getAuthorizationRequest().getScopes()
              .stream().allMatch(this::isAutoApproved));
        });
  }

  /**
   * @return <code>true</code> if the client's auto-approve value, taken as one value, is "true" or
   * matches the scope.
   */
  private boolean isAutoApproved(String scope) {
    // The value is read from the client details each time a scope is checked; null means no scope
    // is auto-approved.
    String autoApproveScopes = clientDetailsProvider.getClient().getAutoApproveScopes();
    // Besides "true", the value works as a regular expression that must match the whole scope; for
    // example, "read|write" approves read and write but not readonly.
    return autoApproveScopes != null && ("true".equals(autoApproveScopes) || scope.matches(autoApproveScopes));
  }

  /**
   * Checks the requested redirect URI against the registered one. Ignore the port on the redirect
   * URIs.
   */
  private static void validateRedirectUri(OAuth2AuthorizationCodeRequestAuthenticationContext context) {
    // A request without a redirect_uri skips this check.
    String requested = context.<OAuth2AuthorizationCodeRequestAuthenticationToken>getAuthentication().getRedirectUri();
    if (requested != null) {
      // This is the requested URI's port, or -1 when it has none.
      int port = UriComponentsBuilder.fromUriString(requested).build().getPort();
      if (context.getRegisteredClient().getRedirectUris().stream().noneMatch(
          registered -> UriComponentsBuilder.fromUriString(registered).port(port).toUriString().equals(requested))) {
        // The request is rejected as invalid_request, with the redirect_uri parameter named in the
        // description.
        throw new OAuth2AuthorizationCodeRequestAuthenticationException(
            new OAuth2Error(OAuth2ErrorCodes.INVALID_REQUEST, "OAuth 2.0 Parameter: redirect_uri", null), null);
      }
    }
  }
}

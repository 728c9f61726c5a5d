/*
 * Builds the single HTTP security filter chain and, when OAuth is enabled, the OAuth client
 * registrations. The chain registers a remember-me provider, then, when an organization user
 * details service exists, a password provider, the LDAP configurer and, with a token store,
 * remember-me services. It then sets the anonymous principal, CSRF handling, headers, the entry
 * point, form login and logout. OAuth login is added last, only when the registrations and both
 * OAuth user services exist, and the registrations bean builds one client per enabled provider.
 */
package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.security.ldap.LdapProperties;
import com.valtevik.webhelp.feedback.security.ldap.LdapSecurityConfigurer;
import com.valtevik.webhelp.feedback.security.oauth.FeedbackAuthorizationRequestResolver;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthClient;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthPropertiesStore;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationAuthenticationFilterConfigurer;
import com.valtevik.webhelp.feedback.security.orgform.OrganizationUserDetailsService;
import com.valtevik.webhelp.feedback.security.rememberme.OrganizationRememberMeServices;
import com.valtevik.webhelp.feedback.security.rememberme.OrganizationTokenRepository;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.user.CurrentUserProvider;
import com.valtevik.webhelp.feedback.user.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.RememberMeAuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.client.oidc.userinfo.OidcUserRequest;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserRequest;
import org.springframework.security.oauth2.client.userinfo.OAuth2UserService;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;

/**
 * The program's web security: the filter chain, sign-in, remember-me, CSRF and logout. Access to
 * the routes is decided by the method security annotations of the controllers.
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig {

  /**
   * The filter chain. The sign-in parts that stand in the build as beans (the organization user
   * details, the user service, the remember-me token store, the success handler, the entry point,
   * the OAuth user services) are taken from the context.
   */
  @Bean
  public SecurityFilterChain securityFilterChain(HttpSecurity http, TokenManager tokenManager,
      ObjectProvider<ClientRegistrationRepository> clientRegistrations,
      ObjectFactory<HttpServletRequest> requestFactory, ObjectProvider<CsrfTokenRepository> csrfTokens,
      @Qualifier("encoder") PasswordEncoder passwordEncoder, LdapProperties ldapProperties,
      ObjectProvider<OrganizationUserDetailsService> userDetails, ObjectProvider<UserService> users,
      CurrentUserProvider currentUsers,
      ObjectProvider<OrganizationTokenRepository> rememberMeTokens,
      ObjectProvider<AuthenticationSuccessHandler> successHandlers,
      ObjectProvider<AuthenticationEntryPoint> entryPoints,
      ObjectProvider<OAuth2UserService<OAuth2UserRequest, OAuth2User>> oauthUsers,
      ObjectProvider<OAuth2UserService<OidcUserRequest, OidcUser>> oidcUsers) throws Exception {
    // One failure handler serves form login, OAuth login and CSRF denial, and it sends the user to
    // the login page with an error fragment.
    LoginFailureHandler failureHandler = new LoginFailureHandler(SecurityConstants.LOGIN_URL + "#error");
    // Without a success handler bean, the fallback returns the user to the request saved before
    // sign-in.
    AuthenticationSuccessHandler successHandler = successHandlers.getIfAvailable(SavedRequestAwareAuthenticationSuccessHandler::new);
    // The remember-me key is the token manager's encryption key in Base64. The provider and the
    // remember-me services are built with this same value, and the provider accepts only
    // remember-me tokens whose key matches.
    String rememberMeKey = Base64.getEncoder().encodeToString(tokenManager.getEncryptionKey());

    // Organization, e-mail and password first, then LDAP when it is enabled, and remember-me.
    AuthenticationManagerBuilder authentication = http.getSharedObject(AuthenticationManagerBuilder.class);
    // With no parent manager, sign-in fails as soon as none of the providers added here accepts
    // the credentials.
    authentication.parentAuthenticationManager(null);
    // The remember-me provider is added in every case, even when no token store exists.
    authentication.authenticationProvider(new RememberMeAuthenticationProvider(rememberMeKey));
    OrganizationUserDetailsService userDetailsService = userDetails.getIfAvailable();
    // Without this bean only the remember-me provider is registered, and neither password sign-in,
    // LDAP nor remember-me services are set up.
    if (userDetailsService != null) {
      OrganizationAuthenticationProvider passwordProvider = new OrganizationAuthenticationProvider();
      passwordProvider.setPasswordEncoder(passwordEncoder);
      // A delegating encoder, which picks the hash algorithm from the hash's {id} prefix, is
      // handed in as the legacy encoder next to the qualified one.
      passwordProvider.setLegacyPasswordEncoder(PasswordEncoderFactories.createDelegatingPasswordEncoder());
      // The user service is optional here; when no bean exists the provider receives null.
      passwordProvider.setUserService(users.getIfAvailable());
      passwordProvider.setOrganizationUserDetailsService(userDetailsService);
      authentication.authenticationProvider(passwordProvider);
      authentication.apply(new LdapSecurityConfigurer(ldapProperties, userDetailsService));
      // Remember-me services need both the user details service and the token store, so they are
      // set up only when both beans exist.
      OrganizationTokenRepository tokens = rememberMeTokens.getIfAvailable();
      if (tokens != null) {
        http.rememberMe(rememberMe -> rememberMe
            .key(rememberMeKey)
            .rememberMeServices(new OrganizationRememberMeServices(rememberMeKey, userDetailsService, tokens)));
      }
    }

    // A request without a signed-in user carries the program's anonymous account.
    FeedbackUserPrincipal anonymous = new FeedbackUserPrincipal(currentUsers.getAnonymousUser(), false);
    // The anonymous user is read once while the chain is built, so every anonymous request shares
    // this principal object and a copied, unmodifiable authority list.
    http.anonymous(anon -> anon.principal(anonymous).authorities(List.copyOf(anonymous.getAuthorities())));
    // A sign-in that the code sets on the security context (setup, invited registration, role
    // refresh) is saved in the session at the end of the request.
    http.securityContext(context -> context.requireExplicitSave(false));

    // The raw token is exposed as a request attribute, which GET /api/token hands out.
    CsrfTokenRequestAttributeHandler csrfRequestHandler = new CsrfTokenRequestAttributeHandler();
    // With a null attribute name, the handler reads the token on every request and stores it under
    // its parameter name, instead of deferring the load.
    csrfRequestHandler.setCsrfRequestAttributeName(null);
    // The URL rules let every request through. The two checkout paths are accepted without a CSRF
    // token. Pages may be framed only by the same origin. Unauthenticated access goes to the entry
    // point bean or, without one, to the login URL. Logout at /logout deletes the session cookie.
    http
      .authorizeHttpRequests(requests -> requests.anyRequest().permitAll())
      .csrf(csrf -> csrf
          .csrfTokenRepository(csrfTokens.getIfAvailable(HttpSessionCsrfTokenRepository::new))
          .csrfTokenRequestHandler(csrfRequestHandler)
          .ignoringRequestMatchers("/checkout/ipn", "/checkout/lcn")
          .withObjectPostProcessor(new CsrfAccessDeniedPostProcessor(failureHandler, tokenManager)))
      .headers(headers -> headers
          .frameOptions(frame -> frame.sameOrigin())
          .addHeaderWriter(new ContentSecurityPolicyHeaderWriter(null)))
      .exceptionHandling(exceptions -> exceptions
          .authenticationEntryPoint(entryPoints.getIfAvailable(
              () -> new LoginUrlAuthenticationEntryPoint(SecurityConstants.LOGIN_URL))))
      .with(new OrganizationAuthenticationFilterConfigurer(tokenManager), login -> login
          .loginProcessingUrl(SecurityConstants.LOGIN_URL)
          .successHandler(successHandler)
          .failureHandler(failureHandler))
      .logout(logout -> logout
          .logoutUrl("/logout")
          .logoutSuccessHandler(new SilentLogoutSuccessHandler())
          .deleteCookies("JSESSIONID"));
    // OAuth sign-in only through the program's OAuth user services, which find the account.
    ClientRegistrationRepository registrations = clientRegistrations.getIfAvailable();
    OAuth2UserService<OAuth2UserRequest, OAuth2User> oauthUserService = oauthUsers.getIfAvailable();
    OAuth2UserService<OidcUserRequest, OidcUser> oidcUserService = oidcUsers.getIfAvailable();
    // If any one of the three beans is missing, OAuth login is not configured at all, even when
    // client registrations exist.
    if (registrations != null && oauthUserService != null && oidcUserService != null) {
      http.oauth2Login(oauth -> oauth
          .loginPage(SecurityConstants.LOGIN_URL)
          .authorizationEndpoint(endpoint -> endpoint.authorizationRequestResolver(
              new FeedbackAuthorizationRequestResolver(registrations, requestFactory, tokenManager)))
          .userInfoEndpoint(userInfo -> userInfo.userService(oauthUserService).oidcUserService(oidcUserService))
          .successHandler(successHandler)
          .failureHandler(failureHandler));
    }
    // All configurers above must be applied before build(), which assembles the filters once.
    return http.build();
  }

  /**
   * The OAuth clients of the enabled providers of feedback-oauth.properties.
   */
  @Bean
  @Conditional(OAuthEnabledCondition.class)
  public ClientRegistrationRepository clientRegistrationRepository(OAuthPropertiesStore store) {
    // Providers are taken in enum order and only enabled ones are kept. The repository constructor
    // rejects an empty list, so at least one provider must be enabled whenever the condition
    // creates this bean.
    List<ClientRegistration> registrations = Stream.of(OAuthProvider.values())
        .filter(store::isOAuthProviderEnabled)
        .map(provider -> clientRegistration(provider, store.getOAuthProperties(provider)))
        .toList();
    return new InMemoryClientRegistrationRepository(registrations);
  }

  private static ClientRegistration clientRegistration(OAuthProvider provider, OAuthProperties properties) {
    // The registration id is the lower-cased enum name, for example FOO_BAR gives foo_bar, and it
    // fills {registrationId} in the redirect URI, giving /login/oauth2/code/foo_bar.
    String id = provider.name().toLowerCase();
    OAuthClient client = properties.getClient();
    // Client credentials are sent in the token request body, and the signed-in user's name is read
    // from the email attribute. The client name falls back to the enum name when none is
    // configured.
    ClientRegistration.Builder builder = ClientRegistration.withRegistrationId(id)
        .clientName(Optional.ofNullable(properties.getName()).orElse(provider.name()))
        .clientId(client.getClientId())
        .clientSecret(client.getClientSecret())
        .clientAuthenticationMethod(ClientAuthenticationMethod.CLIENT_SECRET_POST)
        .authorizationGrantType(AuthorizationGrantType.AUTHORIZATION_CODE)
        .redirectUri("{baseUrl}/login/oauth2/code/{registrationId}")
        .authorizationUri(client.getUserAuthorizationUri())
        .tokenUri(client.getAccessTokenUri())
        .jwkSetUri(client.getJwksUri())
        .issuerUri(client.getIssuerUri())
        .scope(client.getScopeList())
        .userNameAttributeName("email");
    // The user info URI is set only when user info properties exist; otherwise the builder keeps
    // none.
    Optional.ofNullable(properties.getUserInfo()).ifPresent(info -> builder.userInfoUri(info.getUri()));
    // build() checks the authorization code settings, so a missing client id, authorization URI or
    // token URI fails here when the bean is created.
    return builder.build();
  }
}

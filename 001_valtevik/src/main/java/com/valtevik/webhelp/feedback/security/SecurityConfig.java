package com.valtevik.webhelp.feedback.security;

import com.valtevik.webhelp.feedback.security.oauth.FeedbackAuthorizationRequestResolver;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthClient;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthPropertiesStore;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.token.TokenManager;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.LoginUrlAuthenticationEntryPoint;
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

  @Bean
  public SecurityFilterChain securityFilterChain(HttpSecurity http, TokenManager tokenManager,
      ObjectProvider<ClientRegistrationRepository> clientRegistrations,
      ObjectFactory<HttpServletRequest> requestFactory, ObjectProvider<CsrfTokenRepository> csrfTokens) throws Exception {
    LoginFailureHandler failureHandler = new LoginFailureHandler(SecurityConstants.LOGIN_URL + "#error");
    // The raw token is exposed as a request attribute, which GET /api/token hands out.
    CsrfTokenRequestAttributeHandler csrfRequestHandler = new CsrfTokenRequestAttributeHandler();
    csrfRequestHandler.setCsrfRequestAttributeName(null);
    http
      .authorizeHttpRequests(requests -> requests.anyRequest().permitAll())
      .csrf(csrf -> csrf
          .csrfTokenRepository(csrfTokens.getIfAvailable(HttpSessionCsrfTokenRepository::new))
          .csrfTokenRequestHandler(csrfRequestHandler)
          .withObjectPostProcessor(new CsrfAccessDeniedPostProcessor(failureHandler, tokenManager)))
      .headers(headers -> headers
          .frameOptions(frame -> frame.sameOrigin())
          .addHeaderWriter(new ContentSecurityPolicyHeaderWriter(null)))
      .exceptionHandling(exceptions -> exceptions
          .authenticationEntryPoint(new LoginUrlAuthenticationEntryPoint(SecurityConstants.LOGIN_URL)))
      .logout(logout -> logout
          .logoutUrl("/logout")
          .logoutSuccessHandler(new SilentLogoutSuccessHandler())
          .deleteCookies("JSESSIONID"));
    ClientRegistrationRepository registrations = clientRegistrations.getIfAvailable();
    if (registrations != null) {
      http.oauth2Login(oauth -> oauth
          .loginPage(SecurityConstants.LOGIN_URL)
          .authorizationEndpoint(endpoint -> endpoint.authorizationRequestResolver(
              new FeedbackAuthorizationRequestResolver(registrations, requestFactory, tokenManager)))
          .failureHandler(failureHandler));
    }
    return http.build();
  }

  /**
   * The OAuth clients of the enabled providers of feedback-oauth.properties.
   */
  @Bean
  @Conditional(OAuthEnabledCondition.class)
  public ClientRegistrationRepository clientRegistrationRepository(OAuthPropertiesStore store) {
    List<ClientRegistration> registrations = Stream.of(OAuthProvider.values())
        .filter(store::isOAuthProviderEnabled)
        .map(provider -> clientRegistration(provider, store.getOAuthProperties(provider)))
        .toList();
    return new InMemoryClientRegistrationRepository(registrations);
  }

  private static ClientRegistration clientRegistration(OAuthProvider provider, OAuthProperties properties) {
    String id = provider.name().toLowerCase();
    OAuthClient client = properties.getClient();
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
    Optional.ofNullable(properties.getUserInfo()).ifPresent(info -> builder.userInfoUri(info.getUri()));
    return builder.build();
  }
}

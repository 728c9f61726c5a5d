package com.valtevik.webhelp.feedback.security.authserver;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.builders.ClientDetailsServiceBuilder;
import org.springframework.security.oauth2.config.annotation.builders.InMemoryClientDetailsServiceBuilder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.endpoint.DefaultRedirectResolver;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.security.oauth2.provider.token.TokenEnhancerChain;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;

/**
 * OAuth2 Authorization Server configuration.
 */
@Configuration
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter {

  @Autowired
  private PasswordEncoder passwordEncoder;

  @Autowired
  @Qualifier("clientDetailsProvider")
  private OAuthClientDetailsProvider clientDetailsProvider;
  
  @Autowired
  private AuthenticationManager authenticationManager;
  
  @Autowired
  private TokenStore tokenStore;
  
  @Autowired
  private JwtAccessTokenConverter accessTokenConverter;
  
  @Autowired
  private UserDetailsService userDetailsService;
  
  @Autowired
  private ClientDetailsService clientDetailsService;
  
  @Override
  public void configure(AuthorizationServerSecurityConfigurer security) throws Exception {
  }

  @Override
  public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
    // Exactly one client is registered, read from feedback-oauth-server.properties.
    FeedbackOAuthClientDetails clientDetails = clientDetailsProvider.getClient();
    ClientDetailsServiceBuilder<InMemoryClientDetailsServiceBuilder>.ClientBuilder clientBuilder = clients.inMemory()
        .withClient(clientDetails.getClientId());
    // The secret is stored encoded with the same PasswordEncoder that checks presented client
    // secrets, while the properties file holds it in plain text.
    ClientDetailsServiceBuilder<InMemoryClientDetailsServiceBuilder>.ClientBuilder secret =
        clientBuilder.secret(passwordEncoder.encode(clientDetails.getClientSecret()));

    // Each property is optional; a null value leaves the builder default in place.
    String autoApproveScopes = clientDetails.getAutoApproveScopes();
    if (autoApproveScopes != null) {
      secret.autoApprove(autoApproveScopes);
    }
    
    String scope = clientDetails.getScope();
    if (scope != null) {
      // Comma-separated with no trimming. For example "read,write" gives ["read", "write"], but
      // "read, write" gives ["read", " write"].
      secret.scopes(scope.split(","));
    }

    String grantTypes = clientDetails.getGrantTypes();
    if (grantTypes != null) {
      secret.authorizedGrantTypes(grantTypes.split(","));
    }
    
    // Only a single redirect URI can be configured.
    secret.redirectUris(clientDetails.getRedirectUri());
  }

  @Override
  public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {
    endpoints.accessTokenConverter(accessTokenConverter);
    endpoints.tokenStore(tokenStore);
    endpoints.authenticationManager(authenticationManager);
    endpoints.userDetailsService(userDetailsService);
    
    DefaultRedirectResolver defaultRedirectResolver = new DefaultRedirectResolver();
    
    // Ignore the port on the redirect URIs.
    defaultRedirectResolver.setMatchPorts(false);
    endpoints.redirectResolver(defaultRedirectResolver);
    
    // The same chain goes to the endpoints and to the token services, so issued and refreshed
    // tokens carry the same claims.
    TokenEnhancer tokenEnhancerChain = createTokenEnhancerChain();
    endpoints.tokenEnhancer(tokenEnhancerChain);

    AuthorizationServerTokenServices services = createTokenServices(tokenEnhancerChain);
    endpoints.tokenServices(services);
  }

  
  /**
   * @return A new chain of token enhancers (i.e. the customizers of the JWT token).
   */
  private TokenEnhancer createTokenEnhancerChain() {
    // Order matters: the organization ID must be added before the JWT converter encodes the token,
    // or it would not appear in the JWT.
    TokenEnhancerChain tokenEnhancerChain = new TokenEnhancerChain();
    tokenEnhancerChain.setTokenEnhancers(Stream
        .of(new OrganizationIdTokenEnhancer(), accessTokenConverter)
        .collect(Collectors.toList()));
    return tokenEnhancerChain;
  }


  /**
   * Builds the token services for the authorization server.
   * 
   * @param tokenEnhancer Token enhancer used to customize the JWT token.
   * 
   * @return The built instance.
   */
  private AuthorizationServerTokenServices createTokenServices(TokenEnhancer tokenEnhancer) {
    DefaultTokenServices tokenServices = new DefaultTokenServices();
    tokenServices.setTokenStore(tokenStore);
    // With reuse on, a refresh keeps the same refresh token instead of issuing a new one.
    tokenServices.setSupportRefreshToken(true);
    tokenServices.setReuseRefreshToken(true);
    tokenServices.setClientDetailsService(clientDetailsService);
    tokenServices.setTokenEnhancer(tokenEnhancer);
    tokenServices.setAuthenticationManager(authenticationManager);
    return tokenServices;
  }
}

/*
 * Collects claims under each claim's key and builds a TokenInfo from them. A null value is
 * skipped, so it never becomes a claim.
 */
package com.valtevik.webhelp.feedback.token;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class TokenInfoBuilder {
  
  private Map<String, Object> claims;
  
  public TokenInfoBuilder() {
    claims = new HashMap<>(1);
  }
  
  /**
   * Adding the same claim twice replaces the earlier value.
   */
  public TokenInfoBuilder withClaim(TokenClaim claim, Object value) {
    Optional.ofNullable(value)
      .ifPresent((v) -> claims.put(claim.getKey(), v));
    
    return this;
  }
  
  public TokenInfo build() {
    return new TokenInfo(claims);
  }
  
  public static TokenInfo ofClaim(TokenClaim claim, Object value) {
    return new TokenInfoBuilder()
        .withClaim(claim, value)
        .build();
  }

}

package com.valtevik.webhelp.feedback.token;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Builds the token info data.
 */
public class TokenInfoBuilder {
  /**
   * Claims.
   */
  private Map<String, Object> claims;

  /**
   * Constructor.
   */
  public TokenInfoBuilder() {
    claims = new HashMap<>(1);
  }
  
  /**
   * Adds a claim to the token.
   * 
   * @param claimName The claim name.
   * @param value The claim value.
   * @return The builder.
   */
  public TokenInfoBuilder withClaim(ClaimName claimName, Object value) {
    Optional.ofNullable(value).ifPresent(claim -> {
      claims.put(claimName.getClaimName(), claim);
    });
    return this;
  }
  
  /**
   * Builds the token data.
   * 
   * @return The token data.
   */
  public TokenInfo build() {
    return new TokenInfo(claims);
  }

  /**
   * Creates a token with a single claim.
   * 
   * @param claimName The claim name.
   * @param value Claim value.
   * 
   * @return The token.
   */
  public static TokenInfo singleClaim(ClaimName claimName, Object value) {
    return new TokenInfoBuilder().withClaim(claimName, value).build();
  }

  public TokenInfoBuilder withClaim(TokenClaim claim, Object value) {
    return withClaim(claim.getClaimName(), value);
  }

  public static TokenInfo ofClaim(TokenClaim claim, Object value) {
    return singleClaim(claim.getClaimName(), value);
  }
}

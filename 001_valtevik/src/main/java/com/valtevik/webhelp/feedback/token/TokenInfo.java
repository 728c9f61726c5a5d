/*
 * Holds a token's claims as a read-only map and looks each claim up first by its mapped key and
 * then by its enum constant name. The TokenClaim overloads convert through getClaimName and reuse
 * those lookups. The typed getters cast or convert the value and return null when the claim is
 * absent.
 */
package com.valtevik.webhelp.feedback.token;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Data stored in token.
 */

@ToString
@EqualsAndHashCode
public class TokenInfo {
  /**
   * The token data.
   */
  @Getter(AccessLevel.PROTECTED)
  private Map<String, Object> tokenData;
  
  /**
   * Constructor.
   * 
   * @param tokenData The token data.
   */
  protected TokenInfo(Map<String, Object> tokenData) {
    // A null or empty input becomes the shared empty map. Any other input is wrapped in an
    // unmodifiable view, so later changes to the caller's map still show through.
    this.tokenData = Optional.ofNullable(tokenData).filter(map -> !map.isEmpty()).map(Collections::unmodifiableMap)
      .orElse(Collections.emptyMap());
  }

  /**
   * Gets the claim.
   * 
   * @param claim The claim name.
   * @return The claim value.
   */
  public Object getClaim(ClaimName claim) {
    // For USER_ID, the lookup tries "userId" and then "USER_ID" when the first lookup is null.
    return Optional.ofNullable(tokenData.get(claim.getClaimName()))
        .orElse(tokenData.get(claim.name()));
  }
  
  /**
   * Check if has claim.
   * 
   * @param claim The claim name.
   * @return <code>true</code> if found.
   */
  public boolean hasClaim(ClaimName claim) {
    return tokenData.containsKey(claim.getClaimName()) || tokenData.containsKey(claim.name());
  }

  public Object getClaim(TokenClaim claim) {
    return getClaim(claim.getClaimName());
  }

  public String getStringClaim(TokenClaim claim) {
    return getString(claim);
  }

  public Integer getIntegerClaim(TokenClaim claim) {
    return getInteger(claim);
  }

  public String getString(TokenClaim claim) {
    return Optional.ofNullable(getClaim(claim)).map(String::valueOf).orElse(null);
  }

  public Integer getInteger(TokenClaim claim) {
    // Casts to Number, so a Long claim of 5 yields 5, while a claim of a non-numeric type throws
    // ClassCastException.
    return Optional.ofNullable((Number) getClaim(claim)).map(Number::intValue).orElse(null);
  }

  public Long getLong(TokenClaim claim) {
    return Optional.ofNullable((Number) getClaim(claim)).map(Number::longValue).orElse(null);
  }

  public Boolean getBoolean(TokenClaim claim) {
    // A direct cast: a missing claim gives null, and a non-Boolean value throws
    // ClassCastException.
    return (Boolean) getClaim(claim);
  }

  public boolean hasClaim(TokenClaim claim) {
    return hasClaim(claim.getClaimName());
  }
}

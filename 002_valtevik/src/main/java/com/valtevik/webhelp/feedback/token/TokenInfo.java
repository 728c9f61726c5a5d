/*
 * Holds a token's claims in a read-only map and reads typed values from it. Each lookup tries the
 * claim's key first and then its constant name, so a claim stored under either form is found.
 */
package com.valtevik.webhelp.feedback.token;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class TokenInfo {

  /**
   * The claims carried by the token.
   */
  @Getter(AccessLevel.PROTECTED)
  private Map<String, Object> tokenData;
  
  /**
   * A null or empty map becomes the empty map; any other map is wrapped as an unmodifiable view,
   * not copied.
   */
  protected TokenInfo(Map<String, Object> claims) {
    this.tokenData = Optional.ofNullable(claims)
        .filter(m -> !m.isEmpty())
        .map(Collections::unmodifiableMap)
        .orElse(Collections.emptyMap());
  }
  
  // Looks up the claim by its key, falling back to the claim's constant name.
  private Object getRawValue(TokenClaim claim) {
    return Optional.ofNullable(tokenData.get(claim.getKey()))
        .orElse(tokenData.get(claim.name()));
  }

  public Integer getInteger(TokenClaim claim) {
    // A stored value that is not a Number makes this cast throw ClassCastException, and intValue
    // narrows a value outside the int range.
    return Optional.ofNullable((Number) getRawValue(claim))
        .map(Number::intValue)
        .orElse(null);
  }

  public Long getLong(TokenClaim claim) {
    return Optional.ofNullable((Number) getRawValue(claim))
        .map(Number::longValue)
        .orElse(null);
  }

  public String getString(TokenClaim claim) {
    return Optional.ofNullable(getRawValue(claim))
        .map(String::valueOf)
        .orElse(null);
  }

  public Boolean getBoolean(TokenClaim claim) {
    // Returns null when the claim is absent; a non-Boolean value, such as the string "true",
    // throws ClassCastException.
    return (Boolean) getRawValue(claim);
  }

  public boolean hasClaim(TokenClaim claim) {
    return tokenData.containsKey(claim.getKey()) || tokenData.containsKey(claim.name());
  }

}

package com.valtevik.webhelp.feedback.token;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;
import java.util.Map;

import javax.crypto.SecretKey;

public final class JwtCodec {

  private JwtCodec() {
    // Hidden. Nothing to do.
  }

  /**
   * Creates a signed JWT token.
   *
   * @param claims A map of claim names and values that should be added to the token.
   * @param secretKey The secret key used to sign the JWT.
   *
   * @return A JWT token.
   *
   * @throws TokenGenerationException If the token generation fails.
   */
  public static String createToken(Map<String, Object> claims, SecretKey secretKey) throws TokenGenerationException {
    try {
      JWTClaimsSet.Builder claimsSetBuilder = new JWTClaimsSet.Builder();
      claims.forEach(claimsSetBuilder::claim);
  
      // Create JWT header
      JWSHeader jwsHeader = new JWSHeader.Builder(JWSAlgorithm.HS512).type(JOSEObjectType.JWT).build();
  
      // Create the Signed JWT
      SignedJWT signedJWT = new SignedJWT(jwsHeader, claimsSetBuilder.build());
  
      // Sign it
      JWSSigner signer = new MACSigner(secretKey.getEncoded());
  
      signedJWT.sign(signer);
      
      return signedJWT.serialize();
    } catch (JOSEException | IllegalStateException e) {
      throw new TokenGenerationException("Failed to create JWT: " + e.getMessage(), e);
    }
  }

  /**
   * Decodes a signed JWT and returns the claims from the token.
   *
   * @param jwtToken The JWT to decode.
   * @param secretKey The secret key used to verify the JWT.
   *
   * @return A map of claims from the JWT.
   *
   * @throws TokenDecodeException If the token decode fails.
   */
  public static Map<String, Object> parseToken(String jwtToken, SecretKey secretKey) throws TokenDecodeException {
    try {
      SignedJWT signedJWT = SignedJWT.parse(jwtToken);
      // Verify the signature using the secret key
      JWSVerifier verifier = new MACVerifier(secretKey.getEncoded());
      if (signedJWT.verify(verifier)) {
        return signedJWT.getJWTClaimsSet().getClaims();
      } else {
        throw new TokenDecodeException("JWT signature verification failed.");
      }
    } catch (ParseException | JOSEException e) {
      throw new TokenDecodeException("Failed to decode JWT: " + e.getMessage(), e);
    }
  }
}

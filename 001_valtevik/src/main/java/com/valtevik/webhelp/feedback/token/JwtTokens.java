package com.valtevik.webhelp.feedback.token;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.springframework.security.jwt.Jwt;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.jwt.crypto.sign.MacSigner;

/**
 * Utility class that contains methods for encoding and decoding JWT tokens.
 */
public final class JwtTokens {

  /**
   * The type that defines the claims map.
   */
  private static final TypeReference<HashMap<String, Object>> CLAIMS_TYPE = new TypeReference<HashMap<String, Object>>() {};
  
  /**
   * Used to convert the claims, as Json, into a Map.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Constructor.
   */
  private JwtTokens() {
    // Nothing.
  }    
  
  /**
   * Encodes the claims to a json string and uses the signing
   * key to generate the jwt token.
   * 
   * @param tokenClaims The token claims.
   * @param signingKey The signing key.
   * 
   * @return The Jwt token that contains the tokenData encoded as a json object.  
   * @throws TokenEncodingException   
   */
  public static String encode(Map<String, Object> tokenClaims, SecretKey signingKey) throws TokenEncodingException {
    String claimsString;
    try {
      claimsString = MAPPER.writeValueAsString(tokenClaims);
    } catch (JsonProcessingException e) {
      throw new TokenEncodingException("Cannot create the json object from map. " + e.getMessage(), e);
    }
    return JwtHelper.encode(claimsString, new MacSigner(CryptoConstants.HMAC_ALGORITHM, signingKey)).getEncoded();
  }

  /**
   * Decodes and validates the jwt token. Decodes the json object into a map.
   * 
   * @param jwtTokenString The jwt token as a string.
   * @param signingKey The key to be used to validate the token's signature.
   * @return A map of strings to objects which contain the token object. 
   * @throws TokenDecodingException  
   */
  public static Map<String, Object> decode(String jwtTokenString, SecretKey  signingKey) throws TokenDecodingException {
    Jwt jwtToken = JwtHelper.decodeAndVerify(jwtTokenString, new MacSigner(CryptoConstants.HMAC_ALGORITHM, signingKey));
    String claims = jwtToken.getClaims();
  
    Map<String,Object> result = null;
    try {
      result = MAPPER.readValue(claims, CLAIMS_TYPE);
    } catch (IOException e) {
      throw new TokenDecodingException("Cannot read json object into a map. " + e.getMessage(), e);
    }
    return result;
  }
}

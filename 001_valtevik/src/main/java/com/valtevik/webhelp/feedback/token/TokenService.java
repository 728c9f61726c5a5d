package com.valtevik.webhelp.feedback.token;

import java.security.InvalidKeyException;

/**
 * Service used to encode and decode token data.
 */
public interface TokenService {

  /**
   * Encodes the tokenInfo object to a json string and uses the tokenService
   * secret key to generate the jwt token.
   * 
   * @param tokenInfo The tokens info.
   * @return The Jwt token that contains the tokenData encoded as a json object.  
   * @throws TokenEncodingException   
   */
  public String encodeToken(TokenInfo tokenInfo) throws TokenEncodingException;

  /**
   * Decodes and validates the jwt token.
   * 
   * @param jwtToken The jwt token as a string.
   * @return The token info which contains the token claims. 
   * @throws TokenDecodingException  
   */
  public TokenInfo decodeToken(String jwtToken) throws TokenDecodingException;
  
  /**
   * Encrypts the string parameter and returns the encrypted string.
   * 
   * @param strToEncrypt Input text.
   * @return The encrypted text.
   * @throws InvalidKeyException 
   */
  public String encrypt(String strToEncrypt) throws InvalidKeyException;

  /**
   * Decrypts the encrypted string parameter and returns the decrypted string.
   * 
   * @param strToDecrypt Encrypted text.
   * @return The decrypted text.
   * @throws InvalidKeyException 
   */
  public String decrypt(String strToDecrypt) throws InvalidKeyException;

  /**
   * @return Encryption key.
   */
  public byte[] getEncryptionKey();

}

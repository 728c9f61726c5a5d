package com.valtevik.webhelp.feedback.token;

public interface TokenManager {
  /**
   * Encode the token data using the default signing key associated with the provided token data.
   *
   * @param tokenInfo The TokenInfo object to be used for encoding.
   * 
   * @return The JWT token encoded for the signing key.
   *
   * @throws TokenGenerationException If something goes wrong during the token generation.
   */
  String encodeToken(TokenInfo tokenInfo) throws TokenGenerationException;

  /**
   * Tries to decode the specified JWT with the default signing key.
   *
   * @param jwt The JWT to decode.
   *
   * @return an object representing the decoded token and claims info.
   *
   * @throws TokenDecodeException
   *          If the token is malformed or was tampered with and it can't be decoded.
   */
  TokenInfo decodeToken(String jwt) throws TokenDecodeException;

  /**
   * Encrypts a String value.
   *
   * @param valueToEncrypt The String value to encrypt.
   *
   * @return The encrypted value.
   *
   * @throws EncryptionException If the String value cannot be encrypted.
   */
  String encrypt(String valueToEncrypt) throws EncryptionException;

  /**
   * @param valueToDecrypt The String value to decrypt.
   *
   * @return The original String value.
   *
   * @throws DecryptionException If the value cannot be decrypted.
   */
  String decrypt(String valueToDecrypt) throws DecryptionException;

  /**
   * @return The encryption key used by the service. Call when is needed
   * to know the bytes used to encrypt data.
   */
  public byte[] getEncryptionKey();
}

package com.valtevik.webhelp.feedback.token;

import com.valtevik.feedback.database.repository.EncryptionSpecsRepository;

import jakarta.annotation.PostConstruct;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Token/Encrypt/Decrypt Manager
 *  - encode token args with JWTs
 *  - decodes the Tokens and extracts the arguments + verifies it (end-to-end)
 *  - encrypts/decrypt AES/GCM/NoPadding algo
 */
@Service
@Transactional
public class TokenService implements TokenManager {

  private static final Logger logger = LoggerFactory.getLogger(TokenService.class);

  /**
   * The length in bytes of the nonce written in front of each encrypted value.
   */
  private static final int GCM_IV_LENGTH = 12;

  /**
   * The length in bits of the GCM authentication tag.
   */
  private static final int GCM_TAG_BITS = 128;

  private static final SecureRandom secureRandom = new SecureRandom();

  private EncryptionSpecsRepository encryptionSpecsRepository;


  @Autowired
  public TokenService(EncryptionSpecsRepository encryptionSpecsRepository) {
    this.encryptionSpecsRepository = encryptionSpecsRepository;
  }

  /**
   * Initialize the token service.
   */
  @PostConstruct
  /* package */ void init() {
    // initialize secret keys
    getSecretKeys();
  } 
  
  @SuppressWarnings("squid:S4784")
  @Override
  public String encodeToken(TokenInfo tokenInfo) throws TokenGenerationException {
    SecretKey hmacSHA512SecretKey = getSecretKeys().getHmacKey();
    return JwtCodec.createToken(tokenInfo.getTokenData(), hmacSHA512SecretKey);
  }

  @SuppressWarnings("squid:S4784")
  @Override
  public TokenInfo decodeToken(String jwt) throws TokenDecodeException {
    Map<String, Object> claims = JwtCodec.parseToken(jwt, getSecretKeys().getHmacKey());
    return new TokenInfo(claims);
  }

  /**
   * @return The encryption key used by the service. Call when is needed
   * to know the bytes used to encrypt data.
   */
  @Override
  public byte[] getEncryptionKey() {
    return getSecretKeys().getEncryptionKey();
  }

  /**
   * Get the singleton instance of the SecretKeys.
   *
   * @return The SecretKeys singleton instance.
   */
  @SuppressWarnings("squid:S4784")
  private SecretKeys getSecretKeys() {
    return SecretKeys.getInstance(this.encryptionSpecsRepository);
  }

  /**
   * Encrypts a String value.
   *
   * @param valueToEncrypt The String value to encrypt.
   *
   * @return The encrypted value.
   *
   * @throws EncryptionException If the String value cannot be encrypted.
   */
  @SuppressWarnings("squid:S2647")
  @Override
  public String encrypt(String valueToEncrypt) throws EncryptionException {
    String result = null;

    SecretKey secretKey = getSecretKeys().getAesKey();
    byte[] iv = new byte[GCM_IV_LENGTH];
    secureRandom.nextBytes(iv);

    try {
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_BITS, iv));
      byte[] encodedBytes = c.doFinal(valueToEncrypt.getBytes(StandardCharsets.UTF_8));
      byte[] output = ByteBuffer.allocate(iv.length + encodedBytes.length)
          .put(iv)
          .put(encodedBytes)
          .array();
      result = Base64.getEncoder().encodeToString(output);
    }
    catch (Exception e) {
      logger.error("The value cannot be encrypted ", e);
      throw new EncryptionException("The value cannot be encrypted.", e) ;
    }

    return result;
  }

  /**
   * @param valueToDecrypt The String value to decrypt.
   *
   * @return The original String value.
   * @throws DecryptionException If the String value cannot be decoded
   */
  @SuppressWarnings("squid:S2647")
  @Override
  public String decrypt(String valueToDecrypt) throws DecryptionException {
    String result = null;

    SecretKey secretKey = getSecretKeys().getAesKey();

    try {
      byte[] data = Base64.getDecoder().decode(valueToDecrypt);
      byte[] encodedBytes = null;
      if (data.length >= GCM_IV_LENGTH) {
        try {
          encodedBytes = decryptBytes(secretKey, Arrays.copyOf(data, GCM_IV_LENGTH), data, GCM_IV_LENGTH);
        } catch (GeneralSecurityException e) {
          // Values written with the stored vector carry no nonce prefix.
          encodedBytes = null;
        }
      }
      if (encodedBytes == null) {
        encodedBytes = decryptBytes(secretKey, getSecretKeys().getIv(), data, 0);
      }
      result = new String(encodedBytes, StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      logger.error("The value cannot be decoded", e);
      throw new DecryptionException("The value cannot be decoded", e);
    }

    return result;
  }

  private static byte[] decryptBytes(SecretKey key, byte[] iv, byte[] data, int offset) throws GeneralSecurityException {
    Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_BITS, iv));
    return c.doFinal(data, offset, data.length - offset);
  }
}
